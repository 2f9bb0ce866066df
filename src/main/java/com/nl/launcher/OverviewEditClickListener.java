/*
 * Enters overview mode with the add/edit panel after a click. The switch is delayed by
 * Launcher.SCALE_ANIMATION_DELAYED through the decor view's handler.
 */
package com.nl.launcher;

import android.view.View;

final class OverviewEditClickListener implements View.OnClickListener {
    final Launcher launcher;

    OverviewEditClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        OverviewEditRunnable overviewEditRunnable = new OverviewEditRunnable(this);
        launcher.getWindow().getDecorView().getHandler().removeCallbacks(overviewEditRunnable);
        launcher.getWindow().getDecorView().getHandler().postDelayed(overviewEditRunnable, Launcher.SCALE_ANIMATION_DELAYED);
    }
}
