/*
 * Turns forwarded touch events into a left or right fling callback. A VelocityTracker is made
 * lazily and cleared on each ACTION_DOWN. It collects every event passed in, and it is measured
 * and released when the caller marks the last event. The listener hears only of an ACTION_UP whose
 * horizontal speed reaches the system minimum and beats the vertical speed.
 */
package com.nl.launcher.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects a sideways fling from touch events forwarded by a view: ForwardTouchEventAdd collects
 * them, ForwardTouchEvent with end=true ends the gesture and reports a fling to the listener
 * (type 1 leftwards, 2 rightwards) when it was fast enough and mostly horizontal.
 */
public final class FlingGesture {
    public interface FlingListener {
        void OnFling(int type);
    }

    public static final int FLING_LEFT = 1;
    public static final int FLING_RIGHT = 2;

    private final FlingListener listener;
    private final int minVelocity;
    private final int maxVelocity;
    private VelocityTracker tracker;

    public FlingGesture(Context context, FlingListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void ForwardTouchEventAdd(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && tracker != null) {
            tracker.clear();
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
    }

    public void ForwardTouchEvent(MotionEvent event, boolean end) {
        ForwardTouchEventAdd(event);
        if (!end) {
            return;
        }
        // Speeds are in pixels per second and capped at the system maximum; e.g. vx=-1500 and
        // vy=300 give FLING_LEFT when the minimum is below 1500.
        tracker.computeCurrentVelocity(1000, maxVelocity);
        float vx = tracker.getXVelocity();
        float vy = tracker.getYVelocity();
        tracker.recycle();
        tracker = null;
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(vx) >= minVelocity && Math.abs(vx) > Math.abs(vy)) {
            listener.OnFling(vx > 0 ? FLING_RIGHT : FLING_LEFT);
        }
    }
}
