/*
 * Plain mutable holder pairing an icon with a title. Both stay null until set, and each getter
 * returns exactly what was last set.
 */
package com.calvetec.model;

import android.graphics.drawable.Drawable;

/** One entry of the battery home grid. */
public final class IconItem {
    private Drawable icon;
    private String title;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
