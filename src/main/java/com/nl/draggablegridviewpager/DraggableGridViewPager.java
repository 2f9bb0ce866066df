/*
 * Each adapter item becomes one child view, laid out in pages of 4×4 cells placed side by side,
 * and the current page is shown by scrolling the view. All touches are taken here: a down starts a
 * long-press timer, a long press lifts the item, moves drag it, and an up drops it, counts as a
 * tap on the same cell, or swipes a page. The drop listener only learns of the move and must
 * reorder the adapter itself.
 */
package com.nl.draggablegridviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.nl.launcher.AppInfo;
import com.nl.launcher.ItemInfo;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.data.DrawerResortManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A grid of the adapter's items in pages side by side. A long press picks an item up; it follows
 * the finger and, when let go over another cell, the drop listener is told where it went.
 */
public class DraggableGridViewPager extends ViewGroup {

    /** Told that the item at from was dropped on the cell dest. */
    public interface OnDropListener {
        void onDrop(int from, int dest);
    }

    /** Told how a drag goes; every step is optional. */
    public interface DragListener {
        default void onDragStart(int position) {
        }

        default void onDragEnd(int position) {
        }
    }

    /**
     * The drawer order the user set on this screen: apps by their saved place; apps without one
     * follow, by name.
     */
    public static class FrequencyComparator implements Comparator<ItemInfo> {
        /**
         * Flattened component names mapped to saved places; a name listed twice keeps its later
         * index.
         */
        private final HashMap<String, Integer> mIndex = new HashMap<String, Integer>();
        private final Comparator<ItemInfo> mByName = LauncherModel.getAppNameComparator();

        public FrequencyComparator(Context context) {
            List<DrawerResortManager.SortApps> apps = DrawerResortManager.getInstance(context).getSortApps();
            for (DrawerResortManager.SortApps app : apps) {
                mIndex.put(app.sComponentName, app.sIndex);
            }
        }

