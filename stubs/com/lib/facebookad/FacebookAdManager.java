// Stand-in for the remote-configured Facebook native-ad cache (ad network; not rebuilt). It never holds an ad.
package com.lib.facebookad;

import android.content.Context;

import com.facebook.ads.m;

public final class FacebookAdManager {
    private static FacebookAdManager instance;

    private FacebookAdManager() {
    }

    public static synchronized FacebookAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookAdManager();
        }
        return instance;
    }

    public m getAd() {
        return null;
    }

    public m getLoadedAd() {
        return null;
    }
}
