/*
 * Placeholder drawable with a fixed intrinsic size, so layouts reserve the thumbnail's space
 * before a picture arrives.
 */
package com.nl.sidebar.ui;

import android.graphics.drawable.ShapeDrawable;

/** A blank thumbnail of a fixed size: a light grey frame shown where no picture is yet. */
public final class ThumbnailDrawable extends ShapeDrawable {

    public ThumbnailDrawable(int width, int height) {
        getPaint().setColor(0x40ffffff);
        setIntrinsicWidth(width);
        setIntrinsicHeight(height);
    }
}
