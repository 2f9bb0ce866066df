/*
 * Reports launcher screen usage to the app's event logger.
 */
package com.nl.launcher.util;

import android.content.Context;
import android.view.View;

import com.nl.analytics.EventLogger;

/** Usage statistics of the launcher's screens. */
public class UsageStaUtil {

    /** Counts that the drawer was shown in full, with the size it was shown at. */
    public static void checkDrawerScreenShot(Context context, View root) {
        // The size is sent as width x height in pixels, e.g. "1080x1920"; before layout both are
        // 0.
        EventLogger.logEvent(context, "DrawerShown", root.getWidth() + "x" + root.getHeight());
    }
}
