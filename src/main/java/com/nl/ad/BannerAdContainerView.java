/*
 * Inflates one card in the constructor and adds it as the only child. bindNativeAd hands every ad
 * to the card, null included, but shows card and slot only when the ad's d() check passes;
 * otherwise visibility is left as it was.
 */
package com.nl.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welrovan.nl.R;

/**
 * The app drawer's banner slot: one native-ad card, shown once an ad is bound.
 */
public class BannerAdContainerView extends FrameLayout {
    private final FacebookAdRecommendView adView;

    public BannerAdContainerView(Context context) {
        super(context);
        adView = (FacebookAdRecommendView) LayoutInflater.from(context).inflate(R.layout.facebook_ad_recommend, this,
                false);
        addView(adView);
    }

    public final void bindNativeAd(com.facebook.ads.j nativeAd) {
        adView.bindFacebookAd(nativeAd);
        if (nativeAd != null && nativeAd.d()) {
            adView.showContainer();
            setVisibility(VISIBLE);
        }
    }
}
