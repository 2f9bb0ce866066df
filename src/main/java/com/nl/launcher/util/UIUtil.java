/*
 * Converts dp to pixels and colours a window's status bar.
 */
package com.nl.launcher.util;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.nl.launcher.Utilities;

/** Small helpers for a screen's window. */
public class UIUtil {

    /** dp in px for the context's screen. */
    public static int dip2px(Context context, float dp) {
        return Utilities.pxFromDp(dp, context.getResources().getDisplayMetrics());
    }

    /** Colours the status bar behind a screen's action bar. */
    public static void setWindowStatusBarColor(Window window, int color, int actionBarHeight) {
        // Without this flag the window does not draw the status bar background itself, so the
        // colour set next would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
