/*
 * Draws a search-bar background in one of five shapes (0 to 4) filled with one color. Shapes 3 and
 * 4 also draw a translucent strip of that color along the left edge and a logo bitmap. The
 * constructor reads the logo resource ids from an array resource and builds the bitmap once, and
 * draw() only blits it. upDate, setLogo and setScaleLogo change state and then call invalidateSelf
 * so the host redraws.
 */
package com.nl.launcher.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.welrovan.nl.R;
import com.nl.launcher.Utilities;

public final class SearchDrawable extends Drawable {
    /**
     * Alpha out of 255 for the left strip in shapes 3 and 4, reapplied on every draw.
     */
    private int mDefaultAlpha = 100;
    private Context mContext;
    private Paint mPaint;
    private Paint mRectPaint;
    private int mShape;
    private int mColor;
    /**
     * 10dp in pixels: where the pill of shape 3 starts, leaving the strip to its left.
     */
    private int mStart;
    /**
     * 14dp in pixels: where the circle of shape 4 starts.
     */
    private int mRoundStart;
    private int[] mLogoIds;
    private int mLogo;
    private Bitmap mBmp;

    public SearchDrawable(Context context, int shape, int color, int logo) {
        super();
        mShape = shape;
        mColor = color;
        mLogo = logo;
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setColor(Color.BLACK);
        mRectPaint.setAlpha(mDefaultAlpha);
        mStart = Utilities.pxFromDp(10, context.getResources().getDisplayMetrics());
        mRoundStart = Utilities.pxFromDp(14, context.getResources().getDisplayMetrics());
        TypedArray ar = context.getResources().obtainTypedArray(R.array.pref_search_logo);
        int len = ar.length();
        mLogoIds = new int[len];
        for (int i = 0; i < len; i++) {
            mLogoIds[i] = ar.getResourceId(i, 0);
        }
        // Only the shapes with a logo area (3 and 4) need a logo bitmap
        if (mLogo < mLogoIds.length && (shape == 4 || shape == 3)) {
            if (shape == 4 && mLogo >= 2 && mLogo <= 5) {
                mBmp = getScaleBitmap(ContextCompat.getDrawable(mContext, mLogoIds[mLogo]));
            } else {
                mBmp = drawableToBitmap(ContextCompat.getDrawable(mContext, mLogoIds[mLogo]));
            }

        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        final int width = bounds.width();
        final int height = bounds.height();
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        switch (mShape) {
            case 0:
                canvas.drawRoundRect(new RectF(0, 0, width, height), 10, 10, mPaint);
                break;
            case 1:
                // Integer division happens before the float conversion, so a height of 101 gives a
                // radius of 50.
                float r = height / 2;
                // The arc from -270 sweeping 180 degrees is the left half-disc, and the arc at -90
                // is the right one, so the two caps and the middle rectangle form a pill.
                canvas.drawArc(new RectF(0, 0, height, height), -270, 180, false, mPaint);
                canvas.drawRect(new RectF(r, 0, width - r, height), mPaint);
                canvas.drawArc(new RectF(width - height, 0, width, height), -90, 180, false, mPaint);
                break;
            case 2:
                mPaint.setStrokeWidth(8);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(bounds, mPaint);
                break;
            case 3:
                float rr =  height / 2;
                RectF rect = new RectF(0, 0,  mStart + rr, height);
                // setColor also resets alpha, so the strip alpha must be set again after it.
                mRectPaint.setColor(mColor);
                mRectPaint.setAlpha(mDefaultAlpha);
                canvas.drawRect(rect, mRectPaint);
                canvas.drawArc(new RectF(mStart, 0, mStart + height, height), -270, 180, false, mPaint);
                canvas.drawRect(new RectF(mStart + rr, 0, width - rr, height), mPaint);
                canvas.drawArc(new RectF(width - height, 0, width, height), -90, 180, false, mPaint);

                if (mBmp != null) {
                    // Centers the logo in the span from mStart to width; for width 300, mStart 30
                    // and a logo 60 wide, x is 105, and it is drawn at 135 to 195 around the
                    // center 165.
                    int x = (width - mStart - mBmp.getWidth()) / 2;
                    int y = (height - mBmp.getHeight()) / 2;
                    canvas.drawBitmap(mBmp, x + mStart, y, null);
                }
                break;
            case 4:
                float rrr =  height / 2;
                RectF rectrr = new RectF(0, 0,  mRoundStart + rrr, height);
                mRectPaint.setColor(mColor);
                mRectPaint.setAlpha(mDefaultAlpha);
                canvas.drawRect(rectrr, mRectPaint);
                // The circle spans mRoundStart to mRoundStart plus height.
                canvas.drawCircle(mRoundStart + rrr, rrr, rrr, mPaint);
                if (mBmp != null) {
                    // Centers the logo in that circle: for height 100, a logo 60 wide and
                    // mRoundStart 42, x is 20 + 42 = 62, so the logo covers 62 to 122 around the
                    // center 92.
                    int x = (height - mBmp.getWidth()) / 2;
                    x += mRoundStart;
                    int y = (height - mBmp.getHeight()) / 2;
                    canvas.drawBitmap(mBmp, x, y, null);
                }
                break;
        }
    }

    /**
     * The bitmap is left as is, so after switching to shape 3 or 4 a logo shows only if one was
     * loaded before.
     */
    public void upDate(int shape, int color) {
        mShape = shape;
        mColor = color;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Only the main paint gets the filter; the left strip keeps its plain color.
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Loads the unscaled bitmap whatever the shape; indexes past the array end keep the old
     * bitmap.
     */
    public void setLogo(int id) {
        mLogo = id;
        if (mLogo < mLogoIds.length) {
            mBmp = drawableToBitmap(ContextCompat.getDrawable(mContext, mLogoIds[mLogo]));
        }
        invalidateSelf();
    }

    public void setScaleLogo(int id) {
        mLogo = id;
        if (mLogo < mLogoIds.length) {
            mBmp = getScaleBitmap(ContextCompat.getDrawable(mContext, mLogoIds[mLogo]));
        }
        invalidateSelf();
    }

    /**
     * Shrinks to 70% with filtering, so a 96 by 96 logo becomes about 67 by 67.
     */
    private static Bitmap getScaleBitmap(Drawable d) {
        Bitmap bitmap = drawableToBitmap(d);
        Matrix matrix = new Matrix();
        matrix.postScale(0.7f,0.7f);
        bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        return bitmap;
    }

    /**
     * Rasterizes at intrinsic size; Bitmap.createBitmap rejects a zero or negative size, so the
     * drawable needs both. Opaque drawables use RGB_565, and the rest keep alpha with ARGB_8888.
     */
    private static Bitmap drawableToBitmap(Drawable d) {
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
                d.getIntrinsicHeight(),
                d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        return bitmap;
    }
}
