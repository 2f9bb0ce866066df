/*
 * Draws twelve icon bitmaps from mScaleDatas in a four-column, three-row grid on the lower half of
 * the view, over whatever the ImageView itself shows. Gaps scale with the width, which
 * onSizeChanged records.
 */
package com.nl.launcher.diytheme.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class DisplayDIYPreview extends ImageView {

    private List<Bitmap> mDatas = new ArrayList<Bitmap>();

    private List<Bitmap> mScaleDatas = new ArrayList<Bitmap>();

    private Paint mPaint;

    private int iconWidth;

    public static int index = 0;

    private int iconHeight;

    private int span;

    private int mWidth;

    private int mHeight;

    private int spanRow;

    private int spanColumn;

    private int spanColumnBottom;

    public DisplayDIYPreview(Context context) {
        super(context);
        init();
    }

    public DisplayDIYPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DisplayDIYPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        iconWidth = mWidth / 5;
        iconHeight = mHeight / 9;
        // Example: a 500 px width gives icons 100 px wide, a 20 px column gap and row gaps of 25
        // and 38.
        spanRow = mWidth / 25;
        spanColumn = mWidth / 20;
        spanColumnBottom = mWidth / 13;
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#fff000"));
        span = iconWidth;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScaleDatas != null && mScaleDatas.size() > 0) {
            // When the list is not empty it must hold at least twelve bitmaps, or get throws.
            // index is static, so every instance shares it, and it is reset after each pass. Row
            // steps use iconWidth, so cells are square.
            for (int m = 0; m < 3; m++) {
                for (int n = 0; n < 4; n++) {
                    canvas.drawBitmap(mScaleDatas.get(index), n * (iconWidth + spanRow) + spanRow, m != 2 ? mHeight / 2 + (iconWidth + spanColumn) * m : mHeight / 2 + (iconWidth + spanColumnBottom) * m, mPaint);
                    index++;
                }
            }
            index = 0;
        }
    }
}
