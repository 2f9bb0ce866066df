/*
 * Draws one small round marker per page and marks the active one, driven by PagedView through
 * setPageCount and setActivePage. Every setter ends in refresh(), which restyles all the markers
 * from the three fields. The active marker is fully opaque and the others are dimmed. Outside
 * TYPE_NORMAL, the active marker also carries its page number.
 */
package com.nl.launcher;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of markers, one per page of a {@link PagedView}, the current one opaque. In any type other
 * than {@link #TYPE_NORMAL} the current marker shows its page number.
 */
public class PageIndicator extends LinearLayout {

    public static final int TYPE_NORMAL = 0;

    private int mIndicatorType = TYPE_NORMAL;
    /**
     * Opaque white until setDrawerLightStyleColor changes it; refresh() applies it to every
     * marker.
     */
    private int mColor = 0xFFFFFFFF;
    private int mActivePage;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setmIndicatorType(int type) {
        mIndicatorType = type;
        refresh();
    }

    /** The markers' colour, for the drawer's light style. */
    public void setDrawerLightStyleColor(int color) {
        mColor = color;
        refresh();
    }

    /** Makes one marker per page. */
    void setPageCount(int count) {
        // An unchanged count keeps the existing markers, so calling this on every layout change
        // costs nothing.
        if (count == getChildCount()) {
            return;
        }
        removeAllViews();
        int size = dp(6);
        for (int i = 0; i < count; i++) {
            TextView marker = new TextView(getContext());
            marker.setGravity(Gravity.CENTER);
            marker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            LayoutParams lp = new LayoutParams(size, size);
            // Each marker is 6dp with 3dp on each side, so it takes 12dp of the row.
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(marker, lp);
        }
        // Keeps the active index in range after the row shrinks: with 3 markers and active page 5,
        // it becomes min(5, 2) = 2. With 0 markers it becomes 0 or less.
        mActivePage = Math.min(mActivePage, Math.max(0, count - 1));
        refresh();
    }

    /**
     * Not clamped, so a page outside 0..count-1 leaves every marker dimmed.
     */
    void setActivePage(int page) {
        mActivePage = page;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView marker = (TextView) getChildAt(i);
            // Each marker gets a new oval drawable in the current colour, so a colour change shows
            // on the next refresh.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(mColor);
            boolean active = i == mActivePage;
            marker.setBackground(dot);
            marker.setAlpha(active ? 1f : 0.4f);
            // Numbers are 1-based: page 0 shows "1".
            marker.setText(active && mIndicatorType != TYPE_NORMAL ? String.valueOf(i + 1) : "");
        }
    }

    /**
     * Converts dp to pixels and truncates: 6dp at density 2.0 gives 12px.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                getResources().getDisplayMetrics());
    }
}
