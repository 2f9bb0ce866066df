/*
 * Pages left or right, and reports a drag entering or leaving the edge scroll area.
 */
package com.nl.launcher;

/** Scrolls its pages while a drag rests at the edge of the screen. */
public interface DragScroller {
    void scrollLeft();

    void scrollRight();

    boolean onEnterScrollArea(int x, int y, int direction);

    boolean onExitScrollArea();
}
