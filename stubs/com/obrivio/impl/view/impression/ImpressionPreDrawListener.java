// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio.impl.view.impression;

import android.view.ViewTreeObserver;

final class ImpressionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ImpressionTracker tracker;

    ImpressionPreDrawListener(ImpressionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean onPreDraw() {
        tracker.scheduleCheck();
        return true;
    }
}
