/*
 * Click handler for a link inside a MaterialDialog: a link of type 1 goes to
 * AppUtil.gotoGooglePlayByUrl, and the dialog is closed after every click.
 */
package com.nl.launcher;

import android.view.View;

import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.util.AppUtil;

final class DialogLinkClickListener implements View.OnClickListener{
    final Launcher launcher;
    final int linkType;
    final String link;
    final MaterialDialog dialog;

    DialogLinkClickListener(Launcher launcher, int linkType, String link, MaterialDialog dialog) {
        this.launcher = launcher;
        this.linkType = linkType;
        this.link = link;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only type 1 opens the link; any other linkType just closes the dialog.
        if(linkType == 1){
            AppUtil.gotoGooglePlayByUrl(launcher, link);
        }
        // Runs for every link type, so the click always closes the dialog unless the call above
        // throws.
        dialog.dismiss();
    }
}
