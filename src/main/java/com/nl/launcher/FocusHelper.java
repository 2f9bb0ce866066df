/*
 * Arrow-key navigation among the children of an icon's parent. The children are treated as a
 * row-major grid, whose width comes from the enclosing CellLayout. Focus moves only to an existing
 * sibling, never past the first or last child.
 */
package com.nl.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/** Moves the focus between the icons of a drawer page with the arrow keys. */
public class FocusHelper {

    /** Handles an arrow key on an icon of a page; returns whether the key was used. */
    static boolean handleAppsCustomizeKeyEvent(View v, int keyCode, KeyEvent e) {
        if (!(v.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) v.getParent();
        int count = parent.getChildCount();
        int index = parent.indexOfChild(v);
        int countX = count;
        // With no CellLayout grandparent all children form one row, so up and down always fall
        // outside it and do nothing.
        if (parent.getParent() instanceof CellLayout) {
            countX = Math.max(1, ((CellLayout) parent.getParent()).getCountX());
        }
        int target;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                target = index - 1;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                target = index + 1;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                target = index - countX;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                target = index + countX;
                break;
            default:
                return false;
        }
        // The key-up half of a handled arrow is consumed without acting, so focus moves once per
        // press.
        if (e.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        // Example: with 4 columns, DOWN from index 5 targets 9; if there are only 8 children,
        // focus stays but the key is still consumed.
        if (target >= 0 && target < count) {
            parent.getChildAt(target).requestFocus();
        }
        return true;
    }
}
