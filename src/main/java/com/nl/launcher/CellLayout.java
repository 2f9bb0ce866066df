/*
 * Lays out one page of the desktop or dock as a grid of cells. Items live in an inner
 * ShortcutAndWidgetContainer, and each item's LayoutParams turn its cell and span into a pixel
 * place via setup. The boolean grid mOccupied records taken cells. The add and remove methods keep
 * it in step, and the search methods (findCellForSpan, findNearestArea) read it. onMeasure splits
 * the space inside the padding into equal cells and passes the sizes to the container.
 * animateChildToPosition slides an item to a new cell by interpolating its pixel place while it is
 * unlocked from the grid.
 */
package com.nl.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Stack;

/**
 * A grid of mCountX by mCountY cells holding the items of one page (or the dock). Each item's
 * {@link LayoutParams} name its cell and span; the grid keeps which cells are taken in mOccupied.
 */
public class CellLayout extends ViewGroup {

    /**
     * Cell size in pixels, worked out in onMeasure; zero until the first measure.
     */
    protected int mCellWidth;
    protected int mCellHeight;
    /**
     * Grid size in cells; defaults to 4 by 4 and changes only through setGridSize.
     */
    protected int mCountX;
    protected int mCountY;
    protected int mWidthGap;
    protected int mHeightGap;
    /**
     * Indexed [x][y]; true marks a cell covered by an item. Permanent moves and the add and remove
     * paths update it.
     */
    public boolean[][] mOccupied;
    /**
     * Scratch occupancy that animateChildToPosition uses for non-permanent moves.
     */
    protected boolean[][] mTmpOccupied;
    /**
     * Keyed by the item's LayoutParams, so a new move of the same item finds and cancels the
     * running one.
     */
    protected HashMap<LayoutParams, Animator> mReorderAnimators = new HashMap<LayoutParams, Animator>();
    protected Stack<Rect> mTempRectStack = new Stack<Rect>();

