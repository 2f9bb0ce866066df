/*
 * Wraps one grid cell view for the RecyclerView and adds nothing to the base holder.
 */
package com.nl.launcher.diytheme.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A cell of the DIY editor's grid. */
public class CommonHolder extends RecyclerView.ViewHolder {
    public CommonHolder(View itemView) {
        super(itemView);
    }
}
