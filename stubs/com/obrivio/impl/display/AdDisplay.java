// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
// Showing an ad does nothing here.
package com.obrivio.impl.display;

import android.content.Context;

import com.obrivio.impl.model.AdInfo;

public class AdDisplay {
    public boolean forced;
    public int type;

    public AdDisplay(Context context, AdInfo info, Object callback, boolean notify) {
    }

    public void execute() {
    }

    public static void start(Context context, AdInfo info, Object callback, boolean notify) {
        new AdDisplay(context, info, callback, notify).execute();
    }
}
