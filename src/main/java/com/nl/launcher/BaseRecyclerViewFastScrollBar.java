/*
 * Draws a small translucent thumb at a RecyclerView's right edge and hit-tests touches near it.
 * updateThumb maps the scroll offset, range and extent to a vertical thumb position and
 * invalidates the view. draw paints the thumb from that stored position. isNearPoint tests a touch
 * against the thumb's rectangle, enlarged by a touch margin.
 */
package com.nl.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

/**
 * The fast-scroll thumb at the right edge of a recycler grid: it follows the scroll, and a touch
 * near it lets the drawer scroll the grid instead of paging.
 */
public class BaseRecyclerViewFastScrollBar {

    /** Where the thumb's top-left corner is, in the recycler's coordinates. */
    public final Point mThumbOffset = new Point(-1, -1);
    private final RecyclerView mRv;
    private final Paint mThumbPaint = new Paint();
    private final int mThumbWidth;
    private final int mThumbHeight;
    private final int mTouchInset;
    private final Rect mTmpRect = new Rect();

    /**
     * Sizes are density-scaled. At density 2 the thumb is 8 by 96 pixels, and the touch inset is
     * -48, which enlarges the hit area by 48 pixels on each side.
     */
    public BaseRecyclerViewFastScrollBar(RecyclerView rv) {
        mRv = rv;
        float density = rv.getResources().getDisplayMetrics().density;
        mThumbWidth = (int) (4 * density);
        mThumbHeight = (int) (48 * density);
        mTouchInset = (int) (-24 * density);
        // 0x99 alpha makes the white thumb partly transparent.
        mThumbPaint.setColor(0x99FFFFFF);
        mThumbPaint.setAntiAlias(true);
    }

    /** Puts the thumb where the scroll is. */
    public void updateThumb(int offset, int range, int extent) {
        int height = mRv.getHeight();
        int available = Math.max(0, height - mThumbHeight);
        int scrollable = range - extent;
        // The long cast keeps available * offset from overflowing int on long lists. With nothing
        // to scroll, the thumb stays at the top.
        int y = scrollable > 0 ? (int) ((long) available * offset / scrollable) : 0;
        mThumbOffset.set(mRv.getWidth() - mThumbWidth, y);
        mRv.invalidate();
    }

    public void draw(Canvas canvas) {
        // The x stays -1 until updateThumb has run, so the first draw parks the thumb at the top
        // right.
        if (mThumbOffset.x < 0) {
            mThumbOffset.set(mRv.getWidth() - mThumbWidth, 0);
        }
        canvas.drawRect(mThumbOffset.x, mThumbOffset.y, mThumbOffset.x + mThumbWidth,
                mThumbOffset.y + mThumbHeight, mThumbPaint);
    }

    /** Whether the point (in the recycler's coordinates) is on or near the thumb. */
    public boolean isNearPoint(int x, int y) {
        mTmpRect.set(mThumbOffset.x, mThumbOffset.y, mThumbOffset.x + mThumbWidth,
                mThumbOffset.y + mThumbHeight);
        // A negative inset grows the rectangle, so touches up to 24dp beside the thumb still count
        // as near it.
        mTmpRect.inset(mTouchInset, mTouchInset);
        return mTmpRect.contains(x, y);
    }
}