        private Integer indexOf(ItemInfo info) {
            if (info instanceof AppInfo && ((AppInfo) info).componentName != null) {
                return mIndex.get(((AppInfo) info).componentName.flattenToString());
            }
            return null;
        }

        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            Integer ia = indexOf(a);
            Integer ib = indexOf(b);
            // Apps with a saved place come first in that order, e.g. places 3 and 5 both sort
            // before any app without one; the rest fall back to the name comparator.
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            } else if (ia != null) {
                return -1;
            } else if (ib != null) {
                return 1;
            }
            return mByName.compare(a, b);
        }
    }

    /**
     * 4 × 4 = 16 items per page; positionAt, onLayout and snapToPage all depend on these.
     */
    private static final int COL_COUNT = 4;
    private static final int ROW_COUNT = 4;

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };
    private DragListener mDragListener;
    private OnDropListener mOnDropListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

    private int mCurrentPage;
    private int mCellWidth;
    private int mCellHeight;
    /**
     * Index of the lifted child, or -1 when no drag runs.
     */
    private int mDragPosition = -1;
    /**
     * Cell under the finger at ACTION_DOWN, or -1 when the press began outside any item.
     */
    private int mDownPosition = -1;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;
    /**
     * Posted at each down on an item and removed by an up, a cancel or a move past the touch slop,
     * so it runs only for a press held still for the long-press timeout.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag(mDownPosition);
        }
    };

    public DraggableGridViewPager(Context context) {
        this(context, null);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the observer from the old adapter to the new one, so only the current adapter's
     * changes rebuild the children.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        dataSetChanged();
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        mOnDropListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * Drops all children and asks the adapter for fresh views, passing no view to recycle, so any
     * change rebuilds the whole grid.
     */
    private void dataSetChanged() {
        removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addView(mAdapter.getView(i, null, this));
            }
        }
        requestLayout();
    }

    private int itemsPerPage() {
        return COL_COUNT * ROW_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // Cells are the inner size split four ways, at least 1 px so positionAt never divides by
        // zero; e.g. 1080 px wide with no padding gives 270 px cells.
        mCellWidth = Math.max(1, innerWidth / COL_COUNT);
        mCellHeight = Math.max(1, innerHeight / ROW_COUNT);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A lifted child that has been moved keeps its current frame, so a relayout does not
            // pull it back from under the finger.
            if (i == mDragPosition && child.getTranslationX() != 0) {
                continue;
            }
            int page = i / itemsPerPage();
            int inPage = i % itemsPerPage();
            // Each later page sits one full width further right; e.g. item 21 is page 1, cell 5,
            // so column 1 and row 1 of the second page.
            int left = page * pageWidth + getPaddingLeft() + (inPage % COL_COUNT) * mCellWidth;
            int top = getPaddingTop() + (inPage / COL_COUNT) * mCellHeight;
            child.layout(left, top, left + mCellWidth, top + mCellHeight);
        }
    }

    /** The item position under the point (in this view's coordinates), or -1. */
    private int positionAt(float x, float y) {
        // Takes a point relative to the visible page and adds the current page's offset itself.
        int col = (int) ((x - getPaddingLeft()) / mCellWidth);
        int row = (int) ((y - getPaddingTop()) / mCellHeight);
        if (col < 0 || col >= COL_COUNT || row < 0 || row >= ROW_COUNT) {
            return -1;
        }
        int position = mCurrentPage * itemsPerPage() + row * COL_COUNT + col;
        // Cells past the last item on a part-filled page give -1.
        return position < getChildCount() ? position : -1;
    }

    private void startDrag(int position) {
        if (position < 0) {
            return;
        }
        View child = getChildAt(position);
        if (mOnItemLongClickListener != null) {
            // The parent argument is null and the id equals the position.
            mOnItemLongClickListener.onItemLongClick(null, child, position, position);
        }
        mDragPosition = position;
        // The scale marks the lifted item; endDrag restores it.
        child.setScaleX(1.2f);
        child.setScaleY(1.2f);
        if (mDragListener != null) {
            mDragListener.onDragStart(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event keeps it from the children, so clicks and long clicks reach listeners
        // only through this view's own handling.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX() + getScrollX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = y;
                // Hit-tests with the raw x, since positionAt already accounts for the page.
                mDownPosition = positionAt(ev.getX(), y);
                if (mDownPosition >= 0) {
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition >= 0) {
                    View child = getChildAt(mDragPosition);
                    // The lifted child follows the finger by translation only; its layout frame
                    // stays put until the drop.
                    child.setTranslationX(ev.getX() - mDownX);
                    child.setTranslationY(y - mDownY);
                } else if (Math.abs(ev.getX() - mDownX) > mTouchSlop
                        || Math.abs(y - mDownY) > mTouchSlop) {
                    removeCallbacks(mLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                // Order matters: an active drag wins, then a tap on the same cell, then a swipe;
                // e.g. with a width of 1080, moving left by more than 270 px goes to the next
                // page.
                if (mDragPosition >= 0) {
                    endDrag(positionAt(ev.getX(), y));
                } else if (mDownPosition >= 0 && positionAt(ev.getX(), y) == mDownPosition) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, getChildAt(mDownPosition),
                                mDownPosition, mDownPosition);
                    }
                } else if (ev.getX() - mDownX < -getWidth() / 4f) {
                    snapToPage(mCurrentPage + 1);
                } else if (ev.getX() - mDownX > getWidth() / 4f) {
                    snapToPage(mCurrentPage - 1);
                }
                mDownPosition = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                // Cancel ends any drag with dest -1, so the item snaps back and no drop is
                // reported.
                endDrag(-1);
                mDownPosition = -1;
                break;
        }
        return true;
    }

    private void endDrag(int dest) {
        int from = mDragPosition;
        // Cleared first so the following layout places every child normally again.
        mDragPosition = -1;
        if (from < 0) {
            return;
        }
        View child = getChildAt(from);
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setScaleX(1f);
        child.setScaleY(1f);
        if (mDragListener != null) {
            mDragListener.onDragEnd(from);
        }
        // No drop is reported for a release outside all items or back on the item's own cell.
        if (dest >= 0 && dest != from && mOnDropListener != null) {
            mOnDropListener.onDrop(from, dest);
        }
        requestLayout();
    }

    private void snapToPage(int page) {
        // The page count rounds up, e.g. 17 items make 2 pages; with no items the clamp still
        // yields page 0.
        int pages = (getChildCount() + itemsPerPage() - 1) / itemsPerPage();
        mCurrentPage = Math.max(0, Math.min(page, pages - 1));
        // Pages scroll by the full view width, matching the page width used in onLayout.
        scrollTo(mCurrentPage * getWidth(), 0);
    }
}
