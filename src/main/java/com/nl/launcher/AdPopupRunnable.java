package com.nl.launcher;

import android.content.Context;

import com.lib.ch.ChargingVersionService;
import com.nl.launcher.setting.data.SettingData;
import com.nl.widget.ClearAdDialogActivity;

/**
 * May run the cleanup ad task, based on layout, focus and the ad schedule.
 */
final class AdPopupRunnable implements Runnable {
    final Launcher$4 outer;
    final Context context;

    AdPopupRunnable(Launcher$4 launcher$4, Context context) {
        outer = launcher$4;
        this.context = context;
    }

    @Override
    public final void run() {
        // Skipped in the vertical bar layout.
        if (!outer.this$0.isVerticalBarLayout) {
            // Needs window focus, unless the popup is not required to wait for focus.
            if (outer.this$0.mHasFocus || !ChargingVersionService.isPopupEnterWhenFocus(outer.this$0)) {
                // The "ad_enter_set_popup_afthour_0100" setting decides whether the ad is due.
                if (SettingData.shouldShowAd(context, "ad_enter_set_popup_afthour_0100")) {
                    ClearAdDialogActivity.runCleanupTask();
                }
            }
        }
    }
}
