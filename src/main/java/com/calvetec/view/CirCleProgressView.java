/*
 * Draws a white stroked arc clockwise from twelve o'clock, with the progress number as text in the
 * centre. setProgress stores the value and requests a redraw, so onDraw always shows the latest
 * value.
 */
package com.calvetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The boost ring: an arc of progress percent with the number in the middle. */
public final class CirCleProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CirCleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke width and text size are given in dp and converted to pixels using the screen
        // density.
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(32 * density);
    }

    public void reset() {
        setProgress(0);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth();
        // The bounds are inset by the stroke width so the thick stroke stays inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Progress maps to degrees as progress × 3.6, so 25 sweeps 90 degrees; values are not
        // clamped to 0..100.
        canvas.drawArc(bounds, -90, progress * 360f / 100, false, ringPaint);
        // Adding a third of the text size to the centre lowers the baseline so the digits look
        // vertically centred.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + textPaint.getTextSize() / 3, textPaint);
    }
}
