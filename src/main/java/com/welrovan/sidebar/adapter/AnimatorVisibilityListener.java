/*
 * Keeps the sidebar's loading icon visible only while its animation runs. SidebarAdapter attaches
 * this listener to the endless rotation animator it builds for the loading row, so starting that
 * animator shows the icon and ending or cancelling it hides the icon again.
 */
package com.welrovan.sidebar.adapter;

import android.animation.Animator;

import com.welrovan.sidebar.holder.IconHolder;

/**
 * Animator visibility listener for loading icon
 */
final class AnimatorVisibilityListener implements Animator.AnimatorListener {
    final SidebarAdapter adapter;
    final IconHolder iconHolder;

    AnimatorVisibilityListener(SidebarAdapter adapter, IconHolder iconHolder) {
        this.adapter = adapter;
        this.iconHolder = iconHolder;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        iconHolder.icon.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        iconHolder.icon.setVisibility(android.view.View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        iconHolder.icon.setVisibility(android.view.View.GONE);
    }
}
