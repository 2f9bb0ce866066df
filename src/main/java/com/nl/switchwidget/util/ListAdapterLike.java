package com.nl.switchwidget.util;

import android.view.View;

/**
 * What DraggableGridView shows: a count of cells, the view of each, and the reorder a drop makes.
 */
public interface ListAdapterLike {
    int getCount();

    Object getItem(int position);

    View getView(int position);

    void moveItem(int from, int to);
}
