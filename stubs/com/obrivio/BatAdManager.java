// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
// The SDK's loader: a load answers "no fill" through the listener's onAdError.
package com.obrivio;

import android.content.Context;
import android.view.View;

public class BatAdManager {
    public void loadAds(Context context, String placementId, IAdListener listener) {
        if (listener != null) {
            listener.onAdError(new AdError("no fill"));
        }
    }

    public void registerView(View view, Ad ad) {
    }
}
