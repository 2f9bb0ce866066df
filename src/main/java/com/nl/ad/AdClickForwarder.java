/*
 * Of the four ad events only the click does anything: it calls the listener's onAdLoaded, while
 * load, error and impression events are ignored.
 */
package com.nl.ad;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * A native ad's listener that passes the ad's clicks on to a click callback.
 */
public class AdClickForwarder implements AdListener {
    /** Told of each click on the ad. */
    public interface ClickListener {
        void onAdLoaded();
    }

    private final ClickListener listener;

    public AdClickForwarder(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A null listener is allowed and turns clicks into no-ops.
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
