/*
 * Drag detection for pages whose items use this class as their touch and long-click listener. A
 * touch reaches the page first through onInterceptTouchEvent, which on ACTION_DOWN clears state
 * and records the start point. The item's onTouch then records which item was touched. Moves are
 * tested against the slope threshold unless the page is scrolling or a drag has already started; a
 * page starting to move, or a detach, cancels everything.
 */
package com.nl.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pages whose items can be dragged off: the pages listen to their items' touches and long presses
 * and start a drag on a long press, or when a touch moves away at a steep enough angle.
 */
public abstract class PagedViewWithDraggableItems extends PagedView
        implements View.OnLongClickListener, View.OnTouchListener {

    private View mLastTouchedItem;
    private boolean mIsDragging;
    private boolean mIsDragEnabled;
    private float mDragSlopeThreshold;
    private float mDownX;
    private float mDownY;

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Starts a drag of the item; false while one is running already. */
    protected boolean beginDragging(View v) {
        // Only the first call of a drag returns true; later calls return false until
        // cancelDragging runs.
        boolean wasDragging = mIsDragging;
        mIsDragging = true;
        return !wasDragging;
    }

    protected void cancelDragging() {
        mIsDragging = false;
        mLastTouchedItem = null;
        mIsDragEnabled = false;
    }

    private void handleTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing mLastTouchedItem here does not lose it: the item's onTouch runs after
                // the page sees ACTION_DOWN and sets it again.
                cancelDragging();
                mIsDragEnabled = true;
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isPageMoving() && !mIsDragging && mIsDragEnabled) {
                    determineDraggingStart(ev);
                }
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mLastTouchedItem = v;
        mIsDragEnabled = true;
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press only drags while the pages rest and the drawer shows.
        if (!v.isInTouchMode() || mNextPage != INVALID_PAGE) {
            return false;
        }
        Context context = getContext();
        if (context instanceof Launcher && !((Launcher) context).isAllAppsVisible()) {
            return false;
        }
        return beginDragging(v);
    }

    /** A touch that moves off steeper than the slope threshold drags the item it started on. */
    protected void determineDraggingStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Example with a touch slop of 16 px and a threshold of 1: dx 10 and dy 30 pass the slop,
        // and 30 / 10 = 3 > 1 starts a drag; dx 30 and dy 10 give 0.33 and are left to the page
        // scroll.
        boolean moved = dy > touchSlop || dx > touchSlop;
        // The dx > 0 test guards the division, so a perfectly vertical move never starts a drag
        // here.
        if (moved && dx > 0 && dy / dx > mDragSlopeThreshold && mLastTouchedItem != null) {
            beginDragging(mLastTouchedItem);
        }
    }

    public void setDragSlopeThreshold(float dragSlopeThreshold) {
        mDragSlopeThreshold = dragSlopeThreshold;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelDragging();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPageBeginMoving() {
        super.onPageBeginMoving();
        // Once the pages scroll, no drag starts until the next ACTION_DOWN enables detection
        // again.
        cancelDragging();
    }
}
