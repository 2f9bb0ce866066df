// Stand-in for the StartApp SDK (ad network; not rebuilt). It loads no ads.
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
    public enum NativeAdBitmapSize {
        SIZE150X150
    }

    private int adsNumber = 1;
    private NativeAdBitmapSize imageSize = NativeAdBitmapSize.SIZE150X150;

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    public NativeAdPreferences setImageSize(NativeAdBitmapSize imageSize) {
        this.imageSize = imageSize;
        return this;
    }
}
