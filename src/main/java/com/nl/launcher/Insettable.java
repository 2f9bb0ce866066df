/*
 * Lets a view be handed the area the system bars take, through setInsets, so it can lay out around
 * it.
 */
package com.nl.launcher;

import android.graphics.Rect;

/** A view that keeps its content clear of the system bars it is given. */
public interface Insettable {
    void setInsets(Rect insets);
}
