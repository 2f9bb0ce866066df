/*
 * Runnable that, for a user AppUtil reports as old, stores the current version and calls
 * ChargingVersionService.saveChargingFBSlideTime; for any other user it does nothing.
 */
package com.nl.launcher;

import com.lib.ch.ChargingVersionService;
import com.nl.launcher.util.AppUtil;

final class OldUserRunnable implements Runnable{
    final Launcher launcher;

    OldUserRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        if (AppUtil.isOldUser(launcher)) {
            AppUtil.setCurrentVersion(launcher);
            ChargingVersionService.saveChargingFBSlideTime(launcher);
        }
    }
}
