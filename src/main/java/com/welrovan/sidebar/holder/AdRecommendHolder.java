package com.welrovan.sidebar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galtanix.views.FacebookAdRecommendView;

/**
 * Holder that shows a native ad in a FacebookAdRecommendView filling the whole item.
 */
public final class AdRecommendHolder extends RecyclerView.ViewHolder {
    FacebookAdRecommendView adView;
    private Context context;
    private ViewGroup parent;

    public AdRecommendHolder(View view, ViewGroup parent) {
        super(view);
        this.adView = (FacebookAdRecommendView) view;
        this.parent = parent;

        // The parent's context is preferred; without a parent, the ad view's own context is used.
        if(this.parent == null) {
            this.context = adView.getContext();
        } else {
            this.context = parent.getContext();
        }
    }

    public final void bind(com.facebook.ads.j ad) {
        adView.bindFacebookAd(ad,context);
        // bindFacebookAd runs before the display mode and the ad registration, so the view already holds
        // the ad when it is registered.
        adView.setDisplayMode(-1);
        ad.a(adView);
    }

    public static void reset() {}
}
