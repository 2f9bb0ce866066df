/*
 * Prepares the cleanup row. The constructor finds the title, the divider container and the
 * CleanupToolView, then restyles them for background style 1 to 4 read from
 * SiderBarConfigActivity; any other value leaves them as inflated. setItemShown later expands or
 * collapses the whole row inside the RecyclerView.
 */
package com.welrovan.sidebar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SiderBarConfigActivity;
import com.welrovan.sidebar.utils.DensityUtil;
import com.welrovan.sidebar.view.CleanupToolView;

public final class CleanupHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    private View container;
    private LinearLayout dividerLayout;
    private CleanupToolView cleanupView;

    /**
     * Returns null when the layout had no view with id y.
     */
    public final CleanupToolView getCleanupView() {
        return cleanupView == null ? null : cleanupView;
    }

    public CleanupHolder(Context context,View view) {
        super(view);
        this.container = view;
        this.dividerLayout = (LinearLayout) view.findViewById(R.id.Q);
        this.cleanupView = (CleanupToolView) view.findViewById(R.id.y);
        this.titleView = (TextView) view.findViewById(R.id.P);

        // Read once at construction, so a style change affects only holders created afterwards.
        int style = SiderBarConfigActivity.getBackgroundStyle(context);
        if (style == 1) {
            titleView.setTextColor(0xffffffff);
            // The divider height comes from dimension f and its side margins from dimension c,
            // each truncated from float to int, so 1.5 px becomes 1.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.f));
            layoutParams.leftMargin = (int) (context.getResources().getDimension(R.dimen.c));
            layoutParams.rightMargin = (int) (context.getResources().getDimension(R.dimen.c));
            View divider = new View(context);
            divider.setBackgroundColor(context.getResources().getColor(R.color.g));
            // Styles 1, 2 and 4 each add one new divider view; style 3 adds none and styles the
            // container instead.
            dividerLayout.addView(divider, layoutParams);
        } else if (style == 2) {
            titleView.setTextColor(context.getResources().getColor(R.color.l));
            // Same as style 1, but with the height from dimension e, color d and no side margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.e));
            View divider = new View(context);
            divider.setBackgroundColor(context.getResources().getColor(R.color.d));
            dividerLayout.addView(divider, layoutParams);
        } else if (style == 3) {
            titleView.setTextColor(context.getResources().getColor(R.color.s));
            dividerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.E));
            // These margins are raw pixels rather than dp, and the params are edited in place,
            // taking effect at the next layout pass.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dividerLayout.getLayoutParams();
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 20;
            layoutParams.bottomMargin = 20;
        } else if (style == 4) {
            // Style 4 hides the title and sets its spacing in dp through DensityUtil.dpToPx,
            // instead of the fixed pixels of style 3.
            titleView.setVisibility(View.GONE);
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // cleanupView must already carry margin-capable layout params, or this cast throws.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cleanupView.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dpToPx(20, displayMetrics);
            layoutParams.bottomMargin = DensityUtil.dpToPx(20, displayMetrics);

            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams)dividerLayout.getLayoutParams();
            layoutParams1.leftMargin = DensityUtil.dpToPx(10,displayMetrics);
            layoutParams1.rightMargin = DensityUtil.dpToPx(10,displayMetrics);
            layoutParams1.bottomMargin = DensityUtil.dpToPx(0,displayMetrics);
            layoutParams1.topMargin = DensityUtil.dpToPx(0,displayMetrics);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.f));
            View divider = new View(context);
            divider.setBackgroundColor(context.getResources().getColor(R.color.g));
            dividerLayout.addView(divider, layoutParams2);
        }
    }

    public final void setItemShown(boolean shown) {
        // Assumes itemView already holds RecyclerView.LayoutParams, as a view inflated against the
        // RecyclerView does; null params or another type throw.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (shown) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            // Hiding sets GONE and zeroes both sizes so the row takes no space; showing restores
            // WRAP_CONTENT height and MATCH_PARENT width.
            itemView.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        // Reassigning the edited params requests a new layout, so the change is applied.
        itemView.setLayoutParams(layoutParams);
    }
}
