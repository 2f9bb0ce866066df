package com.nl.launcher;

import android.view.View;

/**
 * The edit panel's settings button: opens the launcher's settings after the button's press scale.
 */
final class Launcher$27 implements View.OnClickListener {
    final Launcher this$0;

    Launcher$27(Launcher launcher) {
        this$0 = launcher;
    }

    @Override
    public final void onClick(View view) {
        this$0.getWindow().getDecorView().postDelayed(new StartSettingsRunnable(this),
                Launcher.SCALE_ANIMATION_DELAYED);
    }
}
