/*
 * Opens the settings from a click, but not at once: it builds a SettingsRunnable around this
 * listener and posts it on the window's decor view handler after Launcher.SCALE_ANIMATION_DELAYED.
 * Before posting, it removes that runnable from the handler's queue.
 */
package com.nl.launcher;

import android.view.View;

/**
 * The overview's settings button: opens the settings (SettingsRunnable picks which) after the
 * button's press scale.
 */
final class OverviewSettingsClickListener implements View.OnClickListener {
    final Launcher launcher;

    OverviewSettingsClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        SettingsRunnable settingsRunnable = new SettingsRunnable(this);
        launcher.getWindow().getDecorView().getHandler().removeCallbacks(settingsRunnable);
        launcher.getWindow().getDecorView().getHandler().postDelayed(settingsRunnable,
                Launcher.SCALE_ANIMATION_DELAYED);
    }
}
