/*
 * Returns the list from DuRecentAdManager.getSuggestApps as it is, with no filtering or copying.
 */
package com.nl.ad;

import android.content.Context;

import com.nl.launcher.AppInfo;

import java.util.ArrayList;

/**
 * The DU ad icons of the app drawer's recent row.
 */
public final class PromotionAdLoader {
    private PromotionAdLoader() {
    }

    public static ArrayList<AppInfo> loadAds(Context context) {
        return DuRecentAdManager.getSuggestApps(context);
    }
}
