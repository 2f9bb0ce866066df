// Stand-in for the remote ad-config service (server-driven switches, ad placements and intervals; not rebuilt).
// With no server every ad source is off, placements are empty, the ad order strings are "0" (the code's "none"),
// and every count or interval is at least 1. The save* calls keep the local times the service recorded.
package com.lib.ch;

import android.content.Context;
import android.content.SharedPreferences;

public final class ChargingVersionService {
    private static final String PREFS = "charging_version_name";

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
        saveTime(context, "pref_popup_ad_show_time");
    }

    public static void savePopupAdClick(Context context) {
        saveTime(context, "pref_popup_ad_click_time");
    }

    public static void saveLastShowChargingTime(Context context) {
        saveTime(context, "pref_last_show_charging_time");
    }

    public static void saveChargingFBSlideTime(Context context) {
        saveTime(context, "pref_charging_fb_slide_time");
    }

    public static void saveAddDesktopAdTime(Context context) {
        saveTime(context, "pref_add_desktop_ad_time");
    }

    private static void saveTime(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
