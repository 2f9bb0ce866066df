package com.nl.switchwidget.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView around the switch grid. It starts with its touch blocked, so a drag on the grid is not
 * taken for a scroll; unblockTouch lets it scroll.
 */
public class MyScrollView extends ScrollView {
    private boolean touchBlocked = true;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void unblockTouch() {
        touchBlocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !touchBlocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !touchBlocked && super.onTouchEvent(ev);
    }
}
