package by.galnodex.tv.core;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric (robolectric.properties): SoLoader, which Fresco starts, needs
 * its test mode there, since Robolectric gives no native library folder.
 */
public class TestGalnodexApp extends GalnodexApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
