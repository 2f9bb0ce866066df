/*
 * Re-arms a TouchAnimationListener so that its next press plays the down animation again.
 */
package com.nl.widget.freestyle.util;

final class ResetTouchRunnable implements Runnable {
    final TouchAnimationListener listener;

    ResetTouchRunnable(TouchAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.visible = true;
    }
}
