/*
 * Posted by OverviewEditClickListener; it switches the launcher into overview mode with add/edit
 * when the delay ends.
 */
package com.nl.launcher;

final class OverviewEditRunnable implements Runnable {

    OverviewEditRunnable(OverviewEditClickListener overviewEditClickListener) {
        outer = overviewEditClickListener;
    }

    final OverviewEditClickListener outer;

    @Override
    public final void run() {
        outer.launcher.overviewModeWithAddEdit();
    }
}
