/*
 * Shows one page of a hidden-apps picker as a fixed grid of icon cells. The constructor sets the
 * cell size from resources, the grid size from orientation and screen diagonal, and the gaps from
 * screen width or a resource. syncPageItems rebuilds the children from a slice of the parent's
 * mShowApps, giving each a LayoutParams with its grid column and row. onMeasure turns those cells
 * into pixel positions and exact sizes, and onLayout centers the grid horizontally. Because
 * children only exist after syncPageItems, a page stays empty until it has been called for that
 * page index.
 */
package com.nl.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.nl.launcher.data.UserFonts;

import java.util.ArrayList;

/**
 * Cell counts, sizes and gaps are fixed at construction, so every page built by this instance uses
 * the same grid.
 */
final class SimpleHideCellLayout extends ViewGroup implements Page {
    private int mCellCountX;
    private int mCellCountY;
    private int mCellHeight;
    private int mCellWidth;
    private int mHeightGap;
    private SimpleHideAppsView mParent;
    private int mWidthGap;

    @Override // com.nl.launcher.Page
    public final int getPageChildCount() {
        // Reports 0 whatever syncPageItems has added.
        return 0;
    }

    @Override // com.nl.launcher.Page
    public final void removeAllViewsOnPage() {
        removeAllViewsInLayout();
    }

    /**
     * The context must be an Activity, because it is cast to reach the window manager for display
     * metrics.
     */
    public SimpleHideCellLayout(Context context, SimpleHideAppsView parent) {
        super(context);
        this.mParent = parent;
        Resources r = context.getResources();
        boolean isLargeTablet = r.getBoolean(com.welrovan.nl.R.bool.is_large_tablet);
        if (!isLargeTablet) {
            this.mCellWidth = r.getDimensionPixelSize(com.welrovan.nl.R.dimen.apps_select_cell_width);
            this.mCellHeight = r.getDimensionPixelSize(com.welrovan.nl.R.dimen.apps_select_cell_height);
        } else {
            this.mCellWidth = r.getDimensionPixelSize(com.welrovan.nl.R.dimen.apps_select_cell_width_large);
            this.mCellHeight = r.getDimensionPixelSize(com.welrovan.nl.R.dimen.apps_select_cell_height_large);
        }
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
        boolean isLandscape = getResources().getConfiguration().orientation == 2;
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int density = dm.densityDpi;
        int width = display.getWidth();
        int height = display.getHeight();
        // Screen diagonal in inches
        float screenSize = (float) Math.sqrt(height * height + width * width) / density;
        boolean isSmallScreen = screenSize < 4.1f;
        if (isSmallScreen) {
            if (isLandscape) {
                this.mCellCountX = 4;
                this.mCellCountY = 2;
            } else {
                this.mCellCountX = 3;
                this.mCellCountY = 3;
            }
        } else {
            this.mCellCountX = 4;
            if (isLandscape) {
                this.mCellCountY = 3;
            } else {
                this.mCellCountY = 4;
            }
        }
        if (!isLargeTablet) {
            Point size = new Point();
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            // Falls back to getSize when getRealSize throws an Error, so the width still gets
            // measured.
            try {
                d.getRealSize(size);
            } catch (Error e) {
                d.getSize(size);
            }
            d.getMetrics(new DisplayMetrics());
            // The shorter side is used, so the gaps match the portrait width whatever the current
            // orientation.
            int screenWidth = Math.min(size.x, size.y);
            int titleHeight = 0;
            if (isLandscape && !isSmallScreen) {
                titleHeight = r.getDimensionPixelSize(com.welrovan.nl.R.dimen.hide_app_title_height) * 2;
            }
            int widthNeeded = this.mCellCountX * this.mCellWidth;
            // Example: shorter side 1080, 4 columns of 200 px: (1080 - 800) / 7 = 40 px per gap.
            // With a doubled title height of 96 px in landscape, the height gap is (1080 - 96 -
            // 800) / 7 = 26 after integer division.
            this.mWidthGap = (screenWidth - widthNeeded) / (this.mCellCountX + 3);
            this.mHeightGap = ((screenWidth - titleHeight) - widthNeeded) / (this.mCellCountX + 3);
            return;
        }
        // Large tablets skip the screen-based gaps and use a resource gap, with the horizontal gap
        // set to twice the vertical one.
        this.mHeightGap = r.getDimensionPixelSize(com.welrovan.nl.R.dimen.hide_apps_select_icon_gap);
        this.mWidthGap = this.mHeightGap;
        this.mWidthGap *= 2;
    }

