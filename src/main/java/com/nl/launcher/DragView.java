/*
 * A view that draws a cropped copy of a bitmap and is placed on the drag layer by translation. The
 * constructor crops the bitmap once. show adds the view at the bitmap's size, then move shifts it
 * so the registration point sits under the touch. hasDrawn reports whether onDraw has run at least
 * once. remove takes the view off the layer only while it has a parent.
 */
package com.nl.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/** The image of the dragged item, following the finger on the drag layer. */
public class DragView extends View {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int mRegistrationX;
    private final int mRegistrationY;
    private final DragLayer mDragLayer;
    private Rect mDragRegion;
    private boolean mHasDrawn = false;

    /**
     * registrationX/Y is the point of the image that sits under the finger; the image is the part
     * of the bitmap from (left, top) of the size given.
     */
    public DragView(Context context, DragLayer dragLayer, Bitmap bitmap, int registrationX,
            int registrationY, int left, int top, int width, int height, float initialScale) {
        super(context);
        mDragLayer = dragLayer;
        // The crop happens once, at construction; measuring and the layout size both use this
        // cropped bitmap, not the source.
        mBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        mDragRegion = new Rect(0, 0, width, height);
        // The scale is a view transform, so measuring and layout still use the unscaled bitmap
        // size.
        setScaleX(initialScale);
        setScaleY(initialScale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set as drawing starts, so callers can tell the image has been drawn at least once.
        mHasDrawn = true;
        canvas.drawBitmap(mBitmap, 0f, 0f, mPaint);
    }

    public boolean hasDrawn() {
        return mHasDrawn;
    }

    public Rect getDragRegion() {
        return mDragRegion;
    }

    public void setDragRegion(Rect r) {
        mDragRegion = r;
    }

    /** Adds the image to the drag layer with the finger at (touchX, touchY). */
    public void show(int touchX, int touchY) {
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.width = mBitmap.getWidth();
        lp.height = mBitmap.getHeight();
        lp.customPosition = true;
        setLayoutParams(lp);
        mDragLayer.addView(this);
        move(touchX, touchY);
    }

    /** Moves the image so its registration point is under the finger. */
    void move(int touchX, int touchY) {
        // Example: registration (20, 30) and touch (200, 400) put the image's top-left corner at
        // (180, 370).
        setTranslationX(touchX - mRegistrationX);
        setTranslationY(touchY - mRegistrationY);
    }

    public void remove() {
        // Removing is skipped when show has not added the view or it was already removed.
        if (getParent() != null) {
            mDragLayer.removeView(this);
        }
    }
}
