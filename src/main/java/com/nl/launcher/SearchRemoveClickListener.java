/*
 * Remove button handler for the desktop search dialog. It turns the search bar setting off, then
 * has the launcher rebuild its search bar and workspace, logs the event and closes the dialog.
 */
package com.nl.launcher;

import android.view.View;

import com.nl.analytics.EventLogger;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.setting.data.SettingData;

final class SearchRemoveClickListener implements View.OnClickListener {
    final Launcher launcher;
    final MaterialDialog dialog;

    SearchRemoveClickListener(Launcher launcher, MaterialDialog dialog) {
        this.launcher = launcher;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The setting is saved before the reset, so the reset sees the bar as disabled.
        SettingData.setShowSearchBar(launcher.getApplicationContext(), false);
        launcher.resetSearcherBarAndResetWorkspace();
        EventLogger.logEvent(launcher.getApplicationContext(), "click_desktop_search_remove");
        dialog.dismiss();
    }
}
