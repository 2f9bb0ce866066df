/*
 * A linear layout that watches its own touch stream and passes mostly horizontal drags to a
 * FlingGesture, while every event still reaches its children. A down event always starts a new
 * gesture in the detector; the first clearly horizontal move commits the gesture to forwarding,
 * and a clearly diagonal move stops any forwarding for that gesture. When the detector reports a
 * fling of type 1, the view broadcasts a request to hide the overlay.
 */
package com.nl.sidebar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.nl.launcher.gesture.FlingGesture;

public class SampleListView extends LinearLayout implements FlingGesture.FlingListener {

    private float downX;
    private float downY;
    private boolean enabled = false;
    private boolean diagonalMove;
    private boolean forwarded;
    /**
     * -1 means the slop is not loaded yet; it is read once, on the first down event, when a
     * context is sure to be ready.
     */
    private int touchSlop = -1;
    private FlingGesture flingGesture;

    public SampleListView(Context context) {
        this(context, null);
    }

    public SampleListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SampleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        flingGesture = new FlingGesture(context, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (touchSlop == -1)
                    touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
                downX = ev.getX();
                downY = ev.getY();
                // always add to start
                flingGesture.ForwardTouchEventAdd(ev);
                // Per-gesture flags are cleared at each down so one gesture's decision never leaks
                // into the next.
                forwarded = diagonalMove = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up or cancel goes to the detector only for gestures that were forwarded, which
                // lets it finish the fling.
                if (forwarded)
                    flingGesture.ForwardTouchEvent(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // if we have no potential diagonal move start forwarding to global gestureview
                if (!diagonalMove && !forwarded) {
                    // decide if it is a diagonal
                    final int xDiff = (int) Math.abs(ev.getX() - downX);
                    final int yDiff = (int) Math.abs(ev.getY() - downY);

                    // Only 40% of the paging slop is required: with a slop of 32 px the threshold
                    // is round(12.8) = 13, so xDiff 20 and yDiff 5 forwards the gesture, while 20
                    // and 15 marks it diagonal.
                    final int touchSlop = Math.round(0.4f * this.touchSlop);
                    boolean xMoved = xDiff > touchSlop;
                    boolean yMoved = yDiff > touchSlop;

                    // x moved and y not moved - forward
                    if (!yMoved && xMoved) {
                        flingGesture.ForwardTouchEventAdd(ev);
                        forwarded = true;
                    } else if (yMoved && xMoved) {
                        // possible diagonal
                        diagonalMove = true;
                    }
                }
                break;
        }
        // Children receive every event whether or not it was forwarded, and their result is
        // returned unchanged.
        final boolean superResult = super.dispatchTouchEvent(ev);
        return superResult;
    }

    @Override
    public final void OnFling(int type) {
        if (type == 1) {
            Intent intent = new Intent("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY");
            getContext().sendBroadcast(intent);
        }
    }
}
