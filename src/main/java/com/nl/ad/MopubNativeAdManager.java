/*
 * A singleton, made once under the class lock, that holds at most one MoPub ad.
 */
package com.nl.ad;

import android.content.Context;

import com.mopub.nativeads.NativeAd;

/**
 * Holds the one MoPub native ad of the popups. The MoPub SDK here delivers none, so no ad is ever ready.
 */
public final class MopubNativeAdManager {
    private static MopubNativeAdManager instance;

    private NativeAd nativeAd;

    private MopubNativeAdManager() {
    }

    public static synchronized MopubNativeAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new MopubNativeAdManager();
        }
        return instance;
    }

    /** The ready ad, handed out once; null when none is ready. */
    public NativeAd getNativeAd() {
        // Clearing the field hands each ad out only once: a second call returns null and isAdReady
        // turns false.
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }

    /** Asks for the next ad: the SDK here has none to give. */
    public void refreshAd(Context context) {
    }

    /** Where the next click on the ad happens (for its report): no ad here is ever clicked. */
    public void setClickPlacement(String placement) {
    }

    /**
     * True only while an ad is held and not yet taken by getNativeAd.
     */
    public boolean isAdReady() {
        return nativeAd != null;
    }
}
