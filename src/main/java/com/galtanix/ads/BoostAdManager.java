/*
 * Holds one Facebook NativeAdsManager for the boost placement and tracks it through the AdState
 * values idle, loading, loaded and failed. The constructor reads the placement id and ad count
 * from ChargingVersionService and starts a load. loadBoostAd moves the state to loading, the
 * listener moves it to loaded or failed, and TimeoutHandler moves a load still pending after five
 * minutes back to idle. getBoostAd hands out the loaded manager and starts a replacement once the
 * success time saved in shared preferences is older than the configured interval.
 */
package com.galtanix.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nl.analytics.EventLogger;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.lib.ch.ChargingVersionService;

/**
 * Boost ad manager
 */
public final class BoostAdManager {
    /**
     * Created once; each getInstance call replaces its context with the caller's application
     * context.
     */
    private static BoostAdManager instance;

    private NativeAdsManager boostAd;
    /**
     * Holds an AdState constant; loadBoostAd only starts from idle or failed.
     */
    private int adState;
    private Context context;
    private static final int TIMEOUT_WHAT = 1001;
    private TimeoutHandler timeoutHandler;
    /**
     * Static, so setPlacementId can change it for the shared instance; a new value is used by the
     * next NativeAdsManager that loadBoostAd creates.
     */
    private static String placementId;
    /**
     * The 2 is overwritten by the constructor with the count from ChargingVersionService.
     */
    private static int requestCount = 2;

    private BoostAdManager(Context context) {
        adState = AdState.STATE_IDLE;
        this.context = context.getApplicationContext();
        // A Handler built with no Looper argument binds to the current thread's Looper, so the
        // first getInstance call needs a thread that has one.
        timeoutHandler = new TimeoutHandler();

        setPlacementId(ChargingVersionService.getBoosterFBPid(this.context));
        requestCount = ChargingVersionService.getFBAdReqNum(this.context);

        loadBoostAd();
    }

    public static BoostAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new BoostAdManager(context);
        }

        instance.context = context.getApplicationContext();
        return instance;
    }

    /** "-1" selects the default placement, "0" keeps the current one. */
    public static void setPlacementId(String pId) {
        if (TextUtils.equals(pId, "-1")) {
            placementId = "YOUR_FB_PLACEMENT_ID";
        } else if (!TextUtils.equals(pId, "0")) {
            placementId = pId;
        }
    }

    /**
     * Returns null until an ad is loaded, and starts a load from idle or failed. When loaded, it
     * returns the current manager; if no success time is stored or the last success is more than
     * interval minutes old, it resets to idle and starts a new load that replaces boostAd.
     * Example: interval 30 and a success 40 minutes ago give 2,400,000 ms > 1,800,000, so a reload
     * starts while the caller still gets the old manager.
     */
    public final NativeAdsManager getBoostAd() {
        if (adState == AdState.STATE_IDLE || adState == AdState.STATE_FAILED) {
            loadBoostAd();
            return null;
        } else if (adState == AdState.STATE_LOADING) {
            return null;
        } else if (adState == AdState.STATE_LOADED) {
            NativeAdsManager ad = boostAd;
            long lastTime = context.getSharedPreferences("charging_version_name",
                    Context.MODE_MULTI_PROCESS).getLong("pref_fb_ad_boost_suc_time", -1L);
            int interval = ChargingVersionService.getFBAdIntermit(context);
            boolean shouldLoad = (lastTime >= 0 && System.currentTimeMillis() - lastTime <= interval * 60 * 1000) ? false
                    : true;
            if (shouldLoad) {
                adState = AdState.STATE_IDLE;
                loadBoostAd();
            }
            return ad;
        }

        return null;
    }

    private void loadBoostAd() {
        if (!ChargingVersionService.isMatchServicePkg(context)) {
            return;
        }

        if (adState == AdState.STATE_LOADED || adState == AdState.STATE_LOADING) {
            return;
        }

        if (TextUtils.isEmpty(placementId)) {
            return;
        }

        NativeAdsManager.Listener adListener = new NativeAdsManager.Listener() {
            @Override
            public final void onAdsLoaded() {
                // Broadcasts an action prefixed with the package name so parts of the app can pick
                // up the new ad; a failure to send is ignored and the success time is still saved.
                adState = AdState.STATE_LOADED;
                try {
                    context.sendBroadcast(new Intent(context.getPackageName()
                            + ".UPDATE_FACEBOOK_BOOST_AD.ACTION"));
                } catch (Exception e) {
                }
                saveBoostSuccessTime(context);
            }

            @Override
            public final void onAdError(AdError error) {
                StringBuilder stringBuilder = new StringBuilder("onAdError boost ");
                stringBuilder.append(error.b());
                Log.e("FacebookAdManager", stringBuilder.toString());
                // Failed makes the next getBoostAd call retry.
                adState = AdState.STATE_FAILED;
            }
        };

        boostAd = new NativeAdsManager(context, placementId, requestCount);
        boostAd.setListener(adListener);
        adState = AdState.STATE_LOADING;

        EventLogger.logEvent(context, "thread_num_at_fb_get_ad_para_boost", "" + Thread.activeCount());
        boostAd.loadAds(NativeAd.MediaCacheFlag.e);

        // Drop a load that has not finished within five minutes back to idle.
        if (timeoutHandler != null) {
            // Any earlier timer is removed first, so only the latest load has a timeout pending.
            timeoutHandler.removeMessages(TIMEOUT_WHAT);
            Message msg = timeoutHandler.obtainMessage();
            msg.what = TIMEOUT_WHAT;
            timeoutHandler.sendMessageDelayed(msg, 5 * 60 * 1000);
        }
    }

    /**
     * commit writes synchronously; getBoostAd reads this time to decide when to reload.
     */
    public static void saveBoostSuccessTime(Context context) {
        context.getSharedPreferences("charging_version_name", Context.MODE_MULTI_PROCESS).edit()
                .putLong("pref_fb_ad_boost_suc_time", System.currentTimeMillis()).commit();
    }

    public static final class AdState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_LOADED = 2;
        public static final int STATE_FAILED = 3;
        public static final int STATE_LOADING = 4;

        private static final int[] ALL_STATE = new int[] {
                STATE_IDLE, STATE_LOADED, STATE_FAILED, STATE_LOADING
        };

        protected AdState() {
        }
    }

    /**
     * Resets only a load still in loading, so a load that finished or failed in time keeps its
     * state.
     */
    final class TimeoutHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMEOUT_WHAT:
                    if (adState == AdState.STATE_LOADING) {
                        adState = AdState.STATE_IDLE;
                    }
                    break;
            }
        }
    }
}