    /**
     * The actual parent of every item; this layout's only child.
     */
    private final ShortcutAndWidgetContainer mShortcutsAndWidgets;
    private final Paint mBackgroundPaint = new Paint();
    private float mBackgroundAlpha;
    private float mBackgroundAlphaMultiplier = 1.0f;
    /**
     * Reused by findNearestArea to avoid allocating on each candidate cell.
     */
    private final int[] mTmpPoint = new int[2];

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setWillNotDraw(false) is needed so the ViewGroup's onDraw runs and paints the background
     * panel. Cell sizes are still zero here and are set again in onMeasure.
     */
    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClipToPadding(false);
        mCountX = 4;
        mCountY = 4;
        mOccupied = new boolean[mCountX][mCountY];
        mTmpOccupied = new boolean[mCountX][mCountY];
        mBackgroundPaint.setColor(0x33FFFFFF);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
                mCountX, mCountY);
        addView(mShortcutsAndWidgets);
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    /**
     * The occupancy arrays are replaced, so all marks are lost. Existing children stay, but their
     * cells are no longer marked until the caller marks them again.
     */
    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        mOccupied = new boolean[mCountX][mCountY];
        mTmpOccupied = new boolean[mCountX][mCountY];
        mTempRectStack.clear();
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
                mCountX, mCountY);
        requestLayout();
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public int getWidthGap() {
        return mWidthGap;
    }

    public int getHeightGap() {
        return mHeightGap;
    }

    int getCellWidth() {
        return mCellWidth;
    }

    int getCellHeight() {
        return mCellHeight;
    }

    /** The item covering the cell, or null. */
    public View getChildAt(int x, int y) {
        return mShortcutsAndWidgets.getChildAt(x, y);
    }

    /**
     * Returns false and adds nothing when the origin cell lies outside the grid. Spans wider or
     * taller than the grid are cut first; for example, span 6 on a 4-column grid becomes 4. A
     * negative span means the full grid width or height. With markCells false, occupancy is left
     * to the caller.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
            boolean markCells) {
        final LayoutParams lp = params;
        // An item too wide or tall for the grid is cut to fit.
        if (lp.cellHSpan > mCountX) {
            lp.cellHSpan = mCountX;
        }
        if (lp.cellVSpan > mCountY) {
            lp.cellVSpan = mCountY;
        }
        // Only the origin is checked; a span running past the edge is still added, and
        // markCellsForView stops marking at the grid edge.
        if (lp.cellX >= 0 && lp.cellX <= mCountX - 1 && lp.cellY >= 0 && lp.cellY <= mCountY - 1) {
            if (lp.cellHSpan < 0) {
                lp.cellHSpan = mCountX;
            }
            if (lp.cellVSpan < 0) {
                lp.cellVSpan = mCountY;
            }
            child.setId(childId);
            if (child.getParent() == mShortcutsAndWidgets) {
                // Already here (an icon reused in its cell): it is laid out again.
                child.setLayoutParams(lp);
            } else {
                mShortcutsAndWidgets.addView(child, index, lp);
            }
            // Marking must come after the add, because marking ignores views not yet parented by
            // the container.
            if (markCells) {
                markCellsAsOccupiedForView(child);
            }
            return true;
        }
        return false;
    }

    @Override
    public void removeAllViews() {
        clearOccupiedCells();
        mShortcutsAndWidgets.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        // Skips the work when the container is already empty.
        if (mShortcutsAndWidgets.getChildCount() > 0) {
            clearOccupiedCells();
            mShortcutsAndWidgets.removeAllViewsInLayout();
        }
    }

    @Override
    public void removeView(View view) {
        // Cells are unmarked before removal, because unmarking ignores a view that is no longer in
        // the container.
        markCellsAsUnoccupiedForView(view);
        mShortcutsAndWidgets.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        markCellsAsUnoccupiedForView(mShortcutsAndWidgets.getChildAt(index));
        mShortcutsAndWidgets.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        markCellsAsUnoccupiedForView(view);
        mShortcutsAndWidgets.removeViewInLayout(view);
    }

    private void clearOccupiedCells() {
        for (int x = 0; x < mCountX; x++) {
            for (int y = 0; y < mCountY; y++) {
                mOccupied[x][y] = false;
            }
        }
    }

    public void markCellsAsOccupiedForView(View view) {
        markCellsAsOccupiedForView(view, mOccupied);
    }

    /**
     * Views held elsewhere, and null, are ignored silently.
     */
    public void markCellsAsOccupiedForView(View view, boolean[][] occupied) {
        if (view == null || view.getParent() != mShortcutsAndWidgets) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCellsForView(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, occupied, true);
    }

    public void markCellsAsUnoccupiedForView(View view) {
        if (view == null || view.getParent() != mShortcutsAndWidgets) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCellsForView(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, mOccupied, false);
    }

    /**
     * A negative origin marks nothing, and marking stops at the grid edge. For example, cellX 3
     * with spanX 2 on 4 columns marks only column 3.
     */
    private void markCellsForView(int cellX, int cellY, int spanX, int spanY,
            boolean[][] occupied, boolean value) {
        if (cellX < 0 || cellY < 0) {
            return;
        }
        for (int x = cellX; x < cellX + spanX && x < mCountX; x++) {
            for (int y = cellY; y < cellY + spanY && y < mCountY; y++) {
                occupied[x][y] = value;
            }
        }
    }

    /** Finds the first free area of the span, reading row by row; false when there is none. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isAreaFree(x, y, spanX, spanY, mOccupied)) {
                    if (cellXY != null) {
                        cellXY[0] = x;
                        cellXY[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** A free cell for a square of the span; false when there is none. */
    public boolean getVacantCell(int[] vacant, int span) {
        return findCellForSpan(vacant, span, span);
    }

    /**
     * Has no bounds checks; callers keep the area inside the grid, as their loop limits do.
     */
    private boolean isAreaFree(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The free area of the span whose middle is nearest the point (in this view's coordinates),
     * or {-1, -1} when none is free.
     */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        result[0] = -1;
        result[1] = -1;
        double best = Double.MAX_VALUE;
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (!isAreaFree(x, y, spanX, spanY, mOccupied)) {
                    continue;
                }
                regionToCenterPoint(x, y, spanX, spanY, mTmpPoint);
                double distance = Math.hypot(mTmpPoint[0] - pixelX, mTmpPoint[1] - pixelY);
                if (distance < best) {
                    best = distance;
                    result[0] = x;
                    result[1] = y;
                }
            }
        }
        return result;
    }

    /** The cell under the point (in this view's coordinates), kept inside the grid. */
    public void pointToCellExact(int x, int y, int[] result) {
        final int hStartPadding = getPaddingLeft();
        final int vStartPadding = getPaddingTop();
        // Example: padding 10, cell 100 and gap 20 make x = 250 fall in column (250 - 10) / 120 =
        // 2. Math.max(1, ...) avoids division by zero before the first measure.
        result[0] = (x - hStartPadding) / Math.max(1, mCellWidth + mWidthGap);
        result[1] = (y - vStartPadding) / Math.max(1, mCellHeight + mHeightGap);
        // A point in the padding or past the last cell maps to the nearest edge cell.
        result[0] = Math.max(0, Math.min(result[0], mCountX - 1));
        result[1] = Math.max(0, Math.min(result[1], mCountY - 1));
    }

    /** The middle of the region, in this view's coordinates. */
    void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
        // Example: padding 0, cell width 100 and gap 20 put the centre of cells 1 and 2 (span 2)
        // at 120 + (200 + 20) / 2 = 230.
        result[0] = getPaddingLeft() + cellX * (mCellWidth + mWidthGap)
                + (spanX * mCellWidth + (spanX - 1) * mWidthGap) / 2;
        result[1] = getPaddingTop() + cellY * (mCellHeight + mHeightGap)
                + (spanY * mCellHeight + (spanY - 1) * mHeightGap) / 2;
    }

    /**
     * Moves the item to the cell with an animation. Permanent moves change the item's cell and its
     * tag's; others only its temporary cell. Returns false when the view is not in this grid.
     */
    public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration,
            int delay, boolean permanent, boolean adjustOccupied) {
        boolean[][] occupied = permanent ? mOccupied : mTmpOccupied;
        if (child == null || mShortcutsAndWidgets.indexOfChild(child) == -1) {
            return false;
        }
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final ItemInfo info = (ItemInfo) child.getTag();
        // Cancelling a running move first makes the two animations stop competing for the same x
        // and y.
        if (mReorderAnimators.containsKey(lp)) {
            mReorderAnimators.get(lp).cancel();
            mReorderAnimators.remove(lp);
        }
        final int oldX = lp.x;
        final int oldY = lp.y;
        if (adjustOccupied) {
            // Only the origin cell is flipped, not the whole span.
            occupied[lp.cellX][lp.cellY] = false;
            occupied[cellX][cellY] = true;
        }
        // The flag must be true while setting up, because LayoutParams.setup computes only when
        // locked.
        lp.isLockedToGrid = true;
        if (permanent) {
            lp.cellX = cellX;
            lp.cellY = cellY;
            if (info != null) {
                info.cellX = cellX;
                info.cellY = cellY;
            }
        } else {
            lp.tmpCellX = cellX;
            lp.tmpCellY = cellY;
        }
        mShortcutsAndWidgets.setupLp(lp);
        // Unlocked, the layout keeps the interpolated x and y instead of snapping back to the
        // cell.
        lp.isLockedToGrid = false;
        final int newX = lp.x;
        final int newY = lp.y;
        lp.x = oldX;
        lp.y = oldY;
        if (oldX == newX && oldY == newY) {
            lp.isLockedToGrid = true;
            return true;
        }
        ValueAnimator va = LauncherAnimUtils.ofFloat(0f, 1f);
        va.setDuration(duration);
        mReorderAnimators.put(lp, va);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float r = (Float) animation.getAnimatedValue();
                // Linear blend; for example, oldX 0, newX 120 and r 0.5 give 60.
                lp.x = (int) ((1 - r) * oldX + r * newX);
                lp.y = (int) ((1 - r) * oldY + r * newY);
                child.requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled move stays unlocked, because the call that cancelled it is placing
                // the item itself.
                if (!cancelled) {
                    lp.isLockedToGrid = true;
                    child.requestLayout();
                }
                if (mReorderAnimators.containsKey(lp)) {
                    mReorderAnimators.remove(lp);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
        va.setStartDelay(delay);
        va.start();
        return true;
    }

    public void setBackgroundAlpha(float alpha) {
        // Redraws only when the value actually changes.
        if (mBackgroundAlpha != alpha) {
            mBackgroundAlpha = alpha;
            invalidate();
        }
    }

    public void setBackgroundAlphaMultiplier(float multiplier) {
        if (mBackgroundAlphaMultiplier != multiplier) {
            mBackgroundAlphaMultiplier = multiplier;
            invalidate();
        }
    }

    public void enableHardwareLayer(boolean hasLayer) {
        // The layer goes on the container that draws the items, not on this layout.
        mShortcutsAndWidgets.setLayerType(hasLayer ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        mShortcutsAndWidgets.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        mShortcutsAndWidgets.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A page shows a light panel while the desktop is being edited or dragged on.
        float alpha = mBackgroundAlpha * mBackgroundAlphaMultiplier;
        if (alpha > 0) {
            // The full product 1 gives alpha 0x33 (51 of 255); for example, 0.5 times 1 gives 25.
            // setAlpha replaces the alpha already in the paint's colour.
            mBackgroundPaint.setAlpha((int) (alpha * 0x33));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int innerHeight = heightSize - getPaddingTop() - getPaddingBottom();
        // Example: width 500 with padding 10 on each side leaves 480; 4 columns with gap 20 give
        // (480 - 60) / 4 = 105 pixels per cell. Math.max keeps zero columns or too little space
        // from yielding a negative or divide-by-zero size.
        mCellWidth = Math.max(0, (innerWidth - (mCountX - 1) * mWidthGap) / Math.max(1, mCountX));
        mCellHeight = Math.max(0, (innerHeight - (mCountY - 1) * mHeightGap) / Math.max(1, mCountY));
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
                mCountX, mCountY);
        mShortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        // Takes the given sizes whatever the measure mode, so the parent must give real bounds.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The container fills the area inside the padding, so item coordinates start at the
        // padding. This is why pointToCellExact subtracts it.
        mShortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated and converted params start as a single 1 by 1 cell.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Where an item sits in the grid: its cell and span, and the pixels worked out from them. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * The origin cell; tmpCellX and tmpCellY replace it in setup while useTmpCoords is true.
         */
        public int cellX;
        public int cellY;
        public int tmpCellX;
        public int tmpCellY;
        public boolean useTmpCoords;
        public int cellHSpan;
        public int cellVSpan;
        /** While false, the item keeps the x and y it was given (during an animation). */
        public boolean isLockedToGrid = true;
        /**
         * Pixel place inside the container, worked out by setup or set by an animation.
         */
        public int x;
        public int y;

        public LayoutParams(android.content.Context c, AttributeSet attrs) {
            super(c, attrs);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // MATCH_PARENT is only a placeholder; setup replaces width and height from the span.
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        /** Works out the item's size and place from its cell, or its temporary cell. */
        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap,
                boolean invertHorizontally, int colCount) {
            // Unlocked params keep their x, y and size unchanged.
            if (isLockedToGrid) {
                final int myCellHSpan = cellHSpan;
                final int myCellVSpan = cellVSpan;
                int myCellX = useTmpCoords ? tmpCellX : cellX;
                int myCellY = useTmpCoords ? tmpCellY : cellY;
                if (invertHorizontally) {
                    myCellX = colCount - myCellX - cellHSpan;
                }
                width = myCellHSpan * cellWidth + ((myCellHSpan - 1) * widthGap)
                        - leftMargin - rightMargin;
                height = myCellVSpan * cellHeight + ((myCellVSpan - 1) * heightGap)
                        - topMargin - bottomMargin;
                x = myCellX * (cellWidth + widthGap) + leftMargin;
                y = myCellY * (cellHeight + heightGap) + topMargin;
            }
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getX() {
            return x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getY() {
            return y;
        }
    }

    /** Sets the item's span from its minimal size where it has none (1x1 for an icon). */
    static void calculateSpans(ItemInfo info) {
        // Spans below one become one; spans already at one or more are left as they are.
        if (info.spanX < 1) {
            info.spanX = 1;
        }
        if (info.spanY < 1) {
            info.spanY = 1;
        }
    }
}
