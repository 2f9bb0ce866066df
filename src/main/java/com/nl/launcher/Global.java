/*
 * Passes the launcher's share action for the given activity to AppUtil.shareApp.
 */
package com.nl.launcher;

import android.app.Activity;

import com.nl.launcher.util.AppUtil;

/**
 * App-wide actions of the settings screen.
 */
public class Global {

    /** Shares this launcher's store link (the same share as AppUtil.shareApp). */
    public static void shareNLLauncher(Activity activity) {
        AppUtil.shareApp(activity);
    }
}
