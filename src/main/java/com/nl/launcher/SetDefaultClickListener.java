/*
 * Confirm handler for the "set default desktop" prompt. It hides the prompt first, then starts the
 * flow for making this launcher the default.
 */
package com.nl.launcher;

import android.view.View;

final class SetDefaultClickListener implements View.OnClickListener {
    final Launcher launcher;

    SetDefaultClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        launcher.dismissSetDefaultDesktopView();
        LauncherSetting.makeDefaultLauncherPre(launcher);
    }
}
