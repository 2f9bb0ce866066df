// Stand-in for the StartApp SDK (ad network; not rebuilt). It loads no ads.
package com.startapp.android.publish.adsCommon;

public final class StartAppAd {
    private StartAppAd() {
    }

    public static void disableSplash() {
    }
}
