/*
 * Shows the character picked on the ruler as a bubble inside a DragLayer that fades out and
 * removes itself. show always calls cancel first, then adds the bubble, places it beside the given
 * point and starts its fade. Each animation's listener drops the hardware layer and removes its
 * view when the animation ends or is cancelled. Two text views with separate fades are built; show
 * places only mText1, while cancel stops and hides both.
 */
package com.nl.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.DragLayer;
import com.nl.launcher.LauncherAnimUtils;
import com.nl.launcher.setting.data.SettingData;

public final class RulerViewTextToast {

    private AnimatorSet mAnim1;
    private AnimatorSet mAnim2;
    private TextView mText1;
    private TextView mText2;
    private DragLayer mDragLayer;
    private int mTextBgSize;
    private Drawable mRecentDrawable;

    public RulerViewTextToast(Context context, DragLayer dragLayer) {
        mDragLayer = dragLayer;
        mText1 = new TextView(context);
        mText1.setTextSize(42f);
        // Side length of the bubble in pixels, used for both its width and height in show.
        mTextBgSize = (int) context.getResources().getDimension(R.dimen.container_fastscroll_popup_size);
        mText1.setTypeface(Typeface.DEFAULT_BOLD);
        // Black text when drawer pages show as cards, white otherwise.
        if(SettingData.getDrawerShowPagesAsCards(context))
        {
            mText1.setTextColor((context.getResources().getColor(android.R.color.black)));
        }
        else
        {
            mText1.setTextColor((context.getResources().getColor(android.R.color.white)));
        }
        mText1.setFocusable(false);
        mText1.setGravity(Gravity.CENTER);
        mText1.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.container_fastscroll_popup_bg));

        // Bubble fade: after a 200 ms delay, alpha goes from 1 to 0 over 500 ms; the hardware
        // layer is kept only for the fade and is dropped in the listener.
        mAnim1 = LauncherAnimUtils.createAnimatorSet();
        mText1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(mText1, "alpha", 1f, 0f);
        mAnim1.setStartDelay(200);
        oa1.setDuration(500);
        mAnim1.play(oa1);
        mAnim1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mText1.setLayerType(View.LAYER_TYPE_NONE, null);
                mDragLayer.removeView(mText1);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                mText1.setLayerType(View.LAYER_TYPE_NONE, null);
                mDragLayer.removeView(mText1);
            }
        });

        mText2 = new TextView(context);
        mText2.setTextSize(64f);
        mText2.setTypeface(Typeface.DEFAULT_BOLD);
        mText2.setTextColor(context.getResources().getColor(android.R.color.white));
        mText2.setFocusable(false);
        mText2.setGravity(Gravity.CENTER);

        mAnim2 = LauncherAnimUtils.createAnimatorSet();
        mText2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(mText2, "alpha", 1f, 0f);
        // This text fades after a 1000 ms delay over 1000 ms.
        mAnim2.setStartDelay(1000);
        oa2.setDuration(1000);
        mAnim2.play(oa2);
        mAnim2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mText2.setLayerType(View.LAYER_TYPE_NONE, null);
                mDragLayer.removeView(mText2);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                mText2.setLayerType(View.LAYER_TYPE_NONE, null);
                mDragLayer.removeView(mText2);
            }
        });
        
       mRecentDrawable = context.getResources().getDrawable(R.drawable.ic_menu_recent_history);
       // Tinted white with SRC_IN, so only the icon's shape keeps its pixels.
       mRecentDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Stops both fades and removes and hides both views, so show can add mText1 again; adding a
     * view that still has a parent throws IllegalStateException.
     */
    public final void cancel() {
        if (mAnim1 != null)
            mAnim1.cancel();
        mDragLayer.removeView(mText1);
        mText1.setAlpha(0);

        if (mAnim2 != null)
            mAnim2.cancel();
        mDragLayer.removeView(mText2);
        mText2.setAlpha(0);
    }

    public final void show(int[] position, String string) {
        cancel();
        // A null position leaves nothing shown after the cancel.
        if (position != null) {
            
            // "1" stands for the recent history entry, shown as an icon
            if (TextUtils.equals("1", string))
            {
                mText1.setText("");
                
                // Uses the height from the last layout: with h of 120 the icon bounds are (0, 30,
                // 60, 90), a square half the bubble's height.
                int h = mText1.getHeight();
                mRecentDrawable.setBounds(0, h / 4, h / 2, h / 4 * 3);
                mText1.setCompoundDrawables(null, mRecentDrawable, null, null);
            }
            else
            {
                mText1.setText(string);
                mText1.setCompoundDrawables(null, null, null, null);
            }
            
            mDragLayer.addView(mText1);
            DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
            lp.width = mTextBgSize;
            lp.height = mTextBgSize;
            // The bubble's right edge sits at the given x and it is centered on the given y:
            // position (720, 300) with a size of 120 gives x 600 and y 240.
            lp.x = position[0] - lp.width;
            lp.y = position[1] - lp.height / 2;
            lp.customPosition = true;
            mText1.setLayoutParams(lp);
            // Alpha is reset to 1 because cancel left it at 0.
            mText1.setAlpha(1f);
            mAnim1.start();
        }
    }
}
