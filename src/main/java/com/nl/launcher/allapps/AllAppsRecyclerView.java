/*
 * A RecyclerView that keeps a fast-scroll bar in step with its scroll and draws it over its items.
 * Each scroll updates the thumb from the vertical offset, range and extent.
 */
package com.nl.launcher.allapps;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import com.nl.launcher.BaseRecyclerViewFastScrollBar;

/** The recycler grid of the "N" vertical drawer, with a fast-scroll thumb at its edge. */
public class AllAppsRecyclerView extends RecyclerView {

    private final BaseRecyclerViewFastScrollBar mScrollbar;

    public AllAppsRecyclerView(Context context) {
        super(context);
        mScrollbar = new BaseRecyclerViewFastScrollBar(this);
        // Makes sure the view takes part in drawing so the scroll bar is painted.
        setWillNotDraw(false);
    }

    public BaseRecyclerViewFastScrollBar getmScrollbar() {
        return mScrollbar;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrollbar.updateThumb(computeVerticalScrollOffset(), computeVerticalScrollRange(),
                computeVerticalScrollExtent());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the thumb lies on top of the items.
        super.dispatchDraw(canvas);
        mScrollbar.draw(canvas);
    }
}
