/*
 * The lottery dialog's own singleton cache, created lazily under the class lock; its shortcut
 * getter passes refresh as false, so a reload starts only when the cache is empty or stale.
 */
package com.nl.ad;

import android.content.Context;

import com.facebook.ads.m;

/**
 * The Facebook native ads of the lottery result dialog.
 */
public final class LotteryPopupAdManager extends FbPopupAdCache {
    private static LotteryPopupAdManager instance;

    private LotteryPopupAdManager() {
    }

    public static synchronized LotteryPopupAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new LotteryPopupAdManager();
        }
        return instance;
    }

    public m getCachedAd(Context context) {
        return getCachedAd(context, false);
    }
}
