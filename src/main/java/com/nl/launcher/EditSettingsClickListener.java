/*
 * A click listener that, after a fixed delay, runs StartSettingsRunnable and hands it this
 * listener, which holds the launcher.
 */
package com.nl.launcher;

import android.view.View;

/**
 * The edit panel's settings button: opens the launcher's settings after the button's press scale.
 */
final class EditSettingsClickListener implements View.OnClickListener {
    final Launcher launcher;

    EditSettingsClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        // The delayed runnable is posted on the window's decor view, so it runs on the UI thread.
        launcher.getWindow().getDecorView().postDelayed(new StartSettingsRunnable(this),
                Launcher.SCALE_ANIMATION_DELAYED);
    }
}
