/*
 * Opens the widget action a fixed delay after a click. The delay is
 * Launcher.SCALE_ANIMATION_DELAYED, and the work is posted on the window's decor view handler.
 */
package com.nl.launcher;

import android.view.View;

final class OpenWidgetClickListener implements View.OnClickListener {
    final Launcher launcher;

    OpenWidgetClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        // The runnable reaches launcher through this listener, so the listener must keep its
        // launcher field.
        OpenWidgetRunnable openWidgetRunnable = new OpenWidgetRunnable(this);
        launcher.getWindow().getDecorView().getHandler().removeCallbacks(openWidgetRunnable);
        launcher.getWindow().getDecorView().getHandler().postDelayed(openWidgetRunnable, Launcher.SCALE_ANIMATION_DELAYED);
    }
}
