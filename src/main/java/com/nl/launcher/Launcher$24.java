package com.nl.launcher;

import android.view.View;

/**
 * The overview's settings button: opens the settings (SettingsRunnable picks which) after the
 * button's press scale.
 */
final class Launcher$24 implements View.OnClickListener {
    final Launcher this$0;

    Launcher$24(Launcher launcher) {
        this$0 = launcher;
    }

    @Override
    public final void onClick(View view) {
        SettingsRunnable settingsRunnable = new SettingsRunnable(this);
        this$0.getWindow().getDecorView().getHandler().removeCallbacks(settingsRunnable);
        this$0.getWindow().getDecorView().getHandler().postDelayed(settingsRunnable,
                Launcher.SCALE_ANIMATION_DELAYED);
    }
}
