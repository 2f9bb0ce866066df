// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio;

public interface IAdListener {
    void onAdLoadFinish(Object ad);

    void onAdError(AdError error);

    void onAdShowed();

    void onAdClicked();

    void onAdClosed();
}
