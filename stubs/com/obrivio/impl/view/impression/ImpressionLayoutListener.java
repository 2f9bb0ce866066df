// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio.impl.view.impression;

import android.view.ViewTreeObserver;

final class ImpressionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ImpressionTracker tracker;

    ImpressionLayoutListener(ImpressionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.scheduleCheck();
    }
}
