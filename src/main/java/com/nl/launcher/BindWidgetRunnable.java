/*
 * Wraps one widget record so that launcher.bindAppWidget can be run later as a Runnable, which
 * binds that stored widget info on whatever thread runs it.
 */
package com.nl.launcher;

final class BindWidgetRunnable implements Runnable{
    final Launcher launcher;
    final LauncherAppWidgetInfo info;

    BindWidgetRunnable(Launcher launcher, LauncherAppWidgetInfo info) {
        this.launcher = launcher;
        this.info = info;
    }

    @Override
    public final void run() {
        launcher.bindAppWidget(info);
    }
}
