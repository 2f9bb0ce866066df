/*
 * Drives one drag at a time, whose state lives in mDragObject and mDragging. DragLayer feeds it
 * touches: onInterceptTouchEvent records each down point, which startDrag later takes as the
 * finger position, and claims the stream once a drag runs. onTouchEvent then moves the image and
 * tracks enter, over and exit on the drop targets. On release it calls drop and then endDrag.
 * Listeners hear of every start and end. When the drag rests near a side edge, a delayed
 * ScrollRunnable on mHandler asks the DragScroller to turn the page.
 */
package com.nl.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag: it shows the image of the dragged item on the drag layer, moves it with the finger,
 * tells the drop targets under it, scrolls the pages when it rests at a screen edge, and on release
 * drops the item on the target that accepts it and tells the source.
 */
public class DragController {

    public static final int DRAG_ACTION_MOVE = 0;
    public static final int DRAG_ACTION_COPY = 1;

    /**
     * Milliseconds the drag must stay in an edge zone before the page scrolls.
     */
    private static final int SCROLL_DELAY = 500;
    private static final int SCROLL_OUTSIDE_ZONE = 0;
    private static final int SCROLL_WAITING_IN_ZONE = 1;
    static final int SCROLL_LEFT = 0;
    static final int SCROLL_RIGHT = 1;

    /** Told when a drag starts and ends. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info);

        void onDragEnd();
    }

    private final Context mContext;
    private final Handler mHandler = new Handler();
    /**
     * 20 dp in px: 60 px at density 3.
     */
    private final int mScrollZone;
    private DragLayer mDragLayer;
    private DragScroller mDragScroller;
    private View mMoveTarget;
    private boolean mDragging;
    private DropTarget.DragObject mDragObject;
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private DropTarget mLastDropTarget;
    private int mScrollState = SCROLL_OUTSIDE_ZONE;
    private final ScrollRunnable mScrollRunnable = new ScrollRunnable();
    private int mMotionDownX;
    private int mMotionDownY;
    /**
     * Scratch objects reused by every call, so their contents are only valid until the next use.
     */
    private final int[] mCoordinatesTemp = new int[2];
    private final Rect mRectTemp = new Rect();

