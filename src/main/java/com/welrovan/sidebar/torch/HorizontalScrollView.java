/*
 * Builds its own strip of ten white digit cells, each 48dp wide, and reports the digit whose cell
 * is nearest the left edge. A user scroll updates the level in onScrollChanged, which calls the
 * listener only when the rounded level differs from the stored one. setFrequency stores the level
 * before it scrolls, so its own scroll causes no callback.
 */
package com.welrovan.sidebar.torch;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The torch's blink frequency slider: a strip of the levels 0 to 9 scrolled sideways; the level
 * at the left edge of the view is the frequency.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {
    public interface FrequencyListener {
        void onFrequencyChanged(int frequency);
    }

    private static final int LEVELS = 10;
    private final int step;
    private FrequencyListener listener;
    private int frequency;

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Cell width in pixels; for example, 48dp at density 3 gives 144.
        step = Math.round(48 * context.getResources().getDisplayMetrics().density);
        LinearLayout strip = new LinearLayout(context);
        for (int i = 0; i < LEVELS; i++) {
            TextView level = new TextView(context);
            level.setText(String.valueOf(i));
            level.setTextColor(Color.WHITE);
            level.setGravity(Gravity.CENTER);
            strip.addView(level, new LinearLayout.LayoutParams(step, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setFrequencyListener(FrequencyListener listener) {
        this.listener = listener;
    }

    /** Scrolls the strip to the level, once it is laid out, without telling the listener. */
    public void setFrequency(int frequency) {
        this.frequency = Math.max(0, Math.min(LEVELS - 1, frequency));
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll runs after layout, because a scroll on an unmeasured view
                // is clamped to 0. It reads the field, so the latest of several quick calls wins.
                scrollTo(HorizontalScrollView.this.frequency * step, 0);
            }
        });
    }

    /** Pads the strip's end by the view's width less one level, so the top level, too, reaches the left edge. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The padding is set before super measures, so it is counted. With view width W the strip
        // is 10·step + W − step wide, so the furthest scroll is 9·step and level 9 can reach the
        // left edge.
        getChildAt(0).setPadding(0, 0, Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - step), 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Picks the nearest cell by rounding, clamped to 0..9. For example, with step 144, l = 200
        // gives 1.39, so level 1, while l = 220 gives 1.53, so level 2.
        int level = Math.max(0, Math.min(LEVELS - 1, Math.round(l / (float) step)));
        if (level != frequency) {
            frequency = level;
            if (listener != null) {
                listener.onFrequencyChanged(level);
            }
        }
    }
}
