/*
 * Places child views at points supplied by a ShapeStyle template, so a set of app icons forms a
 * shape inside the view. refreshChildren rebuilds the children from the template's getCount and
 * getView. onLayout then centers each child on the point returned by getPosition for its index.
 * Positions are in screen-width pixels and are scaled by the view's shorter side over the screen
 * width, times the setScale value. scale starts at 0, which would collapse every child onto the
 * center, so setScale must be called before layout.
 */
package com.nl.widget.freestyle.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ShapeView extends ViewGroup {
    private List<View> childViews = new ArrayList<>();
    private ShapeView.ShapeStyle template;
    /**
     * Screen width in pixels, the unit of the template's positions.
     */
    private float screenWidth;
    private float scale;
    private int width;
    private float cellSize;

    public ShapeView(Context context) {
        super(context);
        this.initScreenWidth();
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initScreenWidth();
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initScreenWidth();
    }

    private void initScreenWidth() {
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        this.screenWidth = (float) dm.widthPixels;
    }

    public final void setTemplate(ShapeView.ShapeStyle shapeStyle) {
        this.template = shapeStyle;
        this.refreshChildren();
    }

    public final void refreshChildren() {
        // Both are cleared so that childViews always matches the current children.
        this.childViews.clear();
        this.removeAllViews();
        if (this.template != null) {
            for (int i = 0; i < this.template.getCount(); i++) {
                View view = this.template.getView(i);
                if (view != null) {
                    this.childViews.add(view);
                    this.addView(view);
                }
            }

            this.invalidate();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the children, whose own listeners handle the press
        // animation and clicks.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.width = this.getWidth();
        // For example, a 540 by 600 view on a 1080-pixel screen at scale 1 gives cellSize 540 /
        // 1080 = 0.5, so the point (540, 360) maps to (270, 180) before centering.
        this.cellSize = Math.min(this.getHeight(), this.width) / this.screenWidth * this.scale;
        if (this.template != null) {
            for (int i = 0; i < this.childViews.size(); i++) {
                View child = this.childViews.get(i);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                if (this.template != null) {
                    ShapeView.GridPosition position = this.template.getPosition(i);
                    // w is the side of the scaled square. Half the leftover width and height
                    // offsets it to the view's center, and subtracting half the child's size
                    // centers the child on its point. In the example above, w = 540 and the
                    // vertical offset is (600 - 540) / 2 = 30.
                    float w = (int) Math.min(this.getWidth() * this.scale, this.getHeight() * this.scale);
                    int x = (int) (position.x * this.cellSize) + (int) ((this.getWidth() - w) / 2.0F) - width / 2;
                    int y = (int) (position.y * this.cellSize) + (int) ((this.getHeight() - w) / 2.0F) - height / 2;
                    child.layout(x, y, x + width, y + height);
                }
            }
        }

    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Passing 0 for both specs (UNSPECIFIED, size 0) lets each child take its own wanted size,
        // which onLayout reads back with getMeasuredWidth and getMeasuredHeight.
        this.measureChildren(0, 0);
        // The view takes whatever size its parent offers; its children do not affect it.
        this.setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * A point in the template's pixel coordinates, before ShapeView scales it.
     */
    public static final class GridPosition {
        public int x;
        public int y;

        public GridPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Contract between ShapeView and a layout style. The view asks for the count, the views and
     * the positions, while the host pushes in the count, app list, title flag and widget id.
     */
    public interface ShapeStyle {
        int getLayoutMode();

        int getSwitchPattern();

        View getView(int index);

        void setCount(int count);

        int getCount();

        void setAppInfos(List<FreeStyleAppInfo> appInfos);

        void setShowAppTitle(boolean showAppTitle);

        ShapeView.GridPosition getPosition(int index);

        int getColumnCount();

        int getRowCount();

        void refresh();

        void setWidgetId(int widgetId);

        /**
         * The app-count bar runs from getMinCount to getMaxCount in getStepCount equal steps.
         */
        int getMinCount();

        int getMaxCount();

        int getStepCount();
    }
}
