/*
 * Keeps the edit row's RippleView, found once at creation, so binding code can attach the click
 * that opens the chooser.
 */
package com.welrovan.sidebar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nl.ripple.layout.RippleView;
import com.welrovan.sidebar.R;

/** Row 0 of the sidebar: the edit button that opens the app chooser. */
public final class EditHolder extends RecyclerView.ViewHolder {
    public RippleView ripple;

    public EditHolder(Context context, View view) {
        super(view);
        ripple = (RippleView) view.findViewById(R.id.sidebar_edit_ripple);
    }
}
