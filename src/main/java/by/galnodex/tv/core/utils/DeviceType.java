/*
 * Static checks of the device kind, made through the application context.
 */
package by.galnodex.tv.core.utils;

import android.content.pm.PackageManager;

import by.galnodex.tv.core.GalnodexApp;
import by.galnodex.tv.core.R;

public class DeviceType {

    /**
     * The answer comes from the isTablet boolean resource, so it follows whichever resource
     * variant the current configuration selects.
     */
    public static boolean isDeviceTablet() {
        return GalnodexApp.getContext().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * True when the system reports either the television or the leanback feature.
     */
    public static boolean isGoogleTV() {
        return GalnodexApp.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)
                || GalnodexApp.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

}
