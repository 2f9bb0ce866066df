/*
 * Animator listener that cleans up a view's rendering state when its animation stops. Both cancel
 * and end drop the view's layer type back to none. Only cancel also resets the rotation.
 */
package com.nl.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;

final class DesktopAnimationListener extends AnimatorListenerAdapter {
    final Launcher launcher;
    final View view;

    int animCount = 0;

    DesktopAnimationListener(Launcher launcher, View view) {
        this.launcher = launcher;
        this.view = view;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        // The layer reset is applied only above API level 16.
        if (Build.VERSION.SDK_INT > 16) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Rotation goes back to 0 only on cancel, so a cancelled animation does not leave the view
        // tilted; a normal end keeps whatever rotation the animation reached.
        view.setRotation(0);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (Build.VERSION.SDK_INT > 16) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
