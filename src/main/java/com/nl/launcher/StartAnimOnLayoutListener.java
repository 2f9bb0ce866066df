/*
 * Global layout listener that runs a start runnable and then unregisters itself from the apps
 * view's tree observer.
 */
package com.nl.launcher;

import android.view.ViewTreeObserver;

final class StartAnimOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final Launcher launcher;
    final Runnable startAnimRunnable;
    final AppsCustomizeTabHost toView;

    StartAnimOnLayoutListener(Launcher launcher, Runnable startAnimRunnable, AppsCustomizeTabHost toView) {
        this.launcher = launcher;
        this.startAnimRunnable = startAnimRunnable;
        this.toView = toView;
    }

    @Override
    public final void onGlobalLayout() {
        try {
            startAnimRunnable.run();
            // Reached only if the runnable did not throw; after an exception the listener stays
            // registered and the runnable runs again on the next layout pass.
            toView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } catch (Exception e) {
            try {
                new StringBuilder("onGlobalLayout_").append(e.getMessage());
            } catch (Exception e2) {
            }
        }
    }
}
