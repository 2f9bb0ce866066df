// Stand-in for the StartApp SDK (ad network; not rebuilt). It loads no ads.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    /**
     * All arguments are ignored; the SDK uses these IDs to initialise itself.
     */
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
