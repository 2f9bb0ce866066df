/*
 * Listener for the show-all-apps animation. At start it resets the apps view's translation, makes
 * it visible and raises it above its siblings, and it records the start time. At end it reports
 * the transition end to both views as a move away from the workspace, hides the search bar and
 * clears the preview state.
 */
package com.nl.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;

final class ShowAllAppsAnimatorListener extends AnimatorListenerAdapter {

    final Launcher launcher;
    final AppsCustomizeTabHost toView;
    final View fromView;
    final boolean animated;

    ShowAllAppsAnimatorListener(Launcher launcher, AppsCustomizeTabHost toView, View fromView, boolean animated) {
        this.launcher = launcher;
        this.toView = toView;
        this.fromView = fromView;
        this.animated = animated;
    }

    /**
     * Wall-clock time from onAnimationStart; the end callback subtracts it to get the elapsed
     * time.
     */
    long startTime;
    @Override
    public final void onAnimationStart(Animator anim) {
        startTime = System.currentTimeMillis();
        int sdkInt = Build.VERSION.SDK_INT;
        // Clears any leftover offset so the apps view animates from its laid-out position.
        toView.setTranslationX(0f);
        toView.setTranslationY(0f);
        toView.setVisibility(View.VISIBLE);
        // bringToFront puts the apps view last in its parent's drawing order, so it draws over the
        // view it replaces.
        toView.bringToFront();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // false tells listeners the transition goes away from the workspace; animated comes from
        // the constructor.
        boolean toWorkspace = false;

        launcher.dispatchOnLauncherTransitionEnd(fromView, animated, toWorkspace);
        launcher.dispatchOnLauncherTransitionEnd(toView, animated, toWorkspace);
        if (launcher.mSearchDropTargetBar != null) {
            launcher.mSearchDropTargetBar.hideSearchBar();
        }
        launcher.clearPreviewVisible();
        new StringBuilder("show allapps anim cost ").append(System.currentTimeMillis() - startTime);
    }
}
