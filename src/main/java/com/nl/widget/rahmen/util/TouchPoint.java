package com.nl.widget.rahmen.util;

/**
 * One finger on MySurfaceView: where it is, where it was at the previous move, and whether it has
 * moved since it went down.
 */
public final class TouchPoint {
    public float x;
    public float y;
    public float prevX;
    public float prevY;
    public boolean moved;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
        this.prevX = x;
        this.prevY = y;
    }

    public static float distance(TouchPoint a, TouchPoint b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
