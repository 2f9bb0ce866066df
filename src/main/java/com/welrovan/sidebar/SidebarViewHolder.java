/*
 * Binds the views of one sidebar card and styles them once, in the constructor. Styling follows
 * the background style number that SiderBarConfigActivity.getBackgroundStyle reads from the
 * default shared preferences. Each of the values 1 to 4 changes text visibility and colours,
 * margins, backgrounds, or adds a bottom divider view; any other value leaves the inflated layout
 * untouched. The style is read only at construction, so an existing holder keeps its look after
 * the preference changes. The constructor also records whether the screen diagonal is 4 inches or
 * less, and setItemVisible collapses or restores the whole row.
 */
package com.welrovan.sidebar;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovan.sidebar.utils.DensityUtil;
import com.welrovan.sidebar.view.BatteryManageView;

public final class SidebarViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout container;
    private BatteryManageView batteryView;
    private View itemRoot;
    private TextView subText;
    public TextView titleText;
    /**
     * True when the physical diagonal computed in the constructor is at most 4.0 inches. It is set
     * once and never recomputed.
     */
    public boolean smallScreen;

    public SidebarViewHolder(Context context, View root) {
        super(root);

        container = (RelativeLayout) root.findViewById(R.id.p);
        batteryView = (BatteryManageView) root.findViewById(R.id.r);

        itemRoot = root;

        titleText = (TextView) root.findViewById(R.id.l);
        subText = (TextView) root.findViewById(R.id.k);

        // 判断手机是否小屏手机
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int densityDpi = dm.densityDpi;
        // Holds the square of the width in pixels, not the width. Its square root, together with
        // the squared height, gives the diagonal by Pythagoras.
        double screenWidth = dm.widthPixels * dm.widthPixels;
        double screenHeight = dm.heightPixels * dm.heightPixels;
        double diagonalPixels = Math.sqrt(screenWidth + screenHeight);
        // Diagonal pixels divided by dots per inch gives inches. For 720x1280 at 320 dpi:
        // sqrt(518400 + 1638400) ≈ 1468.6, and 1468.6 / 320 ≈ 4.59, so the screen is not small.
        // For 480x800 at 240 dpi: ≈ 933 / 240 ≈ 3.89, so it is small.
        double screenSize = (float) diagonalPixels / densityDpi;
        if (screenSize <= 4.0f) {
            smallScreen = true;
        } else {
            smallScreen = false;
        }

        // 设置侧边栏卡片背景
        int backgroundStyle = SiderBarConfigActivity.getBackgroundStyle(context);
        // Style 1 hides the subtitle, makes the title white and adds a divider with dimension c as
        // its side margins. The divider is pinned to the container's bottom.
        if (backgroundStyle == 1) {
            subText.setVisibility(View.GONE);
            titleText.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams params;

            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) context.getResources().getDimension(R.dimen.f));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.c);
            params.rightMargin = (int) context.getResources().getDimension(R.dimen.c);

            View guidingLine = new View(context);
            guidingLine.setBackgroundColor(context.getResources().getColor(R.color.g));

            container.addView(guidingLine, params);
        } else if (backgroundStyle == 2) {
            RelativeLayout.LayoutParams params;

            subText.setVisibility(View.VISIBLE);
            titleText.setTextColor(context.getResources().getColor(R.color.l));

            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().
                    getDimension(R.dimen.e));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            View guidingLine = new View(context);
            guidingLine.setBackgroundColor(context.getResources().getColor(R.color.d));

            container.addView(guidingLine, params);
        } else if (backgroundStyle == 3) {
            titleText.setTextColor(context.getResources().getColor(R.color.s));
            container.setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.E));

            // The container's layout params must be MarginLayoutParams, which they are when the
            // parent layout supports margins; otherwise this cast throws.
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) container.
                    getLayoutParams();
            mp.leftMargin = 20;
            mp.rightMargin = 20;
            mp.bottomMargin = 20;

            subText.setVisibility(View.VISIBLE);
            subText.setTextColor(context.getResources().getColor(R.color.u));
            subText.setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.F));
            mp = (ViewGroup.MarginLayoutParams) subText.getLayoutParams();
            // A 250 px margin on each side narrows the subtitle into a centred strip. The vertical
            // padding of 10 px sets its height around the text.
            mp.leftMargin = 250;
            mp.rightMargin = 250;
            subText.setPadding(0, 10, 0, 10);
        } else if (backgroundStyle == 4) {
            titleText.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) container.
                    getLayoutParams();
            DisplayMetrics displayMetrics =
                    context.getResources().getDisplayMetrics();
            mp.leftMargin = DensityUtil.dpToPx(10.0f, displayMetrics);
            mp.rightMargin = DensityUtil.dpToPx(10.0f, displayMetrics);
            mp.bottomMargin = DensityUtil.dpToPx(10.0f, displayMetrics);

            // Requires the battery view to sit directly inside a RelativeLayout; otherwise this
            // cast throws.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) batteryView.getLayoutParams();
            lp.leftMargin = DensityUtil.dpToPx(5.0f, displayMetrics);
            batteryView.setLayoutParams(lp);

            subText.setVisibility(View.GONE);
            subText.setTextColor(context.getResources().getColor(R.color.q));
            subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            subText.setText(context.getResources().getText(R.string.d));
            subText.setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.G));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) subText.getLayoutParams();
            rlp.bottomMargin = DensityUtil.dpToPx(15.0f, displayMetrics);
            rlp.width = DensityUtil.dpToPx(125.0f, displayMetrics);
            rlp.height = DensityUtil.dpToPx(32.0f, displayMetrics);
            subText.setLayoutParams(rlp);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) context.getResources().getDimension(R.dimen.f));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            View guidingLine = new View(context);
            guidingLine.setBackgroundColor(context.getResources().getColor(R.color.g));
            container.addView(guidingLine, params);
        }
    }

    /**
     * Returns the view bound from the layout in the constructor. It can be null only if that
     * layout lacks the view.
     */
    public final BatteryManageView getBatteryView() {
        if (batteryView == null) {
            return null;
        } else {
            return batteryView;
        }
    }

    /**
     * Returns the root view passed to the constructor, which is the same object RecyclerView holds
     * as itemView.
     */
    public final View getItemRoot() {
        if (itemRoot != null) {
            return itemRoot;
        } else {
            return null;
        }
    }

    /**
     * Hides the row by marking it GONE and also zeroing its width and height, so it takes no space
     * in the list. Showing it again always restores WRAP_CONTENT height and MATCH_PARENT width,
     * whatever size the row had before. Assumes itemView already carries
     * RecyclerView.LayoutParams.
     */
    public final void setItemVisible(boolean visible) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        itemView.setLayoutParams(params);
    }

}
