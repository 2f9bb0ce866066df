// Stand-in for the remote ad-config service (server-driven switches, ad placements and intervals; not rebuilt).
// With no server every ad source is off, placements are empty, the ad order strings are "0" (the code's "none"),
// and every count or interval is at least 1. The save* calls report to the service: here they do nothing.
package com.lib.ch;

import android.content.Context;

/**
 * Each method ignores its Context, and shouldShowAd also ignores its key, so the same fixed answer
 * comes back for every caller and every placement throughout the app's run.
 */
public final class ChargingVersionService {
    private ChargingVersionService() {
    }

    public static int getFBAdIntermit(Context context) {
        return 60;
    }

    public static int getFBAdReqNum(Context context) {
        return 1;
    }

    public static int getAdRandomNum(Context context) {
        return 1;
    }

    public static int getShowChargingAdInterval(Context context) {
        return 60;
    }

    public static int get302OfferCacheInterval(Context context) {
        return 60;
    }

    public static int getFBShowType(Context context) {
        return 1;
    }

    public static int getRecentInterval(Context context) {
        return 1;
    }

    public static int getRecentShowFBNativeBanner(Context context) {
        return 1;
    }

    public static String getRecentAdCtr(Context context) {
        return "0";
    }

    public static String getPopupAdCtr(Context context) {
        return "0";
    }

    public static String getBoostAdCtr(Context context) {
        return "0";
    }

    public static String getBoosterFBPid(Context context) {
        return "";
    }

    public static String getDrawerBannerFBPid(Context context) {
        return "";
    }

    public static String getFBCommonPid(Context context) {
        return "";
    }

    public static boolean isUseDuSdk(Context context) {
        return false;
    }

    public static boolean isUseMobVistaSdk(Context context) {
        return false;
    }

    public static boolean isUseBatSDK(Context context) {
        return false;
    }

    public static boolean isOtherAllowKKAd(Context context) {
        return false;
    }

    public static boolean isMatchServicePkg(Context context) {
        return false;
    }

    public static boolean isSendAppClick(Context context) {
        return false;
    }

    public static boolean shouldShowProPopupAd(Context context) {
        return false;
    }

    public static boolean shouldShowAd(Context context, String key) {
        return false;
    }

    public static boolean isPopupClickBlankNotClose(Context context) {
        return false;
    }

    public static boolean isPopupShowUpper(Context context) {
        return false;
    }

    public static boolean isOnlyShowFBAd(Context context) {
        return false;
    }

    public static boolean isPopupEnterWhenFocus(Context context) {
        return false;
    }

    public static void savePopupAdShow(Context context) {
    }

    public static void savePopupAdClick(Context context) {
    }

    public static void saveLastShowChargingTime(Context context) {
    }

    public static void saveChargingFBSlideTime(Context context) {
    }

    public static void saveAddDesktopAdTime(Context context) {
    }
}
