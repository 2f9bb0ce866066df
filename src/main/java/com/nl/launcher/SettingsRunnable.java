/*
 * Runs after an overview settings click and picks which settings screen to open. The choice
 * depends on the launcher's current overview edit mode.
 */
package com.nl.launcher;

import com.nl.analytics.EventLogger;
import com.nl.launcher.util.GestureActionUtil;

final class SettingsRunnable implements Runnable {
    final OverviewSettingsClickListener outer;

    SettingsRunnable(OverviewSettingsClickListener listener) {
        outer = listener;
    }

    @Override
    public final void run() {
        // Edit modes 2, 3 and 4 open the system settings and log an "editMode" event. Any other
        // mode opens the launcher's settings.
        if (outer.launcher.mCurOverviewEditMode == 2 || outer.launcher.mCurOverviewEditMode == 4 || outer.launcher.mCurOverviewEditMode == 3) {
            GestureActionUtil.startSystemSettings(outer.launcher);
            EventLogger.logEvent(outer.launcher.getApplicationContext(), "editMode", "SYS_setting");
        } else {
            Launcher.isGalaxySTheme();
            outer.launcher.startSettings();
        }
    }
}
