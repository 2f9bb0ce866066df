// Stand-in for the DU Ad Platform SDK (ad network; not rebuilt). It loads no ads.
// A load answers "no fill" through the listener's onAdError.
package com.duapps.ad.list;

import android.content.Context;

import com.duapps.ad.AdError;

public class DuNativeAdsManager {
    private AdListArrivalListener listener;

    /**
     * The arguments are ignored, while the real manager uses them for its ad requests.
     */
    public DuNativeAdsManager(Context context, int pid, int count) {
    }

    public void setListener(AdListArrivalListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onAdError(new AdError());
        }
    }
}
