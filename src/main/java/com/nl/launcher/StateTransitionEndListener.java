/*
 * End listener for a transition back to the workspace. It hides the view being left, then reports
 * the transition end to both views. It then runs the optional completion runnable, closes any open
 * folder when the target state is NORMAL, and refreshes the apps view's page scroll.
 */
package com.nl.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class StateTransitionEndListener extends AnimatorListenerAdapter {
    final Launcher launcher;
    final View fromView;
    final boolean animated;
    final View toView;
    final Runnable onCompleteRunnable;
    final Workspace.State toState;

    StateTransitionEndListener(Launcher launcher, View fromView, boolean animated, View toView, Runnable onCompleteRunnable, Workspace.State toState) {
        this.launcher = launcher;
        this.fromView = fromView;
        this.animated = animated;
        this.toView = toView;
        this.onCompleteRunnable = onCompleteRunnable;
        this.toState = toState;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Hidden before the end callbacks so listeners see the outgoing view already gone.
        fromView.setVisibility(View.GONE);
        // true marks this as a move to the workspace, unlike the all-apps listeners, which pass
        // false.
        launcher.dispatchOnLauncherTransitionEnd(fromView, animated, true);
        launcher.dispatchOnLauncherTransitionEnd(toView, animated, true);
        if (onCompleteRunnable != null) {
            onCompleteRunnable.run();
        }

        // Folders are closed only on a return to the NORMAL workspace state; other target states
        // keep them open.
        if (toState == Workspace.State.NORMAL) {
            launcher.closeFolder();
        }
        launcher.mAppsCustomizeContent.updateCurrentPageScroll();
        AppsCustomizePagedView appsCustomizeContent = launcher.mAppsCustomizeContent;
    }
}
