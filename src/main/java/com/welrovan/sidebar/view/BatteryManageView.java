/*
 * A vertical pair of a percentage text and a horizontal bar, both built in code. refresh reads the
 * battery level into the level field. startAnimation refreshes, then replays the bar from 0 to
 * that level over 600 ms. stopAnimation cancels a running replay and snaps the bar to the stored
 * level.
 */
package com.welrovan.sidebar.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovan.sidebar.BaseContainer;

/** The battery card's content: the battery level as a bar and a percentage; the bar fills up when shown. */
public class BatteryManageView extends BaseContainer {
    private TextView levelText;
    private ProgressBar levelBar;
    private ValueAnimator animator;
    private int level;

    public BatteryManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        levelText = new TextView(context);
        levelText.setGravity(Gravity.CENTER);
        levelBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        levelBar.setMax(100);
        addView(levelText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(levelBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Reads the level from the sticky battery broadcast (none: an empty text). */
    @Override
    public void refresh() {
        super.refresh();
        // Registering a null receiver only returns the last sticky battery broadcast. Nothing
        // stays registered, so no unregister is needed.
        Intent battery = getContext().getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        level = -1;
        if (battery != null) {
            int raw = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (raw >= 0 && scale > 0) {
                // Scaled to a percentage with integer division; for example, raw 45 of scale 50
                // gives 90, and raw 1 of 3 gives 33.
                level = raw * 100 / scale;
            }
        }
        levelText.setText(level < 0 ? "" : level + "%");
        // An unknown level of -1 shows as an empty bar.
        levelBar.setProgress(Math.max(level, 0));
    }

    @Override
    public void startAnimation() {
        refresh();
        // Cancels a replay still running from an earlier call, so two animators never fight over
        // the bar.
        stopAnimation();
        animator = ValueAnimator.ofInt(0, Math.max(level, 0));
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                levelBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            levelBar.setProgress(Math.max(level, 0));
        }
    }
}
