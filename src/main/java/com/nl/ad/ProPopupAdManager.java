/*
 * A lazily created singleton made under the class lock; with no shortcut getter, callers pass the
 * refresh flag to getCachedAd themselves.
 */
package com.nl.ad;

import android.content.Context;

/**
 * The Facebook native ads of the pro-feature popup.
 */
public final class ProPopupAdManager extends FbPopupAdCache {
    private static ProPopupAdManager instance;

    private ProPopupAdManager() {
    }

    public static synchronized ProPopupAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProPopupAdManager();
        }
        return instance;
    }
}
