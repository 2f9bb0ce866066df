/*
 * Callbacks to the view a drag began from, reporting whether the drop succeeded or was a fling to
 * delete.
 */
package com.nl.launcher;

import android.view.View;

/** Where a drag starts: told how the drop ended. */
public interface DragSource {
    boolean supportsFlingToDelete();

    void onFlingToDeleteCompleted();

    void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
            boolean success);
}
