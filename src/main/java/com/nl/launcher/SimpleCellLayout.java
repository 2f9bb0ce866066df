/*
 * Lays out one page of the app picker as a fixed grid of equal cells and fills it with checkable
 * icons for one slice of the parent SimpleAllAppsView's app list. syncPageItems takes the apps
 * from index page * cellsPerPage up to the next page boundary. For each one it creates an
 * AppItemLayout with icon, title, check state and click listener, and gives it a cell through
 * LayoutParams. onMeasure turns each cell into a pixel offset and sizes each child exactly to its
 * cell. onLayout places the children at those offsets, shifted so the grid is centered
 * horizontally. The grid is 4 x 4 on phones in portrait, 4 columns by 3 rows in landscape and 7 x
 * 4 on tablets.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.nl.R;

import java.util.List;
import java.util.Set;

/**
 *
 * 提供单页到格子布局
 *
 */
final class SimpleCellLayout extends ViewGroup implements Page
{
    /**
     * The owning picker: its mApps and mSelectedApps are read directly when a page is filled, and
     * it receives every icon click.
     */
    private SimpleAllAppsView mParent;

    private int mCellWidth;
    private int mCellHeight;
    private int mWidthGap;
    private int mHeightGap;

    private int mCellCountX;
    private int mCellCountY;

    public SimpleCellLayout (Context context, SimpleAllAppsView parent)
    {
        super (context);
        mParent = parent;

        // 设置格子到布局
        Resources res = context.getResources ();

        mCellWidth = res.getDimensionPixelSize (R.dimen.apps_select_cell_width);
        mCellHeight = res.getDimensionPixelSize (R.dimen.apps_select_cell_height);

        mHeightGap = res.getDimensionPixelSize (R.dimen.apps_select_icon_gap);
        // Columns and rows are spaced by the same gap.
        mWidthGap = mHeightGap;

        // 获取横纵向，并存储不同情况下的格子数，默认是4行4列
        boolean landscape =
            getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int tCellCountX = 4;
        int tCellCountY = landscape ? 3 : 4;

        // 判断是否为平板，如果是平板，则给出另外的格式
        if (getResources ().getBoolean (R.bool.is_tablet))
        {
            tCellCountX = landscape ? 7 : 7;
            tCellCountY = landscape ? 4 : 4;
        }

        // The product mCellCountX * mCellCountY is the page size used by syncPageItems.
        // SimpleAllAppsView.init counts pages with the same product: 16, 12 or 28.
        mCellCountX = tCellCountX;
        mCellCountY = tCellCountY;
    }

    public void removeAllViewsOnPage()
    {
        removeAllViewsInLayout ();
    }

