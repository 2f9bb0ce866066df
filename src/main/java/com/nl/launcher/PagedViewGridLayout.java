/*
 * A grid page of the edit panel that keeps its column count and, after every layout pass, runs a
 * listener the owner sets, so work that needs the final child sizes can start then. Clearing the
 * page removes the children, drops that listener and turns off any hardware layer, so a reused
 * page neither reruns old work nor keeps a layer.
 */
package com.nl.launcher;

import android.content.Context;
import android.widget.GridLayout;

/** A page of the edit panel laid out as a grid of widget or wallpaper previews. */
public class PagedViewGridLayout extends GridLayout implements Page {

    /**
     * The column count given at construction; it stays fixed for the life of the page.
     */
    private final int mCellCountX;
    private Runnable mOnLayoutListener;

    public PagedViewGridLayout(Context context, int cellCountX, int cellCountY) {
        super(context, null, 0);
        mCellCountX = cellCountX;
    }

    int getCellCountX() {
        return mCellCountX;
    }

    /** Runs once after each layout while set (the previews are made when the sizes are known). */
    public void setOnLayoutListener(Runnable r) {
        mOnLayoutListener = r;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mOnLayoutListener != null) {
            mOnLayoutListener.run();
        }
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public void removeAllViewsOnPage() {
        removeAllViews();
        mOnLayoutListener = null;
        setLayerType(LAYER_TYPE_NONE, null);
    }

    /** The edit panel turns its pages' drawing caches on while they scroll. */
    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        // Re-declaring the protected method lets other classes of this package call it.
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }
}
