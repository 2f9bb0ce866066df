/*
 * Listens to a Facebook interstitial ad as a single shared instance, keeping a numeric state and
 * the last load and display times. Display and click callbacks log analytics events tagged with
 * placementId. The display time is also written to shared preferences, and the constructor reads
 * it back, so it persists across restarts of the process.
 */
package com.galtanix.ads;

import android.content.Context;

import com.nl.analytics.EventLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lib.ch.ChargingVersionService;

/**
 * Facebook interstitial ad listener.
 */
public final class FbInterstitialListener implements InterstitialAdListener {
    private static boolean adShowing = false;

    private static FbInterstitialListener instance;

    private InterstitialAd interstitialAd;

    /**
     * 100 at start and after an error, 102 after a load, 101 after dismissal.
     */
    private int adState;

    private Context context;

    /**
     * -1 until the first load.
     */
    private long lastLoadTime;

    private long lastDisplayTime;

    /**
     * Read once from ChargingVersionService when the instance is made.
     */
    private int showInterval;

    private String placementId;

    private FbInterstitialListener(Context context) {
        adState = 100;
        lastLoadTime = -1;
        lastDisplayTime = -1;
        showInterval = -1;
        placementId = "unknown";

        // getInstance passes the application context, so the listener does not hold an Activity.
        this.context = context;
        this.showInterval = ChargingVersionService.getShowChargingAdInterval(context);
        // Restores the time saved by onInterstitialDisplayed, or -1 when none was saved.
        this.lastDisplayTime = this.context.getSharedPreferences("charging_version_name",
                Context.MODE_PRIVATE).getLong("fb_inter_ad_dislplay_time", -1L);
    }

    public static FbInterstitialListener getInstance(Context context) {
        if (instance == null) {
            instance = new FbInterstitialListener(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public final void onInterstitialDisplayed(Ad ad) {
        EventLogger.logEvent(context, "fb_sidebar_chap_show_para", placementId);
        lastDisplayTime = System.currentTimeMillis();
        context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE).edit()
                .putLong("fb_inter_ad_dislplay_time", lastDisplayTime).commit();
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        adState = 101;
        try {
            // Exceptions here are printed and not rethrown, so the state change above stands.
            interstitialAd.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(Ad ad, AdError error) {
        adState = 100;
        StringBuilder logBuilder = new StringBuilder("onError ");
        logBuilder.append(error.b());
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        adState = 102;
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    public final void onAdClicked(Ad ad) {
        EventLogger.logEvent(context, "fb_sidebar_chap_click_para", placementId);
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
    }

    public static void setAdShowing(boolean value) {
        FbInterstitialListener.adShowing = value;
    }
}
