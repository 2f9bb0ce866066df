/*
 * Posted by OpenWidgetClickListener; when it runs, it calls the launcher's widget action through
 * that listener.
 */
package com.nl.launcher;

final class OpenWidgetRunnable implements Runnable {
    final OpenWidgetClickListener outer;

    OpenWidgetRunnable(OpenWidgetClickListener openWidgetClickListener) {
        outer = openWidgetClickListener;
    }

    @Override
    public final void run() {
        outer.launcher.openWidgetAction();
    }
}
