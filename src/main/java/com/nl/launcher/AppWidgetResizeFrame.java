/*
 * Turns a cell span into the dip sizes a desktop widget is given.
 */
package com.nl.launcher;

import android.content.Context;
import android.graphics.Rect;

/** The sizes a desktop widget is given, for the widget's size options. */
public class AppWidgetResizeFrame {

    /**
     * The widget's size in dips for a span of cells: left and top are its smallest width and
     * height, right and bottom its largest. The desktop's cells are the device profile's in either
     * orientation, so the two are the same.
     */
    static Rect getWidgetSizeRanges(Context context, int spanX, int spanY, Rect rect) {
        // A rect passed in is filled and returned; a new one is made only when none is given.
        if (rect == null) {
            rect = new Rect();
        }
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        float density = context.getResources().getDisplayMetrics().density;
        // Example: spanX 2, cellWidthPx 200 and density 2 give 200 dp; the cast drops any
        // fraction.
        int width = (int) (spanX * grid.cellWidthPx / density);
        int height = (int) (spanY * grid.cellHeightPx / density);
        rect.set(width, height, width, height);
        return rect;
    }
}
