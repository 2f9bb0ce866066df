/*
 * Deferred start of the show-all-apps animation. It runs only if the AnimatorSet it was built for
 * is still the launcher's current state animation. It then sets the zoom pivots, reports the
 * transition start to both views, and starts the animation after the apps view's next draw.
 */
package com.nl.launcher;

import android.animation.AnimatorSet;
import android.view.View;

final class ShowAllAppsStartRunnable implements Runnable{
    final Launcher launcher;
    final AnimatorSet stateAnimation;
    final AppsCustomizeTabHost toView;
    final float scale;
    final View fromView;
    final boolean animated;

    ShowAllAppsStartRunnable(Launcher launcher, AnimatorSet stateAnimation, AppsCustomizeTabHost toView, float scale, View fromView, boolean animated) {
        this.launcher = launcher;
        this.stateAnimation = stateAnimation;
        this.toView = toView;
        this.scale = scale;
        this.fromView = fromView;
        this.animated = animated;
    }

    @Override
    public final void run() {
        // A newer transition may have replaced mStateAnimation since this runnable was made; if
        // so, it must not start or dispatch anything.
        if (launcher.mStateAnimation != stateAnimation) {
            return;
        }
        Launcher.setPivotsForZoom(toView);
        launcher.dispatchOnLauncherTransitionStart(fromView, animated);
        launcher.dispatchOnLauncherTransitionStart(toView, animated);
        // Starts after the next draw, so the pivots and start callbacks above take effect before
        // the first animated frame.
        LauncherAnimUtils.startAnimationAfterNextDraw(launcher.mStateAnimation, toView);
    }
}
