/*
 * Animation update listener that turns a rising animator value into a falling progress and passes
 * the same step to both views of a launcher transition. It pairs with
 * TransitionStepUpdateListener, which passes the value unchanged.
 */
package com.nl.launcher;

import android.animation.ValueAnimator;
import android.view.View;

final class HideTransitionUpdateListener implements ValueAnimator.AnimatorUpdateListener{
    final Launcher launcher;
    final View fromView;
    final View toView;

    HideTransitionUpdateListener(Launcher launcher, View fromView, View toView) {
        this.launcher = launcher;
        this.fromView = fromView;
        this.toView = toView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Inverts the animator value, e.g. 0.3 becomes 0.7, so progress runs from 1 down to 0 as
        // the animation plays.
        final float progress = 1f - (Float) animation
                .getAnimatedValue();
        Launcher.dispatchOnLauncherTransitionStep(fromView, progress);
        Launcher.dispatchOnLauncherTransitionStep(toView, progress);
    }
}
