/*
 * Logs caught exceptions with their stack traces under one tag, so errors the store recovers from
 * still show up in the log.
 */
package com.welrovan.theme.store.util;

import android.util.Log;

/**
 * Records errors the store caught and went on from.
 */
public final class CrashReporter {
    private static final String TAG = "ThemeStore";

    private CrashReporter() {
    }

    public static void report(Throwable t) {
        // Only logs; the caller carries on as before.
        Log.e(TAG, "caught", t);
    }
}
