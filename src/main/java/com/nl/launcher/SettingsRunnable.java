package com.nl.launcher;

import com.nl.analytics.EventLogger;
import com.nl.launcher.util.GestureActionUtil;

/**
 * Chooses between system settings and the launcher's own settings.
 */
final class SettingsRunnable implements Runnable {
    final Launcher$24 outer;

    SettingsRunnable(Launcher$24 launcher$24) {
        outer = launcher$24;
    }

    @Override
    public final void run() {
        // Edit modes 2, 3 and 4 open system settings and log the event; every other mode opens
        // launcher settings.
        if (outer.this$0.mCurOverviewEditMode == 2 || outer.this$0.mCurOverviewEditMode == 4 || outer.this$0.mCurOverviewEditMode == 3) {
            GestureActionUtil.startSystemSettings(outer.this$0);
            EventLogger.logEvent(outer.this$0.getApplicationContext(), "editMode", "SYS_setting");
        } else {
            Launcher.isGalaxySTheme();
            outer.this$0.startSettings();
        }
    }
}
