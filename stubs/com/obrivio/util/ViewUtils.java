// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio.util;

import android.graphics.Rect;
import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** A view counts as visible when it is shown, attached and has some area on screen. */
    public static boolean isVisible(View view) {
        return view != null && view.isShown() && view.getWindowToken() != null
                && view.getGlobalVisibleRect(new Rect());
    }
}
