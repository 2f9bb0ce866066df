// Stand-in for the MoPub native-ad SDK (ad network; not rebuilt). No instance is ever loaded here.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public View createAdView(Context context, ViewGroup parent) {
        // A blank view, not MoPub's rendered ad layout.
        return new View(context);
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }
}
