/*
 * Three thin wrappers over AdSuggestLoader whose names differ from its own: loadBatAds calls
 * getSuggestApps, loadOfferAds calls getMobVistaAds and loadExtraAds calls getCtNativeAds, each
 * returning that list unchanged.
 */
package com.nl.ad;

import android.content.Context;

import com.nl.launcher.AppInfo;

import java.util.ArrayList;

/**
 * The ad icons of the app drawer's recent row by source, as AdSuggestLoader builds them: Bat ads with the
 * offers of the offers server, Mobvista campaigns, and CloudTech ads.
 */
public final class SuggestAdLoader {
    private SuggestAdLoader() {
    }

    public static ArrayList<AppInfo> loadBatAds(Context context) {
        return AdSuggestLoader.getSuggestApps(context);
    }

    public static ArrayList<AppInfo> loadOfferAds(Context context) {
        return AdSuggestLoader.getMobVistaAds(context);
    }

    public static ArrayList<AppInfo> loadExtraAds(Context context) {
        return AdSuggestLoader.getCtNativeAds(context);
    }
}
