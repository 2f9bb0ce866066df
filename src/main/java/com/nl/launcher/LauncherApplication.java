package com.nl.launcher;

import android.app.Application;
import android.content.Context;

/**
 * The launcher's Application: it keeps the app context for the static helpers and starts the
 * launcher's state.
 */
public class LauncherApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        LauncherAppState.setApplicationContext(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app != null) {
            app.onTerminate();
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
