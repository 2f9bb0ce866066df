/*
 * Caches a grid tile's icon, its label and the view found under its click id, once at creation.
 * Binding can then set the image, text and listener without searching the tile again.
 */
package com.welrovan.sidebar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.sidebar.R;

/** One tile of the tools grid (layouts v and w). */
public final class ToolViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView label;
    public View clickView;

    public ToolViewHolder(Context context, View view) {
        super(view);
        icon = (ImageView) view.findViewById(R.id.sidebar_tool_icon);
        label = (TextView) view.findViewById(R.id.sidebar_tool_label);
        clickView = view.findViewById(R.id.sidebar_tool_click);
    }
}
