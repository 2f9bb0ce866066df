/*
 * Holds the launcher, icon URL, ad info and ad JSON for one desktop ad and starts the icon
 * download when run. AdIconCallback reads these fields through its `outer` reference once the
 * bitmap arrives.
 */
package com.nl.launcher;

import com.squareup.picasso.Picasso;
import com.nl.ad.AdShortcutInfo;

import org.json.JSONObject;

final class AdIconLoader implements Runnable {
    final Launcher launcher;
    final String iconUrl;
    final AdShortcutInfo adInfo;
    final JSONObject json;

    AdIconLoader(Launcher launcher, String iconUrl, AdShortcutInfo adInfo, JSONObject json) {
        this.launcher = launcher;
        this.iconUrl = iconUrl;
        this.adInfo = adInfo;
        this.json = json;
    }

    @Override
    public final void run() {
        // Picasso requires into() to be called on the main thread, so this runnable has to run on
        // the UI thread.
        Picasso.with(launcher.getApplicationContext()).load(iconUrl).into(new AdIconCallback(this));
    }
}
