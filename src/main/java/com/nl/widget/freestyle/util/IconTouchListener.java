/*
 * Gives app icons a press effect. On touch down the icon view plays a down animation that stays
 * applied, and on touch up it plays an up animation. The pressed flag blocks repeat down
 * animations until TouchResetRunnable sets it back, 100 ms after the up.
 */
package com.nl.widget.freestyle.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welrovan.nl.R;

final class IconTouchListener implements View.OnTouchListener {
    boolean pressed;
    final FreeStyleShapeWidget widget;

    IconTouchListener(FreeStyleShapeWidget shapewidget) {
        super();
        widget = shapewidget;
        pressed = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        TouchResetRunnable touchresetrunnable;
        Animation animation;
        View view1 = view.findViewById(R.id.icon);
        if (view1 == null)
            return false;
        // pressed set to true means ready to animate; it stays false from the down until the reset
        // runs.
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN && pressed) {
            animation = AnimationUtils.loadAnimation(widget.context,
                    R.anim.menu_customize_icon_down);
            animation.setFillAfter(true);
            view1.startAnimation(animation);
            pressed = false;
        } else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
            animation = AnimationUtils.loadAnimation(widget.context, R.anim.menu_customize_icon_up);
            animation.setFillAfter(true);
            touchresetrunnable = new TouchResetRunnable(this);
            view1.startAnimation(animation);
            ((Activity) widget.context).getWindow().getDecorView().getHandler()
                    .removeCallbacks(touchresetrunnable);
            ((Activity) widget.context).getWindow().getDecorView().getHandler()
                    .postDelayed(touchresetrunnable, 100L);
        }
        // The event is never consumed, so the view's click listener still fires.
        return false;
    }
}
