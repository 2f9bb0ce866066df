/*
 * Thin wrappers over DensityUtil and ModeChecks, plus helpers that copy the system brightness
 * setting into one window's attributes.
 */
package com.welrovan.sidebar.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.calvetec.util.ModeChecks;

/** Screen brightness helpers for the torch's screen light. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return DensityUtil.dpToPx(dp, metrics);
    }

    public static boolean isAutoBrightness(Context context) {
        return ModeChecks.isAutoBrightness(context);
    }

    /** System brightness as a percentage of 255, rounded (the torch writes it back as a level). */
    public static int getBrightnessPercent(Context context) {
        // Falls back to 255, which gives 100, when the setting is not found. For example, 128
        // gives 50.2, rounded to 50.
        int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        return Math.round(value * 100f / 255f);
    }

    /** True when the window's own brightness differs from the system setting just written. */
    public static boolean needsRefresh(Activity activity) {
        float wanted = getBrightnessPercent(activity) / 100f;
        // Exact float comparison against the same rounded value. A window that never had its
        // brightness set holds -1, so it always needs a refresh.
        return activity.getWindow().getAttributes().screenBrightness != wanted;
    }

    /** Applies the system brightness to this window at once, without waiting for the system to. */
    public static void refresh(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = getBrightnessPercent(activity) / 100f;
        // setAttributes is needed for the changed params to reach the window.
        activity.getWindow().setAttributes(params);
    }
}
