/*
 * Holds the tools grid's RecyclerView, looked up once when the row is created.
 */
package com.welrovan.sidebar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrovan.sidebar.R;

/** Row 1 of the sidebar: the tools grid. */
public final class AppGridHolder extends RecyclerView.ViewHolder {
    public RecyclerView recyclerView;

    public AppGridHolder(Context context, View view, int appCount) {
        super(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.sidebar_tools_grid);
        // Nested scrolling is off so the grid does not scroll on its own and drags pass to the
        // sidebar list.
        recyclerView.setNestedScrollingEnabled(false);
    }
}
