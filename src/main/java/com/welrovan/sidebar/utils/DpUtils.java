/*
 * Status and navigation bar queries for layout: whether content sits under the status bar, that
 * bar's height, and whether an on-screen navigation bar exists.
 */
package com.welrovan.sidebar.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public final class DpUtils {
    private DpUtils() {
    }

    /** True when the window draws under a translucent status bar (the spacer then takes its height). */
    public static boolean isStatusBarTranslucent(Context context) {
        // The translucent flag exists from KitKat on, and only an Activity has a window to
        // inspect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !(context instanceof Activity)) {
            return false;
        }
        int flags = ((Activity) context).getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtil.dimen(context, "status_bar_height");
    }

    public static boolean hasNavigationBar(Context context) {
        // The framework's own flag wins when it is present. Otherwise a device with neither a menu
        // key nor a hardware back key is taken to have an on-screen bar.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return context.getResources().getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dpToPx(dp, context.getResources().getDisplayMetrics());
    }
}
