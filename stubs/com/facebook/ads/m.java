// Stand-in for the Facebook Audience Network SDK (ad network; not rebuilt). It loads no ads.
// m is the SDK's NativeAdsManager under its shrunk name; NativeAdsManager extends it.
package com.facebook.ads;

public class m {
    /** Listener of a load. */
    public interface a {
        void onAdsLoaded();

        void onAdError(c error);
    }

    /** The number of loaded ads: none. */
    public int b() {
        return 0;
    }

    /** The next loaded ad: none. */
    public j c() {
        return null;
    }
}
