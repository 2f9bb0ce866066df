// Stand-in for the StartApp SDK (ad network; not rebuilt). It loads no ads.
// A load answers through the listener's onFailedToReceiveAd; the ad list stays empty.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {
    public StartAppNativeAd(Context context) {
    }

    /**
     * This always fails at once and returns false; the SDK loads asynchronously and may call
     * onReceiveAd.
     */
    public boolean loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        if (listener != null) {
            listener.onFailedToReceiveAd(this);
        }
        return false;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<>();
    }
}
