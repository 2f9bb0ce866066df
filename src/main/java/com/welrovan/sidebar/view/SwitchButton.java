/*
 * The checked state comes from CompoundButton, which toggles on click. Measuring and drawing are
 * custom, with no drawable or text.
 */
package com.welrovan.sidebar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** An on/off switch drawn as a track with a thumb; a tap toggles it. */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /** Shows a stored setting (set before the listener is). */
    public void setCheckedState(boolean checked) {
        // setChecked notifies any listener already set, so calling this before setting one shows
        // the value without a callback.
        setChecked(checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 by 28 dp, but resolveSize lets an exact or smaller parent size win.
        setMeasuredDimension(resolveSize(Math.round(48 * density), widthMeasureSpec),
                resolveSize(Math.round(28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(isChecked() ? 0xff00a8ff : 0xffcccccc);
        rect.set(0, h / 4, w, h * 3 / 4);
        canvas.drawRoundRect(rect, h / 4, h / 4, paint);
        paint.setColor(0xffffffff);
        float cx = isChecked() ? w - h / 2 : h / 2;
        // For example, at 144 by 84 px the track runs from y 21 to 63 with corner radius 21, and
        // the thumb has radius 40, centred at x 102 when checked and 42 when not.
        canvas.drawCircle(cx, h / 2, h / 2 - 2, paint);
    }
}