    @Override // android.view.ViewGroup, android.view.View
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Mode 0 is UNSPECIFIED; the grid has to be given a bound or an exact size.
        if (widthMode == 0 || heightMode == 0) {
            throw new RuntimeException("SimpleCellLayout cannot have UNSPECIFIED dimensions");
        }
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        // Integer.MIN_VALUE is AT_MOST. In that mode both sizes shrink to the grid plus padding;
        // EXACTLY keeps the sizes it was given.
        if (widthMode == Integer.MIN_VALUE) {
            widthSize = left + right + (this.mCellCountX * this.mCellWidth) + ((this.mCellCountX - 1) * this.mWidthGap);
            heightSize = top + bottom + (this.mCellCountY * this.mCellHeight) + ((this.mCellCountY - 1) * this.mHeightGap);
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int cw = this.mCellWidth;
            int ch = this.mCellHeight;
            int widthGap = this.mWidthGap;
            int heightGap = this.mHeightGap;
            int cellX = lp.cellX;
            int cellY = lp.cellY;
            lp.width = (cw - lp.leftMargin) - lp.rightMargin;
            lp.height = (ch - lp.topMargin) - lp.bottomMargin;
            // Example: cell width 200, gap 40, column 2, left padding 10, no margin: x = 240 * 2 +
            // 10 = 490. These cached positions are what onLayout reads.
            lp.x = ((cw + widthGap) * cellX) + left + lp.leftMargin;
            lp.y = ((ch + heightGap) * cellY) + top + lp.topMargin;
            child.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override // android.view.ViewGroup, android.view.View
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        // Width of the whole grid: each column adds cell plus gap, then one trailing gap is
        // removed.
        int mMeasuredWidth = (((this.mCellCountX * (this.mCellWidth + this.mWidthGap)) + left + right) - this.mWidthGap) + 0;
        // Half the spare width shifts every child right to center the grid. Example: measured
        // 1080, grid 4 * 240 - 40 = 920, so the offset is 80.
        int lOff = (getMeasuredWidth() - mMeasuredWidth) / 2;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Gone children get no layout, but they still keep their cell.
            if (child.getVisibility() != View.GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childLeft = lp.x + lOff;
                int childTop = lp.y;
                child.layout(childLeft, childTop, lp.width + childLeft, lp.height + childTop);
            }
        }
    }

    @Override // android.view.ViewGroup, android.view.ViewParent
    public final void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Passes the child's drawing rectangle, which is in the child's own coordinates, to
        // requestRectangleOnScreen on this layout.
        if (child != null) {
            Rect r = new Rect();
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }

    /**
     * cellX and cellY pick the grid slot; x and y hold the pixel origin that onMeasure writes and
     * onLayout reads.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        int x;
        int y;
        public int cellX;
        public int cellY;

        public LayoutParams(int cellX, int cellY) {
            // MATCH_PARENT is only a placeholder, since onMeasure overwrites width and height with
            // the cell size minus margins.
            super(-1, -1);
            this.cellX = cellX;
            this.cellY = cellY;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams() {
            super(-1, -1);
        }

        @Override // android.view.ViewGroup.MarginLayoutParams, android.view.ViewGroup.LayoutParams
        public String toString() {
            return "(" + this.cellX + ", " + this.cellY + ")";
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    protected final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params type goes through generateLayoutParams, and the copy keeps cellX and
        // cellY at 0, so such a child lands in the first cell.
        return p instanceof LayoutParams;
    }

    @Override // android.view.ViewGroup
    protected final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override // android.view.ViewGroup
    public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public final void syncPageItems(int page) {
        // Old children are dropped first, so calling it twice for the same page does not add
        // duplicates.
        removeAllViewsInLayout();
        int countX = this.mCellCountX;
        int itemsOnPage = countX * this.mCellCountY;
        // Example: a 4x4 grid on page 2 starts at item 32 and ends before min(48, list size).
        int index = itemsOnPage * page;
        ArrayList<AppInfo> allApps = this.mParent.mShowApps;
        // Relies on the parent's context being a HideAppsShowActivity, which is expected to refill
        // mShowApps before the list is read again.
        if (allApps == null) {
            StringBuilder sb = new StringBuilder("apps: ");
            sb.append(allApps);
            ((HideAppsShowActivity) this.mParent.mContext).resetInitApps();
            allApps = this.mParent.mShowApps;
        }
        int endIndex = Math.min(index + itemsOnPage, allApps.size());
        for (int i = index; i < endIndex; i++) {
            AppInfo info = allApps.get(i);
            HideAppItemLayout tv = new HideAppItemLayout(getContext());
            Bitmap icon = info.iconBitmap;
            tv.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(icon), null, null);
            if (!getResources().getBoolean(com.welrovan.nl.R.bool.is_large_tablet)) {
                CharSequence title = info.title;
                tv.setText(title);
                if (title != null) {
                    tv.setTextColor(getResources().getColor(android.R.color.white));
                    Typeface typeface = UserFonts.getTypefaceFromPref(getContext());
                    if (typeface != null) {
                        tv.setTypeface(typeface, UserFonts.getTypefaceStyleFromPref(getContext()));
                    }
                }
            }
            tv.setOnClickListener(this.mParent);
            tv.setOnTouchListener(this.mParent);
            tv.setTag(info);
            // Offset 5 in a 4-column grid gives column 5 % 4 = 1 and row 5 / 4 = 1.
            int offSet = i - index;
            int x = offSet % this.mCellCountX;
            int y = offSet / this.mCellCountX;
            LayoutParams lp = new LayoutParams(x, y);
            if (lp.cellX >= 0 && lp.cellX <= this.mCellCountX - 1 && lp.cellY >= 0 && lp.cellY <= this.mCellCountY - 1) {
                addView(tv, lp);
            }
        }
        // Redraws with the new children; measuring and layout then place them.
        invalidate();
    }
}
