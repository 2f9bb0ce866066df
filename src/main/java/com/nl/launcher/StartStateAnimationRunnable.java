/*
 * Starts the launcher's state animation only if it is still the AnimatorSet this runnable
 * captured.
 */
package com.nl.launcher;

import android.animation.AnimatorSet;

final class StartStateAnimationRunnable implements Runnable {
    final Launcher launcher;
    final AnimatorSet stateAnimation;

    StartStateAnimationRunnable(Launcher launcher, AnimatorSet stateAnimation) {
        this.launcher = launcher;
        this.stateAnimation = stateAnimation;
    }

    @Override
    public final void run() {
        // The null check matters when both values are null: they compare equal, yet there is
        // nothing to start.
        if (launcher.mStateAnimation == stateAnimation && launcher.mStateAnimation != null) {
            launcher.mStateAnimation.start();
        }
    }
}
