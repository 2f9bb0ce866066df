// Stand-in for the StartApp SDK (ad network; not rebuilt). It loads no ads.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

public class NativeAdDetails {
    private String title;
    private String description;
    private String imageUrl;
    private String secondaryImageUrl;

    /**
     * No field is ever assigned, so every getter returns null, unlike a loaded SDK ad.
     */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSecondaryImageUrl() {
        return secondaryImageUrl;
    }

    public boolean isApp() {
        return false;
    }

    public void sendClick(Context context) {
    }

    public void sendImpression(Context context) {
    }
}
