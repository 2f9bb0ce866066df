/*
 * Refreshes the desktop ad shortcut from the ad saved in the settings. It looks for the shortcut
 * on every workspace page by its intent data. It then has Picasso load the saved icon URL into an
 * AdShortcutCallback that carries the ad's fields. An AdPopupRunnable is posted to the workspace
 * every time, even when no ad or shortcut was found.
 */
package com.nl.launcher;

import android.view.View;

import com.nl.ad.AdShortcutInfo;
import com.nl.launcher.setting.data.SettingData;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Run when the home screen comes to the front: the desktop ad shortcut (the one opening
 * "<package>://kk_ad_first/") gets its saved ad's icon again, and the cleanup popup is checked.
 */
final class DesktopAdRefreshRunnable implements Runnable {
    final Launcher launcher;

    DesktopAdRefreshRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        JSONObject ad = SettingData.getDesktopAdInfo(launcher, "kk_ad_first");
        BubbleTextView adView = findAdShortcut();
        // Both must exist. Without saved ad data or a matching shortcut, only the popup step below
        // runs.
        if (ad != null && adView != null) {
            // findAdShortcut only returns views tagged with a ShortcutInfo, so this cast holds and
            // info.id can be read below.
            ShortcutInfo info = (ShortcutInfo) adView.getTag();
            String iconUrl = ad.optString("icon_url");
            // batAd is passed only when the tag is an AdShortcutInfo; a plain ShortcutInfo passes
            // null.
            Picasso.with(launcher.getApplicationContext()).load(iconUrl).into(new AdShortcutCallback(this,
                    adView, ad.optString("app_name"),
                    info instanceof AdShortcutInfo ? ((AdShortcutInfo) info).batAd : null,
                    ad.optInt("ad_type"), ad.optInt("camp_id"), ad.optString("track_link"),
                    ad.optString("pid_head"), ad.optString("offer_source"), (int) info.id,
                    ad.optString("pkg_name"), iconUrl, ad.optString("click_callbakc_url")));
        }
        launcher.mWorkspace.post(new AdPopupRunnable(this, launcher.getApplicationContext()));
    }

    private BubbleTextView findAdShortcut() {
        String adUri = launcher.getPackageName() + "://kk_ad_first/";
        // Returns the first match in the order getAllLayouts gives; any later shortcut with the
        // same URI is ignored.
        for (CellLayout layout : launcher.mWorkspace.getAllLayouts()) {
            ShortcutAndWidgetContainer c = layout.getShortcutsAndWidgets();
            for (int i = 0; i < c.getChildCount(); i++) {
                View v = c.getChildAt(i);
                if (v instanceof BubbleTextView && v.getTag() instanceof ShortcutInfo
                        && ((ShortcutInfo) v.getTag()).intent != null
                        && adUri.equals(((ShortcutInfo) v.getTag()).intent.getDataString())) {
                    return (BubbleTextView) v;
                }
            }
        }
        return null;
    }
}
