/*
 * Provides one shared holder for native ads. It hands out a copy of the list, the first ad, or
 * whether any ad is held. Its listener setter does nothing with its argument.
 */
package com.galtanix.model;

import android.content.Context;

import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.MultiAdsEventListener;

import java.util.ArrayList;

/**
 * Holds the CloudTech ("yeah") native ads. The SDK here delivers none, so no click reaches a listener.
 */
public final class AdStateManager {
    private static AdStateManager instance;

    private final ArrayList<CTAdvanceNative> nativeAds = new ArrayList<>();

    private AdStateManager() {
    }

    public static synchronized AdStateManager getInstance(Context context) {
        if (instance == null) {
            // The context argument is not used; the instance is created the same way whatever
            // context is passed.
            instance = new AdStateManager();
        }
        return instance;
    }

    public ArrayList<CTAdvanceNative> getNativeAds() {
        // Returns a copy, so callers cannot change the held list.
        return new ArrayList<>(nativeAds);
    }

    /** The first held ad, or null. */
    public CTAdvanceNative getAdvanceNative() {
        return nativeAds.isEmpty() ? null : nativeAds.get(0);
    }

    public boolean isLoaded() {
        return !nativeAds.isEmpty();
    }

    public void setEventListener(MultiAdsEventListener listener) {
    }
}
