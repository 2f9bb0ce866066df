// Stand-in for the Facebook Audience Network SDK (ad network; not rebuilt). It loads no ads.
// A load answers "no fill" through the listener's onAdError.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class NativeAdsManager extends m {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(EnumSet<j.b> cacheFlags) {
        if (listener != null) {
            // Called at once, before loadAds returns; the SDK answers only after a network
            // request.
            listener.onAdError(AdError.NO_FILL);
        }
    }
}
