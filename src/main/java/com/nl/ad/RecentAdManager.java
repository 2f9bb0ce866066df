/*
 * A singleton FbPopupAdCache whose loaded ads are read by two static helpers: one takes a single
 * ad for the banner, the other turns ads into SuggestAppInfo icons. Neither forces a reload, so
 * either may return nothing while the first load runs.
 */
package com.nl.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.facebook.ads.j;
import com.facebook.ads.m;
import com.nl.launcher.AppInfo;
import com.nl.launcher.SuggestAppInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The Facebook native ads of the app drawer's recent row: the banner's ad, or up to two ad icons (infoType 102).
 */
public final class RecentAdManager extends FbPopupAdCache {
    private static RecentAdManager instance;

    private RecentAdManager() {
    }

    public static synchronized RecentAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecentAdManager();
        }
        return instance;
    }

    /** Loads the ads ahead of their use. */
    public void getAd(Context context) {
        getCachedAd(context, false);
    }

    /** The next loaded ad, or null. */
    public static j getFirstNativeAd(Context context) {
        m ads = getInstance(context).getCachedAd(context, false);
        // Returns null while nothing is loaded, or when b() on the loaded ads is not above zero.
        return ads != null && ads.b() > 0 ? ads.c() : null;
    }

    /** Up to two ad icons; an ad is kept only when its icon is at hand once the load returns. */
    public static ArrayList<AppInfo> getSuggestApps(Context context) {
        ArrayList<AppInfo> ret = new ArrayList<AppInfo>();
        // Landscape gets no ad icons at all and starts no load.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ret;
        }
        m ads = getInstance(context).getCachedAd(context, false);
        // Each pass takes the next ad through c(), at most b() times, and stops as soon as two
        // icons are kept.
        for (int i = 0; ads != null && i < ads.b() && ret.size() < 2; i++) {
            j ad = ads.c();
            // Ads with no image from e(), or with an empty image URL, are skipped.
            if (ad == null || ad.e() == null || TextUtils.isEmpty(ad.e().a())) {
                continue;
            }
            SuggestAppInfo info = new SuggestAppInfo();
            info.title = ad.g();
            Picasso.with(context).load(ad.e().a()).into(info);
            // infoType 102 and the ad reference are set only on icons that pass this bitmap check.
            if (info.iconBitmap != null) {
                info.infoType = 102;
                info.mNativeAdWeak = ad;
                ret.add(info);
            }
        }
        return ret;
    }

    public static ArrayList<AppInfo> getEmptyList() {
        return new ArrayList<AppInfo>();
    }
}
