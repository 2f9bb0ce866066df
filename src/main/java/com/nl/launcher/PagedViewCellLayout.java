/*
 * Exists only to be measured: it reports the sizes it is offered in any mode. It never positions
 * children, and it implements Page by counting and clearing its own children.
 */
package com.nl.launcher;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A page measured only to learn the room a widget page has: its padding and size are set, then it
 * is measured, and the panel reads the content size from it.
 */
public class PagedViewCellLayout extends ViewGroup implements Page {

    public PagedViewCellLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever the mode, so the content size read back is exactly
        // what the panel passed in.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public void removeAllViewsOnPage() {
        removeAllViews();
    }
}
