package by.galnodex.tv.core.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored access key and vendor URL, kept in SharedPreferences under the ConstantsCore keys.
 */
public class Credentials {
    private static final String PREFERENCES = "credentials";

    private final SharedPreferences preferences;

    private Credentials(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static Credentials getInstance(Context context) {
        return new Credentials(context);
    }

    /**
     * Null while nobody is logged in.
     */
    public String getAccessKey() {
        return preferences.getString(ConstantsCore.ACCESS_KEY, null);
    }

    /**
     * Null removes the key.
     */
    public void setAccessKey(String accessKey) {
        preferences.edit().putString(ConstantsCore.ACCESS_KEY, accessKey).apply();
    }

    public String getVendorURL() {
        return preferences.getString(ConstantsCore.VENDOR_URL, null);
    }

    public void setVendorURL(String vendorURL) {
        preferences.edit().putString(ConstantsCore.VENDOR_URL, vendorURL).apply();
    }
}
