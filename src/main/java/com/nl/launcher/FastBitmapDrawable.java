/*
 * A Drawable that stretches a bitmap to its bounds with a filtering paint, or draws nothing when
 * it has no bitmap. Alpha and brightness both live on the one paint: alpha as the paint's alpha,
 * brightness as a colour-matrix filter. Because of that, setColorFilter and setBrightness replace
 * each other's filter. The intrinsic size is fixed at construction.
 */
package com.nl.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to its bounds, with no state of its own beyond an alpha and a brightness
 * (0 as drawn, up to 255 white).
 */
public class FastBitmapDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Bitmap mBitmap;
    private final int mWidth;
    private final int mHeight;
    private int mAlpha = 255;
    private int mBrightness = 0;

    public FastBitmapDrawable(Bitmap b) {
        mBitmap = b;
        // A null bitmap gives a 0x0 drawable, and draw then does nothing.
        mWidth = b != null ? b.getWidth() : 0;
        mHeight = b != null ? b.getHeight() : 0;
        setBounds(0, 0, mWidth, mHeight);
    }

    /** An empty drawable of the given size. */
    public FastBitmapDrawable(int width, int height) {
        mBitmap = null;
        mWidth = width;
        mHeight = height;
        setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            // A null source rect draws the whole bitmap, scaled into the current bounds.
            canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, without looking at the bitmap.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public void setBrightness(int brightness) {
        // An unchanged value returns early, so the filter is not rebuilt and no redraw is
        // requested.
        if (mBrightness == brightness) {
            return;
        }
        mBrightness = brightness;
        if (brightness > 0) {
            // Moves each colour channel toward white by brightness/255.
            ColorMatrix m = new ColorMatrix();
            // Each channel becomes c * scale + brightness. Example: brightness 128 gives scale
            // 127/255, so a channel of 100 becomes about 178 and 255 stays 255.
            float scale = 1 - brightness / 255f;
            m.setScale(scale, scale, scale, 1);
            float[] array = m.getArray();
            // Indices 4, 9 and 14 hold the offsets for red, green and blue in the 4x5 matrix; the
            // alpha row keeps scale 1 and no offset.
            array[4] = brightness;
            array[9] = brightness;
            array[14] = brightness;
            mPaint.setColorFilter(new ColorMatrixColorFilter(m));
        } else {
            // A brightness of 0 or below clears the filter, including one set through
            // setColorFilter.
            mPaint.setColorFilter(null);
        }
        invalidateSelf();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
