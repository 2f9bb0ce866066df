/*
 * Wraps another drawable in a vertical clip anchored at the bottom edge, so setLevel(5000) shows
 * the lower half of the image.
 */
package com.calvetec.data;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/** The cooler gauge: the image is shown from the bottom up as the level rises (0..10000). */
public final class LevelDrawable extends ClipDrawable {
    public LevelDrawable(Drawable drawable) {
        super(drawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
    }
}
