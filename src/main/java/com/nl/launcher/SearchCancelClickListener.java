/*
 * Cancel button handler for the desktop search dialog. It logs a cancel event and closes the
 * dialog without changing any setting.
 */
package com.nl.launcher;

import android.view.View;

import com.nl.analytics.EventLogger;
import com.nl.launcher.dialog.MaterialDialog;

final class SearchCancelClickListener implements View.OnClickListener {
    final Launcher launcher;
    final MaterialDialog dialog;

    SearchCancelClickListener(Launcher launcher, MaterialDialog dialog) {
        this.launcher = launcher;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The event is logged before the dialog is dismissed.
        EventLogger.logEvent(launcher.getApplicationContext(), "click_desktop_search_cancel");
        dialog.dismiss();
    }
}
