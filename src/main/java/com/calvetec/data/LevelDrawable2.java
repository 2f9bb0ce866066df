/*
 * Wraps another drawable in a horizontal clip anchored at the left edge, so setLevel(2500) shows
 * the leftmost quarter of the image.
 */
package com.calvetec.data;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/** The home screen's shifting sweep: the image is shown from the left as the level rises (0..10000). */
public final class LevelDrawable2 extends ClipDrawable {
    public LevelDrawable2(Drawable drawable) {
        super(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }
}
