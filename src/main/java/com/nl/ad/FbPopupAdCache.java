/*
 * getCachedAd returns what is already loaded and, when needed, starts a NativeAdsManager load
 * whose listener later fills the fields under the same lock. While a reload runs, the caller
 * therefore gets the old ads or null, and the new ads show up on a later call.
 */
package com.nl.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.m;
import com.lib.ch.ChargingVersionService;

/**
 * A Facebook native-ad cache of one popup: it loads while the remote config allows Facebook ads and hands out
 * the loaded manager until the config's refresh interval has passed.
 */
abstract class FbPopupAdCache {
    private static final String TAG = "FbPopupAdCache";

    private NativeAdsManager adsManager;
    private boolean loading;
    private boolean loaded;
    private long loadedTime;

    /** Returns the loaded ads, or null; a missing, stale or (with refresh) used cache starts a load. */
    public final synchronized m getCachedAd(Context context, boolean refresh) {
        Context appContext = context.getApplicationContext();
        // The config gives minutes, e.g. 30 becomes 1,800,000 ms.
        long interval = ChargingVersionService.getFBAdIntermit(appContext) * 60L * 1000L;
        // Read before load runs, so this call never returns a manager that is still loading.
        m ad = loaded ? adsManager : null;
        if (!loading && (!loaded || refresh || System.currentTimeMillis() - loadedTime > interval)) {
            load(appContext);
        }
        return ad;
    }

    private void load(Context context) {
        String placementId = ChargingVersionService.getFBCommonPid(context);
        // When Facebook ads are not allowed or no placement id is set, nothing starts and loading
        // stays false, so the next call checks again.
        if (!ChargingVersionService.isMatchServicePkg(context) || TextUtils.isEmpty(placementId)) {
            return;
        }
        final NativeAdsManager manager = new NativeAdsManager(context, placementId,
                ChargingVersionService.getFBAdReqNum(context));
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                synchronized (FbPopupAdCache.this) {
                    adsManager = manager;
                    loaded = true;
                    loading = false;
                    loadedTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onAdError(AdError error) {
                Log.e(TAG, "onAdError " + error.b());
                synchronized (FbPopupAdCache.this) {
                    // Only loading is cleared: any earlier ads stay in use and the next call
                    // retries.
                    loading = false;
                }
            }
        });
        // Set within the same locked call that starts the load, so no other caller can start a
        // second load meanwhile.
        loading = true;
        manager.loadAds(com.facebook.ads.j.b.e);
    }
}
