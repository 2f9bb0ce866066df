/*
 * Long-press handler that opens the system settings after Launcher.SCALE_ANIMATION_DELAYED. The
 * work is posted on the decor view's handler.
 */
package com.nl.launcher;

import android.view.View;

final class SystemSettingsLongClickListener implements View.OnLongClickListener {
    final Launcher launcher;

    SystemSettingsLongClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final boolean onLongClick(View view) {
        SystemSettingsRunnable systemSettingsRunnable = new SystemSettingsRunnable(this);
        launcher.getWindow().getDecorView().getHandler().removeCallbacks(systemSettingsRunnable);
        launcher.getWindow().getDecorView().getHandler().postDelayed(systemSettingsRunnable, Launcher.SCALE_ANIMATION_DELAYED);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
