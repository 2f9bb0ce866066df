/*
 * Geometry and drawing of the circle behind a folder's preview pictures. setup must run first: it
 * fixes the circle's size, offsets and path, which the draw and clip methods all reuse. The fill
 * is drawn first, then the pictures, clipped by clipCanvas or clipCanvasHardware, and last the
 * stroke.
 */
package com.nl.launcher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The round background of a folder icon in the clipped preview style: a filled circle the item
 * pictures are clipped to, and its outline drawn over them.
 */
public class PreviewBackground {

    private static final int BG_COLOR = 0xF5FFFFFF;
    /**
     * Translucent black, with an alpha of 80 out of 255.
     */
    private static final int STROKE_COLOR = Color.argb(80, 0, 0, 0);

    int previewSize;
    private int basePreviewOffsetX;
    private int basePreviewOffsetY;
    private float mStrokeWidth;
    private final Path mPath = new Path();
    /**
     * DST_IN keeps destination pixels only where the drawn source is opaque, so painting with it
     * in a transparent colour erases whatever it covers.
     */
    private final Paint mClipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PreviewBackground() {
        mClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Sizes the circle to the desktop icon and centres it in the available width, below the top
     * padding.
     */
    public void setup(DisplayMetrics dm, DeviceProfile grid, View icon, int availableSpace,
            int topPadding) {
        previewSize = grid.iconSizePx;
        // Example: 200 px of width and a 144 px icon give an offset of 28 and a circle centred at
        // x 100.
        basePreviewOffsetX = (availableSpace - previewSize) / 2;
        basePreviewOffsetY = topPadding;
        // The outline is one dp wide.
        mStrokeWidth = dm.density;
        mPath.reset();
        float r = previewSize / 2f;
        mPath.addCircle(basePreviewOffsetX + r, basePreviewOffsetY + r, r, Path.Direction.CW);
    }

    public int getOffsetX() {
        return basePreviewOffsetX;
    }

    public int getOffsetY() {
        return basePreviewOffsetY;
    }

    public int getBaseOffsetX() {
        return basePreviewOffsetX;
    }

    public int getBaseOffsetY() {
        return basePreviewOffsetY;
    }

    /** Whether another view draws this background (never, in this app). */
    public boolean drawingDelegated() {
        return false;
    }

    public void drawBackground(Canvas canvas, Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BG_COLOR);
        float r = previewSize / 2f;
        canvas.drawCircle(basePreviewOffsetX + r, basePreviewOffsetY + r, r, paint);
    }

    public void drawBackgroundStroke(Canvas canvas, Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setColor(STROKE_COLOR);
        float r = previewSize / 2f;
        // The radius shrinks by half the stroke width so the whole outline stays inside the edge
        // of the fill.
        canvas.drawCircle(basePreviewOffsetX + r, basePreviewOffsetY + r, r - mStrokeWidth / 2,
                paint);
    }

    /** Clips the canvas to the circle, before the pictures are drawn. */
    public void clipCanvas(Canvas canvas) {
        canvas.clipPath(mPath);
    }

    /**
     * Keeps only what lies in the circle of the layer the pictures were drawn into; the canvas is
     * still moved by the base offsets then.
     */
    public void clipCanvasHardware(Canvas canvas) {
        Path outside = new Path();
        outside.addRect(0, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        // The resulting path is the whole canvas minus the circle; erasing it clears every picture
        // pixel outside the circle.
        outside.op(mPath, Path.Op.DIFFERENCE);
        mClipPaint.setColor(Color.TRANSPARENT);
        canvas.save();
        // mPath already includes the base offsets, so this translation cancels the offsets the
        // canvas already carries and the circle lands where the pictures are.
        canvas.translate(-basePreviewOffsetX, -basePreviewOffsetY);
        canvas.drawPath(outside, mClipPaint);
        canvas.restore();
    }
}
