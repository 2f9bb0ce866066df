/*
 * Returns the same fixed key on every call, whatever context is given.
 */
package com.nl.ad;

import android.content.Context;

/**
 * Keys of the app's ad SDK accounts.
 */
public final class AdConfig {
    private AdConfig() {
    }

    /** The Bat SDK app key. */
    public static String getAppKey(Context context) {
        return "YOUR_BAT_APP_KEY";
    }
}
