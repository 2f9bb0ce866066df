// Stand-in for the CloudTech native-ad SDK (ad network; not rebuilt). It loads no ads.
package com.cloudtech.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

public class CTNative extends FrameLayout {
    public CTNative(Context context) {
        super(context);
    }
}
