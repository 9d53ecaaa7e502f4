package by.bn.tvmax;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device type the user chose, kept in SharedPreferences under Constants.DEV_SETTINGS.
 */
public class Settings {
    private static final String DEVICE_TYPE = "deviceType";

    private final SharedPreferences preferences;

    private Settings(Context context) {
        preferences = context.getSharedPreferences(Constants.DEV_SETTINGS, Context.MODE_PRIVATE);
    }

    public static Settings getInstance(Context context) {
        return new Settings(context);
    }

    /**
     * A smartphone until another type is saved.
     */
    public String getDeviceType() {
        return preferences.getString(DEVICE_TYPE, Constants.DEV_TYPE_SMARTPHONE);
    }

    public void setDevType(String devType) {
        preferences.edit().putString(DEVICE_TYPE, devType).apply();
    }
}
