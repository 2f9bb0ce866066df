/*
 * ListView that draws an extra header view over its rows, filled for the first visible row's
 * section. The header is never added as a child, so this class measures, lays it out and draws it
 * itself. On each layout and draw it asks the PinnedHeaderAdapter to refill it and works out how
 * far the next section pushes it up.
 */
package com.nl.launcher.list;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the title of the section at its top pinned over the rows, pushed up by the
 * next section's first row.
 */
public class PinnedHeaderListView extends ListView {

    /** The adapter tells the list which section a row is in and fills the pinned header. */
    public interface PinnedHeaderAdapter {
        /** Whether the row starts a section. */
        boolean isSectionStart(int position);

        /** Shows the title of the row's section on the header. */
        void configurePinnedHeader(View header, int position);
    }

    private View mHeaderView;
    private boolean mHeaderVisible;
    private boolean mTransparencyChanges;
    /**
     * Zero or negative: how many pixels the header is drawn above its place.
     */
    private int mHeaderOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /** The header fades as the next section pushes it out. */
    public void setEnableHeaderTransparencyChanges() {
        mTransparencyChanges = true;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Needed because the header is not a child, so the list's own measuring never reaches
            // it.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Set at the top inside the left padding; the push upward is applied only when
            // drawing.
            mHeaderView.layout(getPaddingLeft(), 0, getPaddingLeft() + mHeaderView.getMeasuredWidth(),
                    mHeaderView.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    private void configureHeaderView(int position) {
        ListAdapter adapter = getAdapter();
        if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter)
                || position < 0 || position >= adapter.getCount()) {
            mHeaderVisible = false;
            return;
        }
        PinnedHeaderAdapter headerAdapter = (PinnedHeaderAdapter) adapter;
        headerAdapter.configurePinnedHeader(mHeaderView, position);
        mHeaderOffset = 0;
        View next = getChildAt(1);
        // Child 1 is the row under the top one, and only when it opens a new section can it push
        // the header.
        if (next != null && headerAdapter.isSectionStart(position + 1)) {
            int bottom = next.getTop();
            int headerHeight = mHeaderView.getHeight();
            if (bottom < headerHeight) {
                // For example, a 60px header with that row's top at 40px gives -20, so the header
                // slides up 20px.
                mHeaderOffset = bottom - headerHeight;
            }
        }
        if (mTransparencyChanges && mHeaderView.getHeight() > 0) {
            // Fades with the push: -20 on a 60px header gives alpha 1 - 20/60, about 0.67. A
            // header with no height yet is skipped, which avoids dividing by zero.
            mHeaderView.setAlpha(1f + mHeaderOffset / (float) mHeaderView.getHeight());
        }
        mHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows first, then the header on top; refilling it on every frame keeps it in step with
        // scrolling.
        super.dispatchDraw(canvas);
        configureHeaderView(getFirstVisiblePosition());
        if (mHeaderVisible && mHeaderView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), mHeaderOffset);
            drawChild(canvas, mHeaderView, getDrawingTime());
            canvas.restore();
        }
    }
}
