package com.nl.launcher;

import android.animation.TimeInterpolator;

/** Decelerates along a logarithm of the given base: steep at first, flat at the end. */
public class LogDecelerateInterpolator implements TimeInterpolator {

    private final int mBase;
    private final float mLogScale;

    public LogDecelerateInterpolator(int base) {
        mBase = base;
        mLogScale = 1f / computeLog(1, mBase);
    }

    private static float computeLog(float t, int base) {
        return (float) -Math.pow(base, -t) + 1;
    }

    @Override
    public float getInterpolation(float t) {
        return computeLog(t, mBase) * mLogScale;
    }
}
