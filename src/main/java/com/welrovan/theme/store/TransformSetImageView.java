/*
 * Recomputes the image matrix whenever the drawable, the view size or the offset changes.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full-screen wallpaper preview: the picture fills the height and spans up to two screens wide;
 * the slide offset (0 to 1) pans it from its left to its right edge, as the home screen pages
 * would.
 */
public class TransformSetImageView extends ImageView {
    private float slideOffset = 0.5f;

    public TransformSetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setSlideOffset(float offset) {
        slideOffset = Math.max(0f, Math.min(1f, offset));
        transform();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        transform();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        transform();
    }

    private void transform() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Nothing can be laid out before the view is sized, or for drawables without an intrinsic
        // size, such as plain colours.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Taking the larger of the two ratios makes the picture cover the whole view, cropping the
        // other axis.
        float scale = Math.max((float) viewHeight / drawable.getIntrinsicHeight(),
                (float) viewWidth / drawable.getIntrinsicWidth());
        float width = drawable.getIntrinsicWidth() * scale;
        float pan = Math.min(width, viewWidth * 2f) - viewWidth;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the picture, then shifts it within the pan range. For example, with a view 1080
        // wide and the picture scaled to 3240, pan is 1080 and x runs from -540 at offset 0 to
        // -1620 at offset 1, so the outer 540 px on each side never show.
        matrix.postTranslate(-(width - viewWidth) / 2f + pan / 2f - pan * slideOffset,
                (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }
}
