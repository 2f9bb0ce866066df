/*
 * Holds the screen size as static values that other store code reads directly. The sizes come from
 * the system metrics when the class is first used, and apply later overwrites them with the
 * activity's own display metrics.
 */
package com.welrovan.theme.store.config;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density the store screens lay out with. Filled from the system metrics when
 * first used, and from the activity's display by {@link #apply(Activity)}.
 */
public final class ScreenConfig {
    /**
     * These fields are public and mutable; every apply overwrites them for all readers.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    static {
        set(Resources.getSystem().getDisplayMetrics());
    }

    private ScreenConfig() {
    }

    public static void apply(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        set(dm);
    }

    private static void set(DisplayMetrics dm) {
        // Using min and max makes width the short side in either orientation; for example, a 1920
        // x 1080 landscape screen gives a width of 1080 and a height of 1920.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
    }
}
