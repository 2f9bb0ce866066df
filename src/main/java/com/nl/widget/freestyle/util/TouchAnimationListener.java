/*
 * Plays a press animation on an item's icon at touch down and a release animation at touch up,
 * with visible as a guard. Touch down animates only while visible is true, and then clears it.
 * Touch up posts a ResetTouchRunnable 100 ms later to set it back, so a second press inside that
 * window shows no down animation. style.context must be an Activity, because the reset is posted
 * on its window's decor view handler.
 */
package com.nl.widget.freestyle.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welrovan.nl.R;

final class TouchAnimationListener implements View.OnTouchListener {
    final FreeStyleDynamicStyle style;
    boolean visible;

    TouchAnimationListener(FreeStyleDynamicStyle style) {
        this.style = style;
        this.visible = true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        View icon = v.findViewById(R.id.icon);
        if (icon != null) {
            Animation animation;
            Runnable resetTouchRunnable;
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP; other actions, such as moves, are
            // ignored.
            if (event.getAction() == 0 && this.visible) {
                animation = AnimationUtils.loadAnimation(this.style.context, R.anim.menu_customize_icon_down);
                // setFillAfter keeps the icon in the animation's end state until the next
                // animation replaces it.
                animation.setFillAfter(true);
                icon.startAnimation(animation);
                this.visible = false;
            } else if (event.getAction() == 1) {
                animation = AnimationUtils.loadAnimation(this.style.context, R.anim.menu_customize_icon_up);
                animation.setFillAfter(true);
                resetTouchRunnable = new ResetTouchRunnable(this);
                icon.startAnimation(animation);
                ((Activity) this.style.context).getWindow().getDecorView().getHandler().removeCallbacks(resetTouchRunnable);
                ((Activity) this.style.context).getWindow().getDecorView().getHandler().postDelayed(resetTouchRunnable, 100);
            }
        }

        // Returning false leaves the event unconsumed, so the item's click listener still fires.
        return false;
    }
}
