/*
 * A lazily created singleton over FbPopupAdCache, made once under the class lock; its one-argument
 * getCachedAd never forces a reload, so loads start only when the cache is empty or stale.
 */
package com.nl.ad;

import android.content.Context;

import com.facebook.ads.m;

/**
 * The Facebook native ads of the charging popup.
 */
public final class ChargingPopupAdManager extends FbPopupAdCache {
    private static ChargingPopupAdManager instance;

    private ChargingPopupAdManager() {
    }

    public static synchronized ChargingPopupAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChargingPopupAdManager();
        }
        return instance;
    }

    public m getCachedAd(Context context) {
        return getCachedAd(context, false);
    }
}
