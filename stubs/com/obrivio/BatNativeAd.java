// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
// No instance is ever loaded here.
package com.obrivio;

import android.view.View;

public class BatNativeAd {
    public void registerView(View view, String viewId) {
    }
}
