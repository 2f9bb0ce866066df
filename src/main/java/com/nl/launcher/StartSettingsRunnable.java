/*
 * Posted by EditSettingsClickListener; when it runs, it opens the launcher's settings.
 */
package com.nl.launcher;

final class StartSettingsRunnable implements Runnable {
    final EditSettingsClickListener outer;

    StartSettingsRunnable(EditSettingsClickListener listener) {
        outer = listener;
    }

    @Override
    public final void run() {
        outer.launcher.startSettings();
    }
}
