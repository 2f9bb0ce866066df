/*
 * Custom-content callback that opens a search screen when that content is shown. It first checks
 * whether the package named below has a launch intent and, if so, fires that app's search action.
 * If that does not set the static Launcher.isGoogleNow flag, it falls back to the system's global
 * search activity. The flag is shared static state: once it is true, the fallback is skipped on
 * later calls too. Every failure is caught and ignored.
 */
package com.nl.launcher;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;

final class GoogleSearchCallbacks implements Launcher.CustomContentCallbacks {
    final Launcher launcher;

    GoogleSearchCallbacks(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onShow() {
        try {
            // getLaunchIntentForPackage returns null when the package is not installed, which
            // skips straight to the fallback check.
            Intent googleIntent = launcher.getPackageManager().getLaunchIntentForPackage("com.google.android.googlequicksearchbox");
            if (googleIntent != null) {
                Intent intent = new Intent();
                intent.setAction("com.google.android.googlequicksearchbox.GOOGLE_SEARCH");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("android.intent.category.BROWSABLE");
                try {
                    launcher.startActivity(intent);
                    // Set only after startActivity returns without throwing, so a failed launch
                    // leaves the fallback path open.
                    Launcher.isGoogleNow = true;
                } catch (Exception e) {
                }
            }

            if (!Launcher.isGoogleNow) {
                // getGlobalSearchActivity can return null; the intent then has no component and
                // may throw, which the outer catch absorbs.
                ComponentName globalSearchActivity = ((SearchManager) launcher.getSystemService("search")).getGlobalSearchActivity();
                Intent intent = new Intent();
                intent.setComponent(globalSearchActivity);
                launcher.startActivity(intent);
                Launcher.isGoogleNow = true;
            }
        } catch (Exception e) { /* ignore */
        }
    }
}
