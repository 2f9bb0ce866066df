/*
 * Wraps the header row view for the RecyclerView and adds nothing to the base holder's fields.
 */
package com.nl.launcher.diytheme.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The header row over the DIY editor's grid. */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
