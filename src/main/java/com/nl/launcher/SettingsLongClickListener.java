/*
 * Long-press handler that opens the launcher's own settings.
 */
package com.nl.launcher;

import android.view.View;

final class SettingsLongClickListener implements View.OnLongClickListener {
    final Launcher launcher;

    SettingsLongClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final boolean onLongClick(View view) {
        launcher.startSettings();
        // Returning false leaves the long press unconsumed, so the view's normal click handling
        // can still run on release.
        return false;
    }
}
