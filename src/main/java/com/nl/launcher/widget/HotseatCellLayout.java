/*
 * Grows or shrinks a hotseat grid by one cell along its main axis and animates the items into
 * their new cells. When mVertical is true, the row count changes and items move along cellY;
 * otherwise columns change and items move along cellX. expandLayout opens an empty cell nearest a
 * touch point by shifting later items outward. collaspLayout removes one cell by sliding items
 * after an empty cell back into it. Both recompute the cell size, rebuild the occupancy arrays and
 * register each item's 200 ms move in mReorderAnimators, which the animator leaves when it ends.
 */
package com.nl.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welrovan.nl.R;
import com.nl.launcher.CellLayout;
import com.nl.launcher.DeviceProfile;
import com.nl.launcher.ItemInfo;
import com.nl.launcher.LauncherAnimUtils;
import com.nl.launcher.ShortcutAndWidgetContainer;

public class HotseatCellLayout extends CellLayout {

    /**
     * The single-argument constructor sets this true in landscape when the transpose resource is
     * true; the other constructors leave it at its default false.
     */
    public boolean mVertical;
    /**
     * Static, so each single-argument construction overwrites the value seen by every instance.
     */
    private static boolean mIsLandscape;
    private static boolean mTransposeLayoutWithOrientation;

    public HotseatCellLayout(Context context) {
        super(context);
        mIsLandscape = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        mTransposeLayoutWithOrientation =
                context.getResources().getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        mVertical = mIsLandscape && mTransposeLayoutWithOrientation;
    }

