/*
 * Loads offers through the ad SDK's manager and keeps the last result as type-1 pick items in one
 * shared instance. Loads start only while the charging-version config enables that SDK. getOffers
 * returns a copy of the held list and can start a background refresh, whose listener rewrites the
 * list under its lock. The static helpers convert, copy and look up those items for other screens.
 */
package com.galtanix.model;

import android.content.Context;
import android.text.TextUtils;

import com.lib.ch.ChargingVersionService;
import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.BatAdManager;
import com.obrivio.BatNativeAd;
import com.obrivio.IAdListener;

import java.util.ArrayList;

/**
 * Loads the Bat SDK's offers (only while the remote config turns the Bat SDK on) and keeps the last loaded ones
 * as pick items.
 */
public final class AdOfferLoader {
    /**
     * Shared placement for refresh loads, and every instance reads it. It must be set before
     * getOffers(true) is called.
     */
    public static String placementId = "";

    private static AdOfferLoader instance;

    private final Context context;
    private final BatAdManager adManager = new BatAdManager();
    private final ArrayList<AppPickItem> offers = new ArrayList<>();
    /**
     * Set while a refresh is running, so repeated getOffers(true) calls start only one load. It is
     * cleared on both finish and error.
     */
    private boolean loading;

    private AdOfferLoader(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the activity
        // that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdOfferLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdOfferLoader(context);
        }
        return instance;
    }

    /** Starts a Bat load for the placement; the result comes back through the listener. */
    public static void loadAds(Context context, String placementId, IAdListener listener) {
        if (!ChargingVersionService.isUseBatSDK(context)) {
            return;
        }
        // This load goes straight to the caller's listener and does not update the held offers.
        getInstance(context).adManager.loadAds(context, placementId, listener);
    }

    /** Turns the ads of a Bat load into pick items (type 1), replacing what items held. */
    public static ArrayList<AppPickItem> toAppPickItems(BatNativeAd nativeAd, ArrayList<AppPickItem> items) {
        // The given list is cleared and refilled in place, so a caller holding it sees the new
        // items. A null nativeAd leaves it empty.
        ArrayList<AppPickItem> result = items != null ? items : new ArrayList<AppPickItem>();
        result.clear();
        if (nativeAd == null) {
            return result;
        }
        for (Ad ad : nativeAd.getAds()) {
            AppPickItem item = new AppPickItem();
            item.type = 1;
            item.title = ad.getTitle();
            item.summary = ad.getDescription();
            item.body = ad.getDescription();
            item.iconUrl = ad.getIconUrl();
            item.packageName = ad.getPackageName();
            // Both package fields get the ad's package, so code that reads either field finds it.
            item.pkgName = ad.getPackageName();
            item.batViewId = ad.getId();
            item.batAd = ad;
            result.add(item);
        }
        return result;
    }

    public static void copyOffers(ArrayList<AppPickItem> from, ArrayList<AppPickItem> to) {
        if (from != null && to != null) {
            // Appends without clearing the target, so calling it twice duplicates the items; a
            // null list on either side does nothing.
            to.addAll(from);
        }
    }

    /** Whether a loaded Bat offer is for this package. */
    public static boolean hasOffer(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Checks the held snapshot without refreshing, so the answer is false until a load has
        // completed.
        for (AppPickItem item : getInstance(context).getOffers(false)) {
            if (packageName.equals(item.packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The offers of the last load; with refresh, a new load is started for the next call. */
    public ArrayList<AppPickItem> getOffers(boolean refresh) {
        if (refresh && !loading && ChargingVersionService.isUseBatSDK(context)) {
            loading = true;
            adManager.loadAds(context, placementId, new IAdListener() {
                @Override
                public void onAdLoadFinish(Object ad) {
                    loading = false;
                    if (ad instanceof BatNativeAd) {
                        synchronized (offers) {
                            // The lock makes readers see either the old list or the fully rebuilt
                            // one, never a list that is half cleared.
                            toAppPickItems((BatNativeAd) ad, offers);
                        }
                    }
                }

                @Override
                public void onAdError(AdError error) {
                    loading = false;
                }

                @Override
                public void onAdShowed() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
        synchronized (offers) {
            // A copy is returned, so callers can iterate or change it while a load replaces the
            // held list. The offers from this call's refresh arrive in a later call.
            return new ArrayList<>(offers);
        }
    }

    /** The SDK object that registers an ad's view for clicks and impressions. */
    public BatAdManager getNativeAd() {
        return adManager;
    }
}
