/*
 * Reads the switch from the default shared preferences on every call, with no caching, so a change
 * shows on the next call.
 */
package com.galtanix.views;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's lock screen switch: off until the user turns it on (pref "pref_lock_screen_enabled").
 */
public final class LockScreenView {
    private LockScreenView() {
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_lock_screen_enabled", false);
    }
}
