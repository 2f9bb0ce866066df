/*
 * Runs a listener once, at a deadline measured on the uptime clock, through one Handler post at a
 * time. setAlarm records the deadline and posts only when no post is outstanding. run either posts
 * again for the time still left or clears the pending flag and fires. cancelAlarm only zeroes the
 * deadline, so a post already queued still runs but does nothing.
 */
package com.nl.launcher;

import android.os.Handler;
import android.os.SystemClock;

/**
 * A one-shot timer on the main thread: setAlarm(ms) calls the listener once after that time,
 * unless it is cancelled or set again first.
 */
public class Alarm implements Runnable {
    private long mAlarmTriggerTime;
    private boolean mWaitingForCallback;
    private Handler mHandler;
    private OnAlarmListener mAlarmListener;
    private boolean mAlarmPending = false;

    public Alarm() {
        mHandler = new Handler();
    }

    public void setOnAlarmListener(OnAlarmListener alarmListener) {
        mAlarmListener = alarmListener;
    }

    /** Sets the alarm to go off in millisecondsInFuture ms, replacing the time set before. */
    public void setAlarm(long millisecondsInFuture) {
        long currentTime = SystemClock.uptimeMillis();
        mAlarmPending = true;
        mAlarmTriggerTime = currentTime + millisecondsInFuture;
        // A later deadline needs no new post. For example, a 500 ms alarm set at uptime 1000 is
        // due at 1500; setting 800 ms at 1200 moves it to 2000, and the run at 1500 posts again
        // for the remaining 500.
        if (!mWaitingForCallback) {
            mHandler.postDelayed(this, mAlarmTriggerTime - currentTime);
            mWaitingForCallback = true;
        }
    }

    public void cancelAlarm() {
        mAlarmTriggerTime = 0;
        mAlarmPending = false;
    }

    // this is called when our timer runs out
    public void run() {
        mWaitingForCallback = false;
        // A zero deadline is how cancelAlarm marks the alarm as off, so a callback that arrives
        // after a cancel is ignored.
        if (mAlarmTriggerTime != 0) {
            long currentTime = SystemClock.uptimeMillis();
            if (mAlarmTriggerTime > currentTime) {
                // We still need to wait some time to trigger the alarm
                mHandler.postDelayed(this, Math.max(0, mAlarmTriggerTime - currentTime));
                mWaitingForCallback = true;
            } else {
                // The flag is cleared before the listener runs, so a listener that calls setAlarm
                // leaves it pending again.
                mAlarmPending = false;
                if (mAlarmListener != null) {
                    mAlarmListener.onAlarm();
                }
            }
        }
    }

    public boolean alarmPending() {
        return mAlarmPending;
    }
}
