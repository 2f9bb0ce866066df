/*
 * Reserves one pixel below every row and paints it in the given colour, so each row gets a thin
 * line along its bottom edge.
 */
package com.calvetec.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A one-pixel divider of the given colour under each row. */
public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public SpaceItemDecoration(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This one-pixel bottom offset creates the gap that onDraw fills.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Drawn beneath the rows, starting at each child's bottom edge, one pixel tall and as
            // wide as the child.
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
