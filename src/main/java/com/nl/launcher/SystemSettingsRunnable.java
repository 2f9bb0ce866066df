/*
 * Posted by SystemSettingsLongClickListener; it opens the device's system settings through
 * GestureActionUtil, using the listener's launcher.
 */
package com.nl.launcher;

import com.nl.launcher.util.GestureActionUtil;

final class SystemSettingsRunnable implements Runnable {
    final SystemSettingsLongClickListener outer;

    SystemSettingsRunnable(SystemSettingsLongClickListener systemSettingsLongClickListener) {
        outer = systemSettingsLongClickListener;
    }

    @Override
    public final void run() {
        GestureActionUtil.startSystemSettings(outer.launcher);
    }
}
