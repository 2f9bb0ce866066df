/*
 * Thin wrapper over android.util.Log.d for the app's debug messages.
 */
package com.nl.launcher.util;

import android.util.Log;

/** Debug log of the app's steps, each under a tag and a step name. */
public final class Slog {

    public static void logdebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