    public int getPageChildCount()
    {
        return super.getChildCount ();
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSpecMode = MeasureSpec.getMode (widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize (widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode (heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize (heightMeasureSpec);

        // 规格异常，不处理
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED)
        {
            // Both directions need a bound, because the reported size comes either from the spec
            // or from the grid.
            throw new RuntimeException ("SimpleCellLayout cannot have UNSPECIFIED dimensions");
        }

        // 获取四边到边距
        int paddingLeft = getPaddingLeft ();
        int paddingRight = getPaddingRight ();
        int paddingTop = getPaddingTop ();
        int paddingBottom = getPaddingBottom ();

        // Only the width mode is checked. Under AT_MOST both width and height are replaced by the
        // grid size, whatever the height mode; otherwise both spec sizes are reported as given.
        // Example: 4 cells of 100 px with 10 px gaps and no padding give 4 * 100 + 3 * 10 = 430
        // px.
        if (widthSpecMode == MeasureSpec.AT_MOST)
        {
            // AT_MOST 时，根据格子数计算宽度和高度
            widthSpecSize = paddingLeft + paddingRight + (mCellWidth * mCellCountX)
                + ((mCellCountX - 1) * mWidthGap);
            heightSpecSize = paddingTop + paddingBottom + (mCellHeight * mCellCountY)
                + ((mCellCountY - 1) * mHeightGap);
        }

        // 便利所有子项，调用子项Measure
        int count = getChildCount ();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt (i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams ();
            
            // 赋值格子尺寸信息
            int cellWidth = mCellWidth;
            int cellHeight = mCellHeight;
            int widthGap = mWidthGap;
            int heightGap = mHeightGap;
            int cellX = lp.cellX;
            int cellY = lp.cellY;
            
            // 计算当前布局项的宽度和高度，内容值剔除外边距
            lp.width = (cellWidth) - lp.leftMargin - lp.rightMargin;
            lp.height = (cellHeight) - lp.topMargin - lp.bottomMargin;

            // 计算当前布局项的位置点坐标，确定(0,0)轴坐标位置，再此基础上，设定当前坐标的宽度和高度。
            lp.x = (cellWidth + widthGap) * cellX + paddingLeft + lp.leftMargin;
            lp.y = (cellHeight + heightGap) * cellY + paddingTop + lp.topMargin;

            // 执行测量操作
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec (lp.width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec (lp.height, MeasureSpec.EXACTLY);
            child.measure (childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // 设置自身到限定
        setMeasuredDimension (widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
    	// 计算实际在屏幕中到宽度位置，使格子水平居中
        int tOffSize = (getMeasuredWidth ()
            - ((getPaddingLeft () + getPaddingRight () + (mCellCountX * mCellWidth) + (mWidthGap * (mCellCountX - 1)))))
            / 2;
        // This is half the width left over beside the grid. For example, a 500 px wide view with a
        // 430 px grid shifts every child 35 px right. A grid wider than the view gives a negative
        // value. Rows are not centered vertically.
        final int tOffSizeX = tOffSize;

        int count = getChildCount ();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt (i);
            // GONE children get no layout pass, and no other item moves into their cell.
            if (child.getVisibility () != GONE)
            {
                LayoutParams lp = (LayoutParams) child.getLayoutParams ();

                // 计算子项到实际位置
                final int childLeft = lp.x + tOffSizeX;
                final int childTop = lp.y;
                // Uses the size stored in the params by onMeasure; this equals the measured size
                // because children are measured EXACTLY.
                child.layout (childLeft, childTop, childLeft + lp.width, childTop + lp.height);
            }
        }
    }

    @Override
    public void requestChildFocus (View child, View focused)
    {
        super.requestChildFocus (child, focused);
        // After the normal focus handling, asks for the focused child's drawing rectangle to be
        // brought on screen.
        if (child != null)
        {
            Rect focusedRect = new Rect ();
            child.getDrawingRect (focusedRect);
            requestRectangleOnScreen (focusedRect);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams (AttributeSet attrs)
    {
        return new LayoutParams (getContext (), attrs);
    }

    @Override
    protected boolean checkLayoutParams (ViewGroup.LayoutParams p)
    {
        // Params of any other type fail this check, and ViewGroup then converts them through
        // generateLayoutParams(ViewGroup.LayoutParams), which leaves cellX and cellY at 0.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams (ViewGroup.LayoutParams p)
    {
        return new LayoutParams (p);
    }

    /**
     * 记录子项所在格子位置及坐标的布局参数
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams
    {
        public LayoutParams ()
        {
            super (MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams (Context c, AttributeSet attrs)
        {
            super (c, attrs);
        }

        public LayoutParams (ViewGroup.LayoutParams source)
        {
            super (source);
        }

        /**
         * This is the only constructor that sets a cell; the others leave cellX and cellY at 0.
         */
        public LayoutParams (int cellX, int cellY)
        {
            super (MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
        }

        public int cellX;
        public int cellY;
        /**
         * Pixel position of the child's top-left corner in this view, written by onMeasure and
         * read by onLayout before the centering offset is added.
         */
        int x;
        int y;

        public String toString()
        {
            return "(" + this.cellX + ", " + this.cellY + ")";
        }
    }

    /**
     * 同步页面中的应用到显示
     */
    public void syncPageItems(int page)
    {
        // Clears the page without requesting a layout; the addView calls below request one.
        removeAllViewsInLayout ();

        // 确定当前应有的格子数
        int numItemsPerPage = mCellCountX * mCellCountY;

        // 数据下标 = 当前页 * 单页格子数
        int startIndex = page * numItemsPerPage;

        // Shares the parent's lists directly, so the page shows the list order and selection as
        // they are at the time of the call. Example: page 1 of a 16-cell grid covers indexes 16 to
        // 31, cut off at mApps.size().
        List<AppInfo> mApps = mParent.mApps;
        Set<ComponentName> mSelectedApps = mParent.mSelectedApps;

        // 结束下标，不能超过数据源的Size
        int endIndex = Math.min (startIndex + numItemsPerPage, mApps.size ());

        // 循环遍历，同步
        for (int i = startIndex; i < endIndex; i++)
        {
            // 获取当前状态
            AppInfo info = mApps.get (i);

            // 创建AppItem
            AppItemLayout item = new AppItemLayout (getContext ());

            // 赋值创建内容
            Bitmap tBitmap = info.iconBitmap;
            // The icon sits above the text, and each item wraps the bitmap in its own
            // FastBitmapDrawable.
            item.setCompoundDrawablesWithIntrinsicBounds (null, new FastBitmapDrawable (tBitmap),
                null, null);
            item.setText (info.title);
            // Clicks go to SimpleAllAppsView.onClick, which finds the app through the tag set
            // below.
            item.setOnClickListener (mParent);
            item.setChecked (mSelectedApps.contains (info.componentName));
            item.setTag (info);

            // 创建X和Y信息
            int xPos = (i - startIndex) % mCellCountX;
            // Fills rows left to right: with 4 columns, offset 5 on a page goes to cell (1, 1).
            int yPos = (i - startIndex) / mCellCountX;

            LayoutParams lp = new LayoutParams (xPos, yPos);
            // The item is added only when its cell lies inside the grid.
            if (lp.cellX >= 0 && lp.cellX <= mCellCountX - 1 && lp.cellY >= 0
                && lp.cellY <= mCellCountY - 1)
            {
                addView (item, lp);
            }
        }
    }
}
