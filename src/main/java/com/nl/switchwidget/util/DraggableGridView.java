/*
 * Lays out adapter-supplied views in a grid of equal cells and lets the user long-press one and
 * drag it to a new place. setAdapter adds each view to both the view tree and the children list.
 * onMeasure works out the column and row counts and the cell size, and onLayout places children
 * row by row in list order. A long press picks the view under the last ACTION_DOWN. ACTION_MOVE
 * moves that view, swaps slots in positionMap with animations and reports each swap through
 * adapter.moveItem. ACTION_UP rebuilds the children in their new order. While the finger is held
 * near a side edge, the dragged view pulses, and a Timer posts back through uiHandler.
 */
package com.nl.switchwidget.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DraggableGridView extends ViewGroup implements View.OnLongClickListener, View.OnTouchListener {
    private ListAdapterLike adapter;

    private static int edgeThreshold = 35; // distance from the left or right edge that counts as near the edge
    /**
     * Duration, in milliseconds, of the slide that moves a displaced item.
     */
    private static int animDuration = 250;

    private OnClickListener clickListener = null;

    private List<View> children = new ArrayList<View>();
    /**
     * An item with no entry still sits at its own index, which is why every lookup uses get(k, k).
     */
    private SparseIntArray positionMap = new SparseIntArray(); // maps an item's index to its current position

    private int cellWidth, cellHeight;
    private int horizontalSpacing, verticalSpacing;
    private int rowCount, columnCount, fixedColumns;
    /**
     * Set in onMeasure and used by the edge tests; it stays 0 until the first measure.
     */
    private int gridWidth = 0;

    /**
     * -1 means no drag is in progress; isDragging tests only this field.
     */
    private int dragIndex = -1;
    private int hoverIndex = -1;

    /**
     * downRawX and downRawY are screen coordinates for findTouchedIndex. touchX and touchY start
     * as raw coordinates on DOWN but become view-local on MOVE.
     */
    private int touchX, touchY, downRawX, downRawY;

    private boolean dragging;
    private Timer longPressTimer;
    /**
     * True while the dragged view pulses near an edge. It is read on the Timer thread as well as
     * the UI thread.
     */
    boolean scaling = false;
    private int maxChildWidth;
	private int maxChildHeight;

    private boolean touchEnabled = true;
    /**
     * Bound to the constructing thread's looper; the Timer task uses it to get back onto that
     * thread.
     */
    final Handler uiHandler = new Handler();

    public DraggableGridView(Context context) {
        super(context);
        initListeners();
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public DraggableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    private void initListeners() {
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    public final void setAdapter (ListAdapterLike ad) {
        adapter = ad;
        for (int k = 0; k < adapter.getCount(); k++) {
            View item = adapter.getView(k);
            item.setTag(adapter.getItem(k));
            // Removing the view first keeps a view already in this group from being added a second
            // time.
            this.removeView(item);
            this.addView(item);
            children.add(item);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    final void startShake() {
        Animation shaker = createShakeAnimation();
        for (int i = 0; i < getItemCount(); i++)
            getChildAt(i).startAnimation(shaker);
    }

    final void stopShake() {
        for (int k = 0; k < getItemCount() - 2; k++)
            getChildAt(k).clearAnimation();
    }

    public final void disableDrag() {
        touchEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While enabled, every touch is routed to this group's own onTouch instead of the
        // children; disableDrag lets children receive touches again.
        return touchEnabled;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are kept because findTouchedIndex compares them with
                // getLocationOnScreen.
                downRawX = (int) e.getRawX();
                downRawY = (int) e.getRawY();
                touchX = (int) e.getRawX();
                touchY = (int) e.getRawY();
                // do not consume event for onClick to be processed
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag needs both the dragging flag and a dragIndex set by onLongClick.
                if (!dragging || !isDragging()) // if we're not dragging don't bother
                    break;
                touchX = (int) e.getX();
                touchY = (int) e.getY();

                invalidate();
                dragDraggedView(touchX, touchY);

                // get the item currently hovering over
                int newHover = indexAt(touchX, touchY);
                if (newHover != -1) {
                    if (newHover != hoverIndex) { // if we're hovering over a NEW item
                        int newHoverIndex = newHover;
                        // Reverse lookup of the item currently placed in slot newHover. If no
                        // entry holds that slot, the item with the same index is still there.
                        for (int k = 0; k < positionMap.size(); k++)
                            if (positionMap.valueAt(k) == newHover) {
                                newHoverIndex = positionMap.keyAt(k);
                                break;
                            }
                        // Hovering over the dragged item's own slot only updates hoverIndex.
                        if(newHoverIndex!=dragIndex){
	                        // grab that view, the top-left point of the originator, and the animation point, then animate
	                        final View targetView = getViewAt(newHoverIndex);
	                        final Point target = cellPosition(newHoverIndex);
	                        final Point origin = cellPosition(positionMap.get(dragIndex, dragIndex));
	                        // Offsets are absolute and measured from the target's home cell, where
	                        // onLayout still puts it. drift is its current displayed offset, and
	                        // disp is the dragged item's old slot. With 4 columns, 100-px cells
	                        // and no spacing, item 2 displaced by item 0 gets disp (-200, 0) and
	                        // slides to x = 0.
	                        final Point drift = (newHoverIndex!= newHover) ? pointDifference(target, cellPosition(newHover)) : new Point(0,0);
	                        final Point disp = pointDifference(target, origin);
	                        final AnimationSet s = new AnimationSet(true);
	                        s.addAnimation(createShakeAnimation()); // combine the shake animation
	                        final TranslateAnimation t = new TranslateAnimation(0, drift.x, 0, disp.x, 0, drift.y, 0, disp.y);
	                        t.setDuration(animDuration);
	                        t.setFillEnabled(true);
	                        t.setFillAfter(true);
	                        t.setInterpolator(new AccelerateDecelerateInterpolator());
	                        s.addAnimation(t);
	
	                        targetView.clearAnimation();
	                        targetView.startAnimation(s);
	
	                        // Swap: the hovered item takes the slot the dragged item had, and the
	                        // dragged item takes slot newHover.
	                        positionMap.put(newHoverIndex, positionMap.get(dragIndex, dragIndex)); // move the last hovered view to the other's position
	                        positionMap.put(dragIndex, newHover); // and the other to the currently dragged's
	                        // After the swap, old1 is the dragged item's new slot and old2 is the
	                        // slot it left.
	                        final int old1 = positionMap.get(dragIndex, dragIndex);
	                        final int old2 = positionMap.get(newHoverIndex, newHoverIndex);
	
	                        adapter.moveItem(old1, old2);
                        }
                        // Holds a slot, so a new swap starts only after the finger enters a
                        // different slot.
                        hoverIndex = newHover;
                    }
                }

                final boolean nearRightEdge = isNearRightEdge(touchX);
                final boolean nearLeftEdge = isNearLeftEdge(touchX);
                if (isNearEdge(nearRightEdge, nearLeftEdge)) {
                    if (!scaling) {
                        if (isNearEdge(nearRightEdge, nearLeftEdge)) {
                            // pulse the dragged view while it is held near an edge
                            final View dragged = getDraggedView();
                            // Scales between 0.667 and 1.5 around three quarters of the view's
                            // size, reversing every 200 ms for as long as the finger stays at the
                            // edge.
                            final ScaleAnimation scaler = new ScaleAnimation(0.667f, 1.5f, 0.667f, 1.5f, dragged.getMeasuredWidth()*3/4, dragged.getMeasuredHeight()*3/4);
                            scaler.setDuration(200);
                            scaler.setRepeatMode(Animation.REVERSE);
                            scaler.setRepeatCount(Animation.INFINITE);

                            dragged.clearAnimation();
                            dragged.startAnimation(scaler);
                            // Only one timer runs per edge hold. cancelLongPressTimer clears it
                            // when the finger leaves the edge or lifts.
                            if (longPressTimer == null) { // if the timer isn't already running
                                longPressTimer = new Timer();
                                longPressTimer.schedule(new TimerTask() { // restart the shake after a second near the edge
                                    @Override
                                    public void run() {
                                        // Runs on the Timer thread. If the finger has already left
                                        // the edge, scaling is false and nothing happens;
                                        // otherwise the view work is posted to uiHandler.
                                        if (scaling) {
                                            scaling = false;
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopShake();
                                                    startShake();
                                                    scaleDraggedView();
                                                }
                                            });
                                        }
                                    }
                                }, 1000);
                            }
                        }
                        scaling = true;
                    }
                } else {
                    // Leaving the edge stops the pulse and restores the steady 1.2 scale.
                    if (scaling) { // if we're in the held state
                        getDraggedView().clearAnimation();
                        scaleDraggedView();
                    }
                    scaling = false;
                    cancelLongPressTimer();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging()) {
                    stopShake();
                    // The views are collected in slot order and then removed and re-added in that
                    // order, so a child's index matches its slot again and positionMap can be
                    // cleared.
                    final List<View> viewsList = getOrderedViews();
                    removeChildren(viewsList);
                    reorderChildren(viewsList);
                    children.clear();
                    children.addAll(viewsList);
                    requestLayout();

                    cancelLongPressTimer();

                    dragging = false;
                    dragIndex = -1;
                    hoverIndex = -1;
                } else {
                    if (clickListener != null) {
                        // indexAt clamps to the last child, so a tap below the final item clicks
                        // that item. In an empty grid it returns -1, getChildAt yields null and no
                        // click is sent.
                        View targ = getChildAt(indexAt((int) e.getX(), (int) e.getY()));
                        if (targ != null) {
                            clickListener.onClick(targ);
                        }
                    }
                }
                // do not consume to allow onLongClick to be processed
                break;
            default:
                break;
        }

        // Not consuming DOWN leaves the View's own handling in place, which is what fires
        // onLongClick.
        return isDragging(); // only consume touch if dragging
    }

    private void cancelLongPressTimer() {
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    private static boolean isNearEdge(final boolean nearRightEdge, final boolean nearLeftEdge) {
        return nearLeftEdge || nearRightEdge;
    }

    private void removeChildren(final List<View> viewsList) {
        for (View view : viewsList) {
            removeView(view);
            children.remove(view);
        }
    }

    private static boolean isNearLeftEdge(int x) {
        // True for x from 1 through edgeThreshold; for example, with 35, x = 10 is near the edge
        // and x = 0 is not.
        return x > 0 && x + 0 <= edgeThreshold;
    }

    private boolean isNearRightEdge(int x) {
        // Both tests reduce to x > gridWidth - edgeThreshold; with width 480 and threshold 35, any
        // x from 446 upward counts.
        return x > (gridWidth - edgeThreshold) && ((gridWidth - x) < edgeThreshold);
    }

    private static Point pointDifference(final Point w, final Point v) {
        // Returns v minus w, the offset from the first point to the second.
        return new Point(v.x - w.x, v.y - w.y);
    }

    private static Animation createShakeAnimation() {
        RotateAnimation a = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setRepeatMode(Animation.REVERSE);
        a.setRepeatCount(Animation.INFINITE);
        a.setDuration(600);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        return a;
    }

    private Point cellPosition(final int position) {
        // Uses the same formula as onLayout. Slot 5 with 4 columns, 100x80 cells and spacing 10
        // gives row 1, column 1 and the point (120, 100).
        final int row = position / columnCount;
        final int col = position - (columnCount) * row;
        return new Point((cellWidth * col) + (horizontalSpacing * (col + 1)), (cellHeight * row) + (verticalSpacing * (row + 1)));
    }

    /**
     * Spacing is ignored and only whole cell widths and heights are counted; for example, x = 250
     * with 100-px cells gives column 2. A slot past the last child is clamped to the last index,
     * which is -1 when the grid is empty.
     */
    private int indexAt(final int x, final int y) {
        int col = 0;
        for (int c = 1; c <= columnCount; c++)
            if (x >= cellWidth * c)
                col++;
            else
                break;
        int row = 0;
        for (int r = 1; r <= rowCount; r++)
            if (y >= cellHeight * r)
                row++;
            else
                break;
        int index = columnCount * row + col;
        if (index >= children.size())
            return children.size() - 1;
        else
            return index;
    }

    private void reorderChildren(final List<View> viewsList) {
        // Once children are in slot order, every item is at its own index, so no mapping is
        // needed.
        positionMap.clear();

        children.clear();
        for (View view : viewsList) {
            if (view != null) {
                removeView(view);
                addView(view);
                children.add(view);
            }
        }
    }

    private List<View> getOrderedViews() {
        final List<View> viewsList = new ArrayList<View>();
        for (int i = 0; i < getItemCount(); i++) {
            // Finds the item placed in slot i; if none is recorded, item i is still there.
            int idx = positionMap.indexOfValue(i);
            View item = getViewAt(idx >= 0 ? positionMap.keyAt(idx) : i);
            item.clearAnimation();
            viewsList.add(item);
        }
        return viewsList;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);


        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // An UNSPECIFIED width or height falls back to the display size. gridWidth records the
            // width the edge tests use.
            if (widthMode == MeasureSpec.UNSPECIFIED) {
            	width = display.getWidth();
            }
            gridWidth = width;
            if (heightMode == MeasureSpec.UNSPECIFIED) {
            	height = display.getHeight();
            }

        // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size, and the
        // loop below takes the largest.
        measureChildren(0, 0);

        maxChildWidth = 0;
        maxChildHeight = 0;
        
        for (int i = 0; i < getItemCount(); i++) {
        	final View child=getChildAt(i);
            if (maxChildHeight < child.getMeasuredHeight()) {
                maxChildHeight = child.getMeasuredHeight();
            }

            if (maxChildWidth < child.getMeasuredWidth()) {
                maxChildWidth = child.getMeasuredWidth();
            }
        }

        // useFourColumns fixes four columns; otherwise the count is how many of the widest child
        // fit, so 480 px with a widest child of 110 gives 4.
        if (fixedColumns != 0) {
            columnCount = fixedColumns;
            rowCount = height / maxChildHeight;
        }
        else if ((maxChildWidth > 0) && (maxChildHeight > 0)) {
            columnCount = width / maxChildWidth;
            rowCount = height / maxChildHeight;

        }
        // Keeps both counts at least 1 so the cell-size divisions below never divide by zero.
        if (columnCount == 0) {
            columnCount = 1;
        }
        if (rowCount == 0) {
            rowCount = 1;
        }

        // Spacing sits before, between and after the cells: a width of 480 with 4 columns and
        // spacing 8 gives (480 - 40) / 4 = 110.
        cellWidth = (width - ((columnCount + 1) * horizontalSpacing))
                / columnCount;
        cellHeight = (height - ((rowCount + 1) * verticalSpacing))
                / rowCount;

        for (int j = 0; children.size() != 0 && j < children.size(); j++) {
            View child = children.get(j);

            LayoutParams layoutParams = child.getLayoutParams();

            // Each child's width is forced to cellWidth; its height is kept, or WRAP_CONTENT is
            // used when it has no params.
            if (layoutParams == null) {
                layoutParams = new LayoutParams(cellWidth, LayoutParams.WRAP_CONTENT);
            } else {
                int h = layoutParams.height;
                layoutParams.width = cellWidth;
                layoutParams = new LayoutParams(cellWidth, h);
            }

            child.setLayoutParams(layoutParams);
        }

        setMeasuredDimension(width, height);
    }

    private int getItemCount() {
        return children.size();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        int row = 0, col = 0;
        // Loops over the adapter count but reads children, so children must hold at least that
        // many views.
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++, col++) {
                if (col == columnCount) {
                    col = 0;
                    row++;
                }

                View view = children.get(i);

                int x, y;
                // When the dragged view is held near an edge, it is centred on the touch and
                // shifted by a whole gridWidth. With a width of 480, touchX 460 and a 100-px view,
                // x = 410 - 480 = -70.
                if (i == dragIndex && (isNearRightEdge(touchX) || isNearLeftEdge(touchX))) {
                    x = touchX - view.getMeasuredWidth() / 2;
                    if (isNearRightEdge(touchX)) {
                        x -= gridWidth;
                    } else if (isNearLeftEdge(touchX)) {
                        x += gridWidth;
                    }
                    y = touchY - view.getMeasuredHeight() / 2;
                } else {
                    x = (cellWidth * col) + (horizontalSpacing * (col + 1));
                    y = (cellHeight * row) + (verticalSpacing * (row + 1));
                }

                // Every view gets a full cell, whatever its measured size.
                view.layout(x, y, x + cellWidth, y + cellHeight);
            }
        }
        if (isDragging())
            bringDraggedToFront();
    }

    private boolean isDragging() {
        return dragIndex != -1;
    }

    public final void useFourColumns() {
        fixedColumns = 4;
    }

    public final void setHorizontalSpacing(final int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public final void setVerticalSpacing(final int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public boolean onLongClick(View view) {
        // The hit test uses the raw position saved at ACTION_DOWN for this touch.
        if (findTouchedIndex() != -1 && touchEnabled) {
            dragging = true;
            dragIndex = findTouchedIndex();
            bringDraggedToFront();

            // Every view starts to shake, then scaleDraggedView replaces the dragged view's shake
            // with the 1.2 enlargement.
            startShake();
            scaleDraggedView();
            return true;
        }
        return false;
    }

    private void bringDraggedToFront() {
        getDraggedView().bringToFront();
    }

    private void dragDraggedView(final int x, final int y) {
        final View dragged = getDraggedView();
        // based on the real size of the view:
        int left = x - (dragged.getMeasuredWidth() * 1 / 2);
        int top = y - (dragged.getMeasuredHeight() * 1 / 2);
        dragged.layout(left, top, left + dragged.getMeasuredWidth(), top + dragged.getMeasuredHeight());
    }

    private View getDraggedView() {
        return children.get(dragIndex);
    }

    final void scaleDraggedView() {
        // The pivot is half the largest child's size. Fill-after keeps the view at 1.2 scale once
        // the 200 ms animation ends.
        final ScaleAnimation scalerDefault = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, maxChildWidth/2, maxChildHeight/2);
        scalerDefault.setDuration(200);
        scalerDefault.setFillAfter(true);
        scalerDefault.setFillEnabled(true);

        if (isDragging()) {
            final View dragged = getDraggedView();
            dragged.clearAnimation();
            dragged.startAnimation(scalerDefault);
        }
    }

    private int findTouchedIndex () {
        for (int i = 0; i < getItemCount(); i++) {
            View v = getViewAt(i);
            float rawX = downRawX;
            float rawY = downRawY;
            int[] lc = new int[2];
            v.getLocationOnScreen(lc);
            int left = lc[0];
            int top = lc[1];
            // Strict bounds mean a touch exactly on a view's edge matches nothing; the first view
            // that contains the point wins.
            if (rawX > left && rawX < (left + v.getWidth())
                    && rawY > top && rawY < (top + v.getHeight()))
                return i;
        }
        return -1;
    }

    private View getViewAt(final int index) {
        return children.get(index);
    }
}
