/*
 * Click handler that hides the launcher's "set default desktop" view without doing anything
 * further.
 */
package com.nl.launcher;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final Launcher launcher;

    DismissClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        launcher.dismissSetDefaultDesktopView();
    }
}