    public HotseatCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotseatCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void expandLayout(float x, float y) {
        // Growth stops once either dimension is above 8.
        if (mCountX > 8 || mCountY > 8) {
            return;
        }
        int countX = 0;
        int countY = 0;
        ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
        int childcount = container.getChildCount();
        if (mVertical) {
            countY = mCountY + 1;
            childcount += 1;
            // Expansion continues only when there are at least as many children as current cells:
            // 4 rows with 3 children gives 5 > 4 and returns, while 4 children gives 5 > 5, false,
            // and continues.
            if (countY > childcount) {
                return;
            }
        } else {
            countX = mCountX + 1;
            childcount += 1;
            if (countX > childcount) {
                return;
            }
        }

        mTempRectStack.clear();
        // Cell size is recomputed for the new count on the changing axis only; the other axis
        // keeps its stored size, so the unused local stays 0.
        int cellWidth = 0;
        int cellHeight = 0;
        if (mVertical) {
            cellHeight = DeviceProfile.calculateCellHeight(
                    getMeasuredHeight() - (getPaddingTop() + getPaddingBottom()),
                    countY);
        } else {
            cellWidth = DeviceProfile.calculateCellWidth(
                    getMeasuredWidth() - (getPaddingLeft() + getPaddingRight()),
                    countX);
        }
        // Find the cell whose center is nearest to the touch point
        int[] pos = new int[]{0, 0};
        if (mVertical) {
            int min = Integer.MAX_VALUE;
            for (int i = 0; i < countY; i++) {
                int centerY = (mHeightGap + cellHeight) * i + (mHeightGap + cellHeight) / 2;
                if (Math.abs(y - centerY) < min) {
                    min = (int) Math.abs(y - centerY);
                    pos[1] = i;
                }
            }
        } else {
            int min = Integer.MAX_VALUE;
            for (int i = 0; i < countX; i++) {
                // Centres step by cell plus gap: with cellWidth 100 and gap 20 they are 60, 180,
                // 300, so x 200 picks index 1; the strict comparison keeps the lower index on a
                // tie.
                int centerX = (mWidthGap + cellWidth) * i + (mWidthGap + cellWidth) / 2;
                if (Math.abs(x - centerX) < min) {
                    min = (int) Math.abs(x - centerX);
                    pos[0] = i;
                }
            }
        }

        // Counts and cell size are committed only after the touch index is found; the occupancy
        // arrays are then rebuilt at the new size and refilled from each child below.
        if (mVertical) {
            mCountY = countY;
            mCellHeight = cellHeight;
        } else {
            mCountX = countX;
            mCellWidth = cellWidth;
        }
        container.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap, mCountX, mCountY);
        mOccupied = new boolean[mCountX][mCountY];
        mTmpOccupied = new boolean[mCountX][mCountY];
        for (int i = 0; i < container.getChildCount(); i++) {
            final View child = container.getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                final ItemInfo info = (ItemInfo) child.getTag();
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int oldX = lp.x;
                int oldY = lp.y;
                int oldCoortX = lp.cellX;
                int oldCoortY = lp.cellY;
                if (mVertical) {
                    // Items at or past the chosen index move one cell further, leaving that cell
                    // empty: children at 0, 1, 2 with pos 1 end at 0, 2, 3. The ItemInfo model
                    // moves with the layout params.
                    if (oldCoortY >= pos[1]) {
                        lp.cellY += 1;
                        info.cellY += 1;
                    }
                } else {
                    if (oldCoortX >= pos[0]) {
                        lp.cellX += 1;
                        info.cellX += 1;
                    }
                }
                lp.tmpCellX = lp.cellX;
                lp.tmpCellY = lp.cellY;
                // setup runs with the grid lock on and temporary coordinates off; lp.x and lp.y
                // read right after it are taken as the target, and the saved useTmpCoords and an
                // unlocked state are restored.
                lp.isLockedToGrid = true;
                boolean useCoords = lp.useTmpCoords;
                lp.useTmpCoords = false;
                if (mVertical) {
                    lp.setup(mCellWidth, cellHeight, mWidthGap, mHeightGap, false, countY);
                } else {
                    lp.setup(cellWidth, mCellHeight, mWidthGap, mHeightGap, false, countX);
                }
                lp.useTmpCoords = useCoords;
                lp.isLockedToGrid = false;
                final int newX = lp.x;
                final int newY = lp.y;
                // The view is put back at its old position so the animator can start there and
                // move towards newX/newY.
                lp.setX(oldX);
                lp.setY(oldY);

                ValueAnimator va = LauncherAnimUtils.ofFloat(0f, 1f);
                va.setDuration(200L);
                va.setInterpolator(new LinearInterpolator());
                // Keyed by the layout params; the end listener removes the entry whether the run
                // completed or was cancelled.
                mReorderAnimators.put(lp, va);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float r = ((Float) animation.getAnimatedValue()).floatValue();
                        // Linear blend from the old to the new position, truncated to whole
                        // pixels.
                        lp.setX((int) ((1 - r) * oldX + r * newX));
                        lp.setY((int) ((1 - r) * oldY + r * newY));
                        child.requestLayout();
                    }
                });
                va.addListener(new AnimatorListenerAdapter() {
                    boolean cancelled = false;

                    public void onAnimationEnd(Animator animation) {
                        // A cancelled run leaves the item unlocked; a completed one locks it to
                        // its new grid cell and relayouts.
                        if (!cancelled) {
                            lp.isLockedToGrid = true;
                            child.requestLayout();
                        }
                        if (mReorderAnimators.containsKey(lp)) {
                            mReorderAnimators.remove(lp);
                        }
                    }

                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }
                });

                va.start();

                // Occupancy is marked from the already shifted cell coordinates.
                markCellsAsOccupiedForView(child, mOccupied);
                markCellsAsOccupiedForView(child, mTmpOccupied);
            }
        }
    }

    public final void collaspLayout() {
        int countX = 0;
        int countY = 0;
        if (mVertical) {
            countY = mCountY - 1;
        } else {
            countX = mCountX - 1;
        }

        // Only the axis chosen by mVertical shrinks and the other new count stays 0, so this
        // returns only when the shrinking count would drop below zero.
        if (mCountX < 0 || mCountY < 0 || countX < 0 || countY < 0) {
            return;
        }


        ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
        int cellWidth = 0;
        int cellHeight = 0;
        if (mVertical) {
            cellHeight = DeviceProfile.calculateCellHeight(
                    getMeasuredHeight() - (getPaddingTop() + getPaddingBottom()),
                    countY);
        } else {
            cellWidth = DeviceProfile.calculateCellWidth(
                    getMeasuredWidth() - (getPaddingLeft() + getPaddingRight()),
                    countX);
        }
        // The old count bounds the scan below, because cells past the new count may still hold
        // items.
        int lastCountX = 0;
        int lastCountY = 0;
        if (mVertical) {
            lastCountY = mCountY;
            mCountY = countY;
            mCellHeight = cellHeight;
        } else {
            lastCountX = mCountX;
            mCountX = countX;
            mCellWidth = cellWidth;
        }
        container.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap, mCountX, mCountY);
        // Occupancy arrays are rebuilt at the reduced size before any item moves and are refilled
        // child by child in the loop.
        mOccupied = new boolean[mCountX][mCountY];
        mTmpOccupied = new boolean[mCountX][mCountY];
        // First empty cell found so far; following items shift into it
        int index = -1;
        for (int i = 0; i < (mVertical ? lastCountY : lastCountX); i++) {
            View child;
            if (mVertical) {
                child = container.getChildAt(0, i);
            } else {
                child = container.getChildAt(i, 0);
            }

            // An empty cell becomes the target for the next item found.
            if (child == null) {
                index = i;
                continue;
            }
            final ItemInfo info = (ItemInfo) child.getTag();
            if (child.getLayoutParams() instanceof LayoutParams) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int oldX = lp.x;
                int oldY = lp.y;
                // Until an empty cell has been seen, index is -1, so the item keeps its cell and
                // index stays -1.
                int oldCoort = index;
                if (index >= 0) {
                    if (mVertical) {
                        oldCoort = lp.cellY;
                        lp.cellY = index;
                        info.cellY = index;
                    } else {
                        oldCoort = lp.cellX;
                        lp.cellX = index;
                        info.cellX = index;
                    }
                }
                lp.tmpCellX = lp.cellX;
                lp.tmpCellY = lp.cellY;
                lp.isLockedToGrid = true;
                boolean useCoords = lp.useTmpCoords;
                lp.useTmpCoords = false;
                if (mVertical) {
                    lp.setup(mCellWidth, cellHeight, mWidthGap, mHeightGap, false, countY);
                } else {
                    lp.setup(cellWidth, mCellHeight, mWidthGap, mHeightGap, false, countX);
                }
                lp.isLockedToGrid = false;
                lp.useTmpCoords = useCoords;
                final int newX = lp.x;
                final int newY = lp.y;
                // As in expandLayout, the view restarts from its old spot and animates to
                // newX/newY.
                lp.setX(oldX);
                lp.setY(oldY);

                markCellsAsOccupiedForView(child, mOccupied);
                markCellsAsOccupiedForView(child, mTmpOccupied);

                ValueAnimator va = LauncherAnimUtils.ofFloat(0f, 1f);
                va.setDuration(200L);
                va.setInterpolator(new LinearInterpolator());
                mReorderAnimators.put(lp, va);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float r = ((Float) animation.getAnimatedValue()).floatValue();
                        lp.setX((int) ((1 - r) * oldX + r * newX));
                        lp.setY((int) ((1 - r) * oldY + r * newY));
                        child.requestLayout();
                    }
                });
                va.addListener(new AnimatorListenerAdapter() {
                    boolean cancelled = false;

                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            lp.isLockedToGrid = true;
                            child.requestLayout();
                        }
                        if (mReorderAnimators.containsKey(lp)) {
                            mReorderAnimators.remove(lp);
                        }
                    }

                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }
                });

                va.start();
                // The cell this item just left becomes the next target, so items after a gap slide
                // down one by one: 4 cells holding items at 0, 2, 3 end at 0, 1, 2. With two
                // adjacent gaps (items at 0 and 3), index is already 2 when item 3 is reached, so
                // it moves to 2.
                index = oldCoort;
            }
        }
    }
}
