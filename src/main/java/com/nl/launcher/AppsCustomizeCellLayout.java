/*
 * A drawer page built on CellLayout, in which grid icons live in the shortcuts container. Any
 * other child view, such as a page's own list, is measured and placed to fill the padded area. At
 * most one child holds the A-Z ruler's focus mark at a time, and it is tracked in mFocusedView.
 */
package com.nl.launcher;

import android.view.View;

/**
 * A page of the drawer: a grid of app icons (and on the first page the suggestions and drawer
 * folders). The vertical, list and category pages put one scrolling view on it instead and fill
 * it in {@link #syncPageItems()}.
 */
public class AppsCustomizeCellLayout extends CellLayout implements Page {

    /** An icon the A-Z ruler can point at while it is dragged. */
    public interface FastScrollFocusableView {
        void setFastScrollFocused(boolean focused);
    }

    /** The pager this page belongs to (the drawer or the edit panel). */
    protected PagedView mParent;
    /** Which list the page shows ("APPS" for the drawer's apps). */
    protected String mTabtag;
    protected Launcher mLauncher;
    private boolean mIsSmallPhoneAndTwoTextLine;
    private View mFocusedView;

    public AppsCustomizeCellLayout(Launcher launcher, PagedView parent, String tabTag) {
        super(launcher);
        mLauncher = launcher;
        mParent = parent;
        mTabtag = tabTag;
    }

    @Override
    public int getPageChildCount() {
        return getShortcutsAndWidgets().getChildCount();
    }

    @Override
    public void removeAllViewsOnPage() {
        removeAllViews();
        // Clearing the page also removes any layer type the page had set.
        setLayerType(LAYER_TYPE_NONE, null);
    }

    /**
     * Fills the page from the pager's data: the pages that show a list or grid of their own fill
     * it here; a grid page is filled by the pager.
     */
    public void syncPageItems() {
    }

    /** On a small phone with two-line labels the rows keep no gap, so the labels fit. */
    public void setIsSmallPhoneAndTwoTextLine(boolean b) {
        mIsSmallPhoneAndTwoTextLine = b;
        // requestLayout makes onMeasure run again, so the change to the gap takes effect.
        requestLayout();
    }

    /** Marks the item at the position of this page for the A-Z ruler. */
    public void jumpToPosition(int position) {
        // The previous mark is cleared first, so no more than one item is marked.
        cancelFocusabelView();
        View v = getShortcutsAndWidgets().getChildAt(position);
        // getChildAt gives null for a position out of range, which fails the instanceof test, so
        // nothing is marked.
        if (v instanceof FastScrollFocusableView) {
            ((FastScrollFocusableView) v).setFastScrollFocused(true);
            mFocusedView = v;
        }
    }

    /** The ruler's letter; the grid pages are reached by position instead. */
    public void jumpToPosition(String position) {
        // Only "cancel_ruler" has an effect here; any other letter is ignored on a grid page.
        if ("cancel_ruler".equals(position)) {
            cancelFocusabelView();
        }
    }

    /** Takes the ruler's mark off the item it was on. */
    public void cancelFocusabelView() {
        if (mFocusedView instanceof FastScrollFocusableView) {
            ((FastScrollFocusableView) mFocusedView).setFastScrollFocused(false);
        }
        mFocusedView = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mIsSmallPhoneAndTwoTextLine) {
            // The gap is set to zero before the base measure, so the grid is measured without it.
            mHeightGap = 0;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A page that shows a list or grid of its own holds it beside the cell container.
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != getShortcutsAndWidgets()) {
                // Math.max keeps the size at zero or more when the padding is larger than the
                // page: a measured width of 100 with 60 of padding on each side gives -20, which
                // is measured as 0.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != getShortcutsAndWidgets()) {
                // The child is placed in the page's own coordinates, from the padding inset to the
                // size minus the right and bottom padding.
                child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(),
                        b - t - getPaddingBottom());
            }
        }
    }
}
