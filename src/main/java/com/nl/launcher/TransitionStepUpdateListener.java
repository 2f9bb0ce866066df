/*
 * Update listener that passes the animator's raw value as the transition progress to both views;
 * unlike HideTransitionUpdateListener, it does not invert the value.
 */
package com.nl.launcher;

import android.animation.ValueAnimator;
import android.view.View;

final class TransitionStepUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final Launcher launcher;
    final View fromView;
    final AppsCustomizeTabHost toView;

    TransitionStepUpdateListener(Launcher launcher, View fromView, AppsCustomizeTabHost toView) {
        this.launcher = launcher;
        this.fromView = fromView;
        this.toView = toView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // A null animator fails fast with a RuntimeException.
        if (animation == null) {
            throw new RuntimeException("animation is null");
        }
        // Passed on unchanged, so progress rises with the animator, e.g. 0.3 stays 0.3.
        float progress = (Float) animation.getAnimatedValue();
        Launcher.dispatchOnLauncherTransitionStep(fromView, progress);
        Launcher.dispatchOnLauncherTransitionStep(toView, progress);
    }
}
