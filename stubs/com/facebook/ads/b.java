// Stand-in for the Facebook Audience Network SDK (ad network; not rebuilt). It loads no ads.
// b is the SDK's AdChoicesView under its shrunk name: an empty view here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b extends View {
    public b(Context context, j nativeAd, boolean expandable) {
        super(context);
    }
}
