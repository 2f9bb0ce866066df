/*
 * Draws a full track circle and a clockwise arc whose length the caller sets in degrees.
 * setSweepAngle also picks the arc colour from three ranges and redraws.
 */
package com.welrovan.sidebar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welrovan.sidebar.R;

/** A ring of the used share of storage: grey track, used arc from 12 o'clock, coloured as StorageCustomImageView. */
public class UsageRingDrawable extends android.graphics.drawable.Drawable {
    private final Context context;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int sweepAngle;

    public UsageRingDrawable(Context context) {
        this.context = context;
        track.setStyle(Paint.Style.STROKE);
        track.setColor(0x33000000);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSweepAngle(int degrees) {
        sweepAngle = degrees;
        // Up to 180, up to 270, and above: each range maps to its own colour resource.
        int color = degrees <= 180 ? R.color.a : degrees <= 270 ? R.color.c : R.color.b;
        arc.setColor(context.getResources().getColor(color));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // The stroke width is a twelfth of the shorter side, so the ring scales with its bounds.
        float stroke = Math.min(r.width(), r.height()) / 12f;
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        // The oval is inset by half a stroke on each side so the stroke stays within bounds. For
        // example, a 120 px square gives stroke 10 and an oval from 5 to 115.
        float size = Math.min(r.width(), r.height()) - stroke;
        bounds.set(r.centerX() - size / 2, r.centerY() - size / 2, r.centerX() + size / 2, r.centerY() + size / 2);
        canvas.drawOval(bounds, track);
        // 270° is the top of the circle in Android's angles, and positive sweeps go clockwise.
        canvas.drawArc(bounds, 270f, sweepAngle, false, arc);
    }

    @Override
    public void setAlpha(int alpha) {
        arc.setAlpha(alpha);
        track.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arc.setColorFilter(colorFilter);
        track.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
