/*
 * Builds a single preview bitmap each time the view's size changes. Image files from the DIY temp
 * folder are sorted by the number in their names, the last one is stretched over the whole view as
 * a background, and up to twelve of the others are drawn unscaled in a four-column, three-row grid
 * on the lower half.
 */
package com.nl.launcher.diytheme.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nl.launcher.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DisplayDIYPreViewView extends ImageView {

    private List<Bitmap> mDatas = new ArrayList<Bitmap>();

    private Paint mPaint;

    private int iconWidth;

    private int iconHeight;

    private int index = 0;

    private int mWidth;

    private int mHeight;

    private int spanColumn;

    private int spanColumnBottom;

    public DisplayDIYPreViewView(Context context) {
        super(context);
        init();
    }

    public DisplayDIYPreViewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Example: 500 by 900 px gives icons of 100 by 100, a middle-row gap of 25 and a last-row
        // gap of 38.
        iconWidth = mWidth / 5;
        iconHeight = mHeight / 9;
        spanColumn = mWidth / 20;
        spanColumnBottom = mWidth / 13;
        String path = FileUtil.DIY_THEME_TEMP_PATH;
        File file = new File(path);
        File[] files = file.listFiles();
        // An empty or unreadable folder leaves the previous bitmap in place.
        if (files != null && files.length > 0) {
            mDatas.clear();
            // An in-place exchange sort in ascending order. Each name with its last four
            // characters removed must parse as an integer, or parseInt throws
            // NumberFormatException.
            for (int i = 0; i < files.length; i++) {
                for (int k = i; k < files.length; k++) {
                    String name1 = files[i].getName().substring(0, files[i].getName().length() - 4);
                    String name2 = files[k].getName().substring(0, files[k].getName().length() - 4);
                    if (Integer.parseInt(name1) > Integer.parseInt(name2)) {
                        File file1 = files[i];
                        files[i] = files[k];
                        files[k] = file1;
                    }
                }
            }

            for (int i = 0; i < files.length; i++) {
                // Bitmaps are reloaded on every size change, replacing the previous list.
                mDatas.add(BitmapFactory.decodeFile(files[i].getAbsolutePath()));
            }
            setImageBitmap(drawDIYPreview(mDatas));
        }
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#fff000"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 将图片缩放到指定宽高，图片为空时返回 null
     */
    private static Bitmap scaleMatrix(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
    }

    private Bitmap drawDIYPreview(List<Bitmap> mDatas) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Splits the width left by four icons into five equal gaps. Example: (500 - 400) / 5 = 20,
        // giving columns at x = 20, 140, 260 and 380.
        int span = (mWidth - (iconWidth * 4)) / 5;
        // The highest-numbered file becomes the background. Its index is skipped below, so it is
        // never drawn as an icon too.
        canvas.drawBitmap(scaleMatrix(mDatas.get(mDatas.size() - 1), mWidth, mHeight), 0, 0, mPaint);
        for (int m = 0; m < 3; m++) {
            for (int n = 0; n < 4; n++) {
                // Rows start at half the height. The third row uses the wider bottom gap: 450, 575
                // and 726 px for a 900 px view. Null or recycled bitmaps leave an empty cell but
                // still use up their slot.
                if (index < mDatas.size() && mDatas.size() - 1 != index) {
                    if (mDatas.get(index) != null && !mDatas.get(index).isRecycled())
                        canvas.drawBitmap(mDatas.get(index), n * (iconWidth + span) + span, m != 2 ? mHeight / 2 + (iconHeight + spanColumn) * m : mHeight / 2 + (iconHeight + spanColumnBottom) * m, mPaint);
                    index++;
                }
            }
        }
        // index is a field, so it is reset here for the next build.
        index = 0;
        return bitmap;
    }

}
