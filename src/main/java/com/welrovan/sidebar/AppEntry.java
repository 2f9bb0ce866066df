/*
 * Holds one app's icon and display label as two public, mutable fields.
 */
package com.welrovan.sidebar;

import android.graphics.drawable.Drawable;

final class AppEntry {
    public Drawable icon;
    public String label;
}
