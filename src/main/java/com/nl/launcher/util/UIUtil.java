package com.nl.launcher.util;

import android.view.Window;
import android.view.WindowManager;

/** Small helpers for a screen's window. */
public class UIUtil {

    /** Colours the status bar behind a screen's action bar. */
    public static void setWindowStatusBarColor(Window window, int color, int actionBarHeight) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
