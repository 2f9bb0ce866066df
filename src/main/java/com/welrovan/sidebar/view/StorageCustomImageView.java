/*
 * Draws a filled pie wedge over the image, centred in the view, starting at twelve o'clock and
 * sweeping clockwise by the angle passed to setSweepAngle, which also picks one of three colours.
 * The radius depends on the background style read at construction.
 */
package com.welrovan.sidebar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SiderBarConfigActivity;

public class StorageCustomImageView extends ImageView {
    private RectF arcBounds;
    private Paint paint;
    private int sweepAngle;
    private int viewWidth;
    private int viewHeight;
    public int style;

    public StorageCustomImageView(Context context) {
        super(context);
        initPaint(context);
    }

    public StorageCustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public StorageCustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public StorageCustomImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        arcBounds = new RectF();

        style = SiderBarConfigActivity.getBackgroundStyle(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The origin moves to the centre, so the bounds below are symmetric around zero.
        canvas.translate(viewWidth / 2.0F, viewHeight / 2.0F);
        float radius;
        // Style 4 draws a smaller wedge: for a 200 by 160 view the radius is 160 / 2.585 ≈ 61.9,
        // instead of 160 / 2.3 ≈ 69.6.
        if (style == 4) {
            radius = (float) (Math.min(viewWidth, viewHeight) / 2.585);
        } else {
            radius = (float) (Math.min(viewWidth, viewHeight) / 2.3);
        }
        arcBounds.set(-radius, -radius, radius, radius);
        // 270 degrees points straight up in Canvas angles, and passing true fills the wedge back
        // to the centre.
        canvas.drawArc(arcBounds, 270.0F, sweepAngle, true, paint);
    }

    public final void setSweepAngle(int i) {
        // Colour a covers up to 180 degrees, c covers 181 to 270, and b covers anything above 270.
        if (i <= 180) {
            paint.setColor(getResources().getColor(R.color.a));
        } else if (i > 180 && i <= 270) {
            paint.setColor(getResources().getColor(R.color.c));
        } else {
            paint.setColor(getResources().getColor(R.color.b));
        }
        sweepAngle = i;
        invalidate();
    }
}
