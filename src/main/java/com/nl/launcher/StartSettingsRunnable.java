package com.nl.launcher;

/**
 * Posted action that opens launcher settings.
 */
final class StartSettingsRunnable implements Runnable {
    final Launcher outer;

    StartSettingsRunnable(Launcher launcher) {
        outer = launcher;
    }

    @Override
    public final void run() {
        outer.startSettings();
    }
}
