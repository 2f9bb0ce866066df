/*
 * Holds an icon cell's image, label and frame, and in the constructor restyles them for background
 * styles 1 to 4 read from SiderBarConfigActivity; any other value keeps the inflated look.
 */
package com.welrovan.sidebar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SiderBarConfigActivity;
import com.welrovan.sidebar.utils.DensityUtil;

public final class IconHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView label;
    public FrameLayout frame;

    public IconHolder(Context context, View view) {
        super(view);
        this.icon = (ImageView) view.findViewById(R.id.T);
        this.label = (TextView) view.findViewById(R.id.W);
        this.frame = (FrameLayout) view.findViewById(R.id.al);

        // Styles 1 and 4 share a white label and drawable t behind the icon; styles 2 and 3 share
        // drawable s, with label color l for style 2 and s for style 3.
        int style = SiderBarConfigActivity.getBackgroundStyle(context);
        if (style == 1) {
            this.label.setTextColor(0xffffffff);
            this.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.t));
        } else if (style == 2) {
            this.label.setTextColor(context.getResources().getColor(R.color.l));
            this.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.s));
        } else if (style == 3) {
            this.frame.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.D));
            // Style 3 sets the frame's 20 px side margins in raw pixels, while style 4 sets them
            // in dp through DensityUtil.dpToPx; both edit the params in place.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 20;
            this.label.setTextColor(context.getResources().getColor(R.color.s));
            this.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.s));
        } else if (style == 4) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
            layoutParams.leftMargin = DensityUtil.dpToPx(10, displayMetrics);
            layoutParams.rightMargin = DensityUtil.dpToPx(10, displayMetrics);

            this.label.setTextColor(0xffffffff);
            this.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.t));
        }
    }
}