    public DragController(Context context) {
        mContext = context;
        mScrollZone = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    void setDragLayer(DragLayer dragLayer) {
        mDragLayer = dragLayer;
    }

    public void setDragScoller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    public boolean isDragging() {
        return mDragging;
    }

    public void addDragListener(DragListener l) {
        mListeners.add(l);
    }

    public void removeDragListener(DragListener l) {
        mListeners.remove(l);
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    /** The view that gets the unhandled moves while dragging with keys. */
    public void setMoveTarget(View view) {
        mMoveTarget = view;
    }

    public void removeMoveTarget() {
        mMoveTarget = null;
    }

    /** Starts a drag of the view, pictured by the bitmap. */
    public void startDrag(View v, Bitmap bmp, DragSource source, Object dragInfo, int dragAction,
            Point extraPadding, float initialDragViewScale) {
        // loc gets the view's top-left in the drag layer. Padding moves it to where the bitmap's
        // content starts, and half the size growth from the scale is added: 100 px wide at scale
        // 1.2 adds 10 px.
        int[] loc = mCoordinatesTemp;
        mDragLayer.getLocationInDragLayer(v, loc);
        int viewExtraPaddingLeft = extraPadding != null ? extraPadding.x : 0;
        int viewExtraPaddingTop = extraPadding != null ? extraPadding.y : 0;
        int dragLayerX = loc[0] + v.getPaddingLeft() + viewExtraPaddingLeft
                + (int) ((initialDragViewScale * bmp.getWidth() - bmp.getWidth()) / 2);
        int dragLayerY = loc[1] + v.getPaddingTop() + viewExtraPaddingTop
                + (int) ((initialDragViewScale * bmp.getHeight() - bmp.getHeight()) / 2);
        startDrag(bmp, dragLayerX, dragLayerY, source, dragInfo, null, null,
                initialDragViewScale);
        // A move hides the source view for the drag; a copy leaves it shown.
        if (dragAction == DRAG_ACTION_MOVE) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a drag of the bitmap placed at (dragLayerX, dragLayerY); the touch that started it is
     * where the finger went down last.
     */
    public void startDrag(Bitmap b, int dragLayerX, int dragLayerY, DragSource source,
            Object dragInfo, Point dragOffset, Rect dragRegion, float initialDragViewScale) {
        // Iterates a copy so a listener may add or remove listeners during its callback.
        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragStart(source, dragInfo);
        }
        // Offset of the finger inside the image, so the image keeps its place under the finger: a
        // down at x 300 over an image starting at 250 gives 50.
        final int registrationX = mMotionDownX - dragLayerX;
        final int registrationY = mMotionDownY - dragLayerY;
        mDragging = true;
        mDragObject = new DropTarget.DragObject();
        mDragObject.dragComplete = false;
        // Measured from the drag region's corner when one is given, or else from the image's
        // corner.
        mDragObject.xOffset = mMotionDownX - (dragLayerX + (dragRegion != null ? dragRegion.left : 0));
        mDragObject.yOffset = mMotionDownY - (dragLayerY + (dragRegion != null ? dragRegion.top : 0));
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;
        final DragView dragView = mDragObject.dragView = new DragView(mContext, mDragLayer, b,
                registrationX, registrationY, 0, 0, b.getWidth(), b.getHeight(),
                initialDragViewScale);
        if (dragRegion != null) {
            dragView.setDragRegion(new Rect(dragRegion));
        }
        // Shows the image at the down point and runs one move at once, so the targets under it
        // hear enter and over before the next touch event.
        dragView.show(mMotionDownX, mMotionDownY);
        handleMoveEvent(mMotionDownX, mMotionDownY);
    }

    /**
     * The last target exits and the source is told with no target and no success. The flags are
     * set first so the source sees a finished, cancelled drag. Clearing the defer flag makes
     * endDrag remove the image. When no drag is running, this only clears mLastDropTarget.
     */
    public void cancelDrag() {
        if (mDragging) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            mDragObject.deferDragViewCleanupPostAnimation = false;
            mDragObject.cancelled = true;
            mDragObject.dragComplete = true;
            mDragObject.dragSource.onDropCompleted(null, mDragObject, false, false);
        }
        endDrag();
    }

    private void endDrag() {
        if (mDragging) {
            mDragging = false;
            mHandler.removeCallbacks(mScrollRunnable);
            mScrollState = SCROLL_OUTSIDE_ZONE;
            // With deferred cleanup the image stays on screen and in mDragObject for a later
            // animation to remove.
            if (mDragObject.dragView != null && !mDragObject.deferDragViewCleanupPostAnimation) {
                mDragObject.dragView.remove();
            }
            mDragObject.dragView = mDragObject.deferDragViewCleanupPostAnimation
                    ? mDragObject.dragView : null;
            for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
                listener.onDragEnd();
            }
        }
        // Cleared even when no drag ran, so the next drag starts with no target entered.
        mLastDropTarget = null;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every down, even before a drag. startDrag takes this as the finger
                // position, so the down must pass through here first.
                mMotionDownX = x;
                mMotionDownY = y;
                mLastDropTarget = null;
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    drop(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        // Once a drag runs, returning true makes the drag layer take the rest of the touch stream.
        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = x;
                mMotionDownY = y;
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // A last move updates the targets at the release point before the drop. The
                // pending scroll is removed so no page turns after release.
                handleMoveEvent(x, y);
                mHandler.removeCallbacks(mScrollRunnable);
                if (mDragging) {
                    drop(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mScrollRunnable);
                cancelDrag();
                break;
        }
        return true;
    }

    private void handleMoveEvent(int x, int y) {
        mDragObject.dragView.move(x, y);
        final int[] coordinates = mCoordinatesTemp;
        DropTarget dropTarget = findDropTarget(x, y, coordinates);
        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        if (dropTarget != null) {
            // Enter is sent only when the target changes, after the old one exits; over is sent on
            // every move.
            if (mLastDropTarget != dropTarget) {
                if (mLastDropTarget != null) {
                    mLastDropTarget.onDragExit(mDragObject);
                }
                dropTarget.onDragEnter(mDragObject);
            }
            dropTarget.onDragOver(mDragObject);
        } else if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragObject);
        }
        // Set to null when no target is under the point, so the exit above fires only once.
        mLastDropTarget = dropTarget;

