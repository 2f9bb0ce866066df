/*
 * Shows a single-line white label under the icon and, while the item is chosen, draws a filled
 * blue circle in the top-right corner.
 */
package com.nl.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/** An app in the app picker: its icon over its label, with a tick in the corner when chosen. */
public class AppItemLayout extends TextView {

    private boolean mChecked;
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AppItemLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setSingleLine(true);
        setTextColor(0xFFFFFFFF);
        mTickPaint.setColor(0xFF2E9BF0);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        // invalidate makes onDraw run again, so the mark appears or disappears straight away.
        invalidate();
    }

    public void setUnchecked() {
        setChecked(false);
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChecked) {
            // The radius is 8 dp, and the center is 1.5 radii from the top and right edges. At
            // density 2 that gives r = 16 px and a center at (width - 24, 24).
            float r = getResources().getDisplayMetrics().density * 8;
            canvas.drawCircle(getWidth() - r * 1.5f, r * 1.5f, r, mTickPaint);
        }
    }
}
