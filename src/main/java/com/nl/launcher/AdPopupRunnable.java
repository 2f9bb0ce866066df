/*
 * Starts the ad cleanup popup task when the launcher's state and the ad settings allow it. It
 * reaches the launcher through the DesktopAdRefreshRunnable that creates it.
 */
package com.nl.launcher;

import android.content.Context;

import com.lib.ch.ChargingVersionService;
import com.nl.launcher.setting.data.SettingData;
import com.nl.widget.ClearAdDialogActivity;

final class AdPopupRunnable implements Runnable {
    final DesktopAdRefreshRunnable outer;
    final Context context;

    AdPopupRunnable(DesktopAdRefreshRunnable runnable, Context context) {
        outer = runnable;
        this.context = context;
    }

    @Override
    public final void run() {
        // The popup is skipped in the vertical bar layout. Otherwise it shows when the launcher
        // has focus, or when the "popup only when focused" setting is off, and only if the ad key
        // check also passes.
        if (!outer.launcher.isVerticalBarLayout) {
            if (outer.launcher.mHasFocus || !ChargingVersionService.isPopupEnterWhenFocus(outer.launcher)) {
                if (SettingData.shouldShowAd(context, "ad_enter_set_popup_afthour_0100")) {
                    ClearAdDialogActivity.runCleanupTask();
                }
            }
        }
    }
}
