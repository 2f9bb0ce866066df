// Stand-in for the CloudTech native-ad SDK (ad network; not rebuilt). It loads no ads.
package com.cloudtech.ads.core;

public class MultiAdsEventListener {
    public void onAdviewClicked(CTNative ctNative) {
    }
}
