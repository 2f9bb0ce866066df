/*
 * End-of-animation cleanup for the reveal transition into the apps view. It reports the transition
 * end to both views, then sets the tab background alpha. Next it reads the drawer background
 * style: when that style is "Blur wallpaper", the reveal view stays visible (only when
 * Launcher.isCircle) and page backgrounds are hidden. Otherwise the reveal view is hidden and page
 * backgrounds are shown. Last, it drops the layers used while animating, hides the search bar and
 * clears the preview state.
 */
package com.nl.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nl.launcher.setting.data.SettingData;
import com.reveal.widget.RevealBackgroundView;

final class RevealAnimationEndListener extends AnimatorListenerAdapter {
    final Launcher launcher;
    final View fromView;
    final AppsCustomizeTabHost toView;
    final Drawable tabContainerBg;
    final RevealBackgroundView revealView;
    final View page;
    final View content;
    final AppsCustomizePagedView pagedViewContent;

    RevealAnimationEndListener(Launcher launcher, View fromView, AppsCustomizeTabHost toView, Drawable tabContainerBg, RevealBackgroundView revealView, View page, View content, AppsCustomizePagedView pagedViewContent) {
        this.launcher = launcher;
        this.fromView = fromView;
        this.toView = toView;
        this.tabContainerBg = tabContainerBg;
        this.revealView = revealView;
        this.page = page;
        this.content = content;
        this.pagedViewContent = pagedViewContent;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        boolean animated = true;
        boolean toWorkspace = false;
        // animated is always true here and toWorkspace false, since this listener only ends the
        // move into the apps view.
        launcher.dispatchOnLauncherTransitionEnd(fromView, animated, toWorkspace);
        launcher.dispatchOnLauncherTransitionEnd(toView, animated, toWorkspace);

        // The tab container may have no background, so the alpha is set only when one exists.
        if (tabContainerBg != null) {
            if(TextUtils.equals("com.welrovan.gsl", "com.welrovan.nl")){
                tabContainerBg.setAlpha(0);
            } else {
                tabContainerBg.setAlpha(255);
            }
        }

        // Read once and used twice, for the reveal view and for the page backgrounds, so both
        // follow the same setting.
        boolean blur = SettingData.getDrawerBgColorStyle(launcher).equals("Blur wallpaper");

        // Reveal view visibility changes only in circle mode; otherwise it is left as the
        // animation ended it.
        if (Launcher.isCircle) {
            if (blur){
                revealView.setVisibility(View.VISIBLE);
            }else{
                revealView.setVisibility(View.INVISIBLE);
            }
        }

        // LAYER_TYPE_NONE releases any layer kept for the animation; page and content may be null,
        // so they are checked first.
        revealView.setLayerType(View.LAYER_TYPE_NONE, null);
        if(page != null) {
            page.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        if(content != null) {
            content.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        if (content != null) {
            content.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // With a blurred background the page backgrounds are hidden so the blur shows through; any
        // other style shows them.
        if (blur){
            boolean revealVisible = false;
            pagedViewContent.setPageBackgroundsVisible(revealVisible);
        }else{
            boolean showBackGround = true;
            pagedViewContent.setPageBackgroundsVisible(showBackGround);
        }

        // Hide the search bar
        if (launcher.mSearchDropTargetBar != null) {
            launcher.mSearchDropTargetBar.hideSearchBar();
        }

        launcher.clearPreviewVisible();
    }
}