        // Resting at either edge scrolls the pages after a delay.
        int width = mDragLayer.getWidth();
        // Without a scroller, edge scrolling is skipped, but the target tracking above still ran.
        if (mDragScroller == null) {
            return;
        }
        // With a 1080 px layer and a 60 px zone, x below 60 or above 1020 is in a zone.
        if (x < mScrollZone || x > width - mScrollZone) {
            // Only the first entry into a zone posts a scroll, and only if the scroller agrees;
            // staying inside does not post again.
            if (mScrollState == SCROLL_OUTSIDE_ZONE) {
                mScrollState = SCROLL_WAITING_IN_ZONE;
                int direction = x < mScrollZone ? SCROLL_LEFT : SCROLL_RIGHT;
                if (mDragScroller.onEnterScrollArea(x, y, direction)) {
                    mScrollRunnable.setDirection(direction);
                    mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
                }
            }
        } else if (mScrollState == SCROLL_WAITING_IN_ZONE) {
            // Leaving the zone before the delay ends cancels the pending scroll.
            mScrollState = SCROLL_OUTSIDE_ZONE;
            mHandler.removeCallbacks(mScrollRunnable);
            mDragScroller.onExitScrollArea();
        }
    }

    private void drop(float x, float y) {
        final int[] coordinates = mCoordinatesTemp;
        final DropTarget dropTarget = findDropTarget((int) x, (int) y, coordinates);
        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        boolean accepted = false;
        if (dropTarget != null) {
            // Marked complete and exited before acceptDrop, so the target ends its hover state and
            // can tell that this is the final drop.
            mDragObject.dragComplete = true;
            dropTarget.onDragExit(mDragObject);
            if (dropTarget.acceptDrop(mDragObject)) {
                dropTarget.onDrop(mDragObject);
                accepted = true;
            }
        }
        // The source is always told. The target is null when nothing was under the point, and
        // accepted is false when the target refused.
        mDragObject.dragSource.onDropCompleted((View) dropTarget, mDragObject, false, accepted);
    }

    /** The last added enabled target under the point (in the drag layer's coordinates). */
    private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        final Rect r = mRectTemp;
        // Walks from the newest target back, so the last added one wins where hit rects overlap.
        // The coordinates are the given point whether a target was hit or not.
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            if (!target.isDropEnabled()) {
                continue;
            }
            target.getHitRectRelativeToDragLayer(r);
            if (r.contains(x, y)) {
                dropCoordinates[0] = x;
                dropCoordinates[1] = y;
                return target;
            }
        }
        dropCoordinates[0] = x;
        dropCoordinates[1] = y;
        return null;
    }

    private class ScrollRunnable implements Runnable {
        private int mDirection;

        void setDirection(int direction) {
            mDirection = direction;
        }

        @Override
        public void run() {
            if (mDragScroller != null) {
                if (mDirection == SCROLL_LEFT) {
                    mDragScroller.scrollLeft();
                } else {
                    mDragScroller.scrollRight();
                }
                // Resets to outside after one scroll. A later move still in the zone posts another
                // scroll after another SCROLL_DELAY.
                mScrollState = SCROLL_OUTSIDE_ZONE;
                mDragScroller.onExitScrollArea();
            }
        }
    }
}
