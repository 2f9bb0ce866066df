// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
// No instance is ever loaded here.
package com.obrivio;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BatNativeAd {
    private final List<Ad> ads = new ArrayList<>();

    public List<Ad> getAds() {
        return ads;
    }

    public void registerView(View view, String viewId) {
    }
}
