// Stand-in for the DU Ad Platform SDK (ad network; not rebuilt). It loads no ads.
package com.duapps.ad.entity.strategy;

import android.view.View;

public interface NativeAd {
    String getAdTitle();

    String getAdBody();

    String getAdIconUrl();

    String getAdCoverImageUrl();

    String getAdCallToAction();

    boolean isValid();

    void registerViewForInteraction(View view);

    void unregisterView();
}
