/*
 * The contract for views that can receive a drop. DragObject carries the state of one drag to each
 * target it passes. A target is asked whether drops are enabled and accepted, and gets the enter,
 * over, exit, drop and fling-to-delete callbacks.
 */
package com.nl.launcher;

import android.graphics.PointF;
import android.graphics.Rect;

/** A view a dragged item can be dropped on. */
public interface DropTarget {

    /** The state of one drag, handed to each target it passes. */
    class DragObject {
        /**
         * -1 means the coordinate has not been set yet.
         */
        public int x = -1;
        public int y = -1;
        /** Where the touch is within the dragged image. */
        public int xOffset = -1;
        public int yOffset = -1;
        public boolean dragComplete = false;
        public DragView dragView = null;
        public Object dragInfo = null;
        public DragSource dragSource = null;
        public boolean cancelled = false;
        /** False when the drop target takes over the drag view's removal. */
        public boolean deferDragViewCleanupPostAnimation = true;

        public DragObject() {
        }
    }

    boolean isDropEnabled();

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    void onFlingToDelete(DragObject dragObject, PointF vec);

    boolean acceptDrop(DragObject dragObject);

    /** The target's bounds in the drag layer's coordinates. */
    void getHitRectRelativeToDragLayer(Rect outRect);
}
