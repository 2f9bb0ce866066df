/*
 * Looks up a tool row's text, icon and divider views, then colors them for background style 1 to 4
 * read from SiderBarConfigActivity. A first pass sets the text and divider colors and, for styles
 * 3 and 4, the row's side margins. A second pass sets the row background for styles 1 to 3.
 */
package com.welrovan.sidebar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SiderBarConfigActivity;
import com.welrovan.sidebar.utils.DensityUtil;

public final class ToolRowHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView icon;
    public TextView summary;
    public LinearLayout container;
    public View topDivider;
    public View bottomDivider;

    public ToolRowHolder(Context context, View view) {
        super(view);

        this.title = (TextView) view.findViewById(R.id.Y);
        this.subtitle = (TextView) view.findViewById(R.id.V);
        this.icon = (ImageView) view.findViewById(R.id.X);
        this.summary = (TextView) view.findViewById(R.id.U);
        this.container = (LinearLayout) view.findViewById(R.id.ac);
        this.topDivider = view.findViewById(R.id.S);
        this.bottomDivider = view.findViewById(R.id.F);

        // In each style, the subtitle, summary and top divider share one color, while the bottom
        // divider takes a separate one: g for styles 1 and 4, and f for styles 2 and 3.
        int style = SiderBarConfigActivity.getBackgroundStyle(context);
        if (style == 1) {
            this.title.setTextColor(0xffffffff);
            this.subtitle.setTextColor(context.getResources().getColor(R.color.i));
            this.summary.setTextColor(context.getResources().getColor(R.color.i));
            this.topDivider.setBackgroundColor(context.getResources().getColor(R.color.i));
            this.bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.g));
        } else if (style == 2) {
            this.title.setTextColor(context.getResources().getColor(R.color.j));
            this.subtitle.setTextColor(context.getResources().getColor(R.color.h));
            this.summary.setTextColor(context.getResources().getColor(R.color.h));
            this.topDivider.setBackgroundColor(context.getResources().getColor(R.color.h));
            this.bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.f));
        } else if (style == 3) {
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.B));
            // view.getLayoutParams() must already return non-null margin params, as it does when
            // the view is inflated against a parent; the 20 px here are raw pixels, unlike the dp
            // margins of style 4.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 20;
            this.title.setTextColor(context.getResources().getColor(R.color.j));
            this.subtitle.setTextColor(context.getResources().getColor(R.color.s));
            this.summary.setTextColor(context.getResources().getColor(R.color.s));
            this.topDivider.setBackgroundColor(context.getResources().getColor(R.color.s));
            this.bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.f));
        } else if (style == 4){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Converted through DensityUtil.dpToPx, so the 10 dp inset scales with screen density.
            layoutParams.leftMargin = DensityUtil.dpToPx(10, displayMetrics);
            layoutParams.rightMargin = DensityUtil.dpToPx(10, displayMetrics);
            this.title.setTextColor(context.getResources().getColor(R.color.r));
            this.subtitle.setTextColor(context.getResources().getColor(R.color.r));
            this.summary.setTextColor(context.getResources().getColor(R.color.r));
            this.topDivider.setBackgroundColor(context.getResources().getColor(R.color.r));
            this.bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.g));
        }

        // Second pass: style 3 gets drawable B, as in the first pass, and style 4 gets no
        // background here, so it keeps whatever the layout set.
        if(style == 1){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.q));
        }else if(style == 2){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.r));
        }else if(style == 3){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.B));
        }
    }
}
