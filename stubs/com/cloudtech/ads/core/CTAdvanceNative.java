// Stand-in for the CloudTech native-ad SDK (ad network; not rebuilt). It loads no ads.
package com.cloudtech.ads.core;

import android.content.Context;

public class CTAdvanceNative extends CTNative {
    /**
     * Never assigned here, so both getters always return null.
     */
    private String iconUrl;
    private String title;

    public CTAdvanceNative(Context context) {
        super(context);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }
}
