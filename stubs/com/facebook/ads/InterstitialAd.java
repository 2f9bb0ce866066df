// Stand-in for the Facebook Audience Network SDK (ad network; not rebuilt). It loads no ads.
package com.facebook.ads;

public class InterstitialAd implements Ad {
    /** Destroys the ad. */
    public void a() {
    }
}
