/*
 * Maps the drawer list's scroll distance to a shadow height on the header, growing linearly over
 * the first 16 dp and then staying at 4 dp.
 */
package com.nl.launcher.allapps;

import android.graphics.Rect;
import android.view.View;


/** Lifts the drawer's top bar with a shadow once its list is scrolled away from the top. */
public class HeaderElevationController {

    private final View mHeader;
    private final float mMaxElevation;
    private final float mScrollToElevation;
    private int mCurrentY = 0;

    private HeaderElevationController(View header) {
        mHeader = header;
        float density = header.getResources().getDisplayMetrics().density;
        mMaxElevation = 4 * density;
        mScrollToElevation = 16 * density;
    }

    public static HeaderElevationController newController(View header) {
        return new HeaderElevationController(header);
    }

    /** The list is scrolled this far from its top. */
    public void onScrolled(int scrollY) {
        mCurrentY = scrollY;
        // Example at density 2: the limits are 8 px and 32 px, so a scroll of 16 gives 16/32 * 8 =
        // 4 px of elevation, and any scroll past 32 gives 8 px.
        float elevation = Math.min(scrollY, mScrollToElevation) / mScrollToElevation * mMaxElevation;
        // Skips setting an unchanged elevation, which would cost a redraw on every scroll step.
        if (Float.compare(mHeader.getElevation(), elevation) != 0) {
            mHeader.setElevation(elevation);
        }
    }

    /** The page's background padding changed: the shadow is laid again for the current scroll. */
    public void updateBackgroundPadding(Rect bgPadding) {
        // The padding is not used; only the last scroll is applied again.
        onScrolled(mCurrentY);
    }
}
