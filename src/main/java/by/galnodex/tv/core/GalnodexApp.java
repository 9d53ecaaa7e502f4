package by.galnodex.tv.core;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for the core classes that have none of their own.
 */
public class GalnodexApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
