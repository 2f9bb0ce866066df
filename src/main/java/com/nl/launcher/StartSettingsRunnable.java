package com.nl.launcher;

/**
 * Posted action that opens launcher settings.
 */
final class StartSettingsRunnable implements Runnable {
    final Launcher$27 outer;

    StartSettingsRunnable(Launcher$27 launcher$27) {
        outer = launcher$27;
    }

    @Override
    public final void run() {
        outer.this$0.startSettings();
    }
}
