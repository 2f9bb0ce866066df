/*
 * Keeps the settings row's container and divider views, found once at creation, so binding code
 * can show, hide or style them without searching the row again.
 */
package com.welrovan.sidebar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrovan.sidebar.R;

/** The settings line at the end of the sidebar (layout y). */
public final class ConfigHolder extends RecyclerView.ViewHolder {
    public View container;
    public View divider;

    public ConfigHolder(Context context, View view) {
        super(view);
        container = view.findViewById(R.id.sidebar_config_container);
        divider = view.findViewById(R.id.sidebar_config_divider);
    }
}
