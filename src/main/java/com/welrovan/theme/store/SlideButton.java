/*
 * A horizontal slider drawn from two bitmap drawables: the background sets the view's size and the
 * thumb is drawn over it at a horizontal offset. The offset starts centred, follows the finger
 * during a drag, stays between 0 and maxOffset, and each move reports the new value to an optional
 * OnSlideListener.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welrovan.theme.R;

public class SlideButton extends View {
	private Bitmap thumbBitmap;
	private Bitmap backgroundBitmap;
	private int thumbWidth;
	private int backgroundWidth;
	private int offset = 0;
	public int maxOffset;
	private int centerOffset;
	private boolean pressed = false;
	private boolean moved = false;
	private OnSlideListener slideListener;

	public SlideButton(Context context) {
		super(context);
		Log.e("SlideButton", "\u6784\u9020\u65b9\u6cd5");
		loadBitmaps();
	}

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.e("SlideButton", "\u6784\u9020\u65b9\u6cd5--AttributeSet");
		loadBitmaps();
	}

	/**
	 * Both drawables must be BitmapDrawables or the casts throw. Example: a 200 px background and
	 * a 60 px thumb give maxOffset 140 and a starting centre offset of 100 - 30 = 70.
	 */
	private void loadBitmaps() {
		Drawable backgroundDrawable = getContext().getResources().getDrawable(
				R.drawable.d);
		backgroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();

		Drawable thumbDrawable = getContext().getResources().getDrawable(
				R.drawable.e);
		thumbBitmap = ((BitmapDrawable) thumbDrawable).getBitmap();

		backgroundWidth = backgroundBitmap.getWidth();
		thumbWidth = thumbBitmap.getWidth();

		maxOffset = backgroundWidth - thumbWidth;
		centerOffset = backgroundWidth / 2 - thumbWidth / 2;
		offset = centerOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes the background bitmap's size.
		Log.e("SlideButton", "onMeasure");
		setMeasuredDimension(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.e("SlideButton", "onDraw");
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		canvas.drawBitmap(thumbBitmap, offset, 0, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.e("SlideButton", "onLayout");
	}

	float lastTouchX = 0f;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps this view receiving the whole gesture after
		// ACTION_DOWN; the view is redrawn after each event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			Log.e("SlideButton", "ACTION_DOWN");
			float nowX = event.getX();
			lastTouchX = nowX;
			pressed = true;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			Log.e("SlideButton", "ACTION_MOVE");
			float nowX = event.getX();
			int deltaX = (int) (nowX - lastTouchX);
			lastTouchX += deltaX;
			// Adds the finger's movement since the last event. Only whole pixels are applied; the
			// remainder is carried over to the next move.
			offset += deltaX;
			if (offset < 0) {
				offset = 0;
			} else if (offset > maxOffset) {
				offset = maxOffset;
			}
			if (slideListener != null) {
				slideListener.onSlide(offset);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			Log.e("SlideButton", "ACTION_UP");
			// Releasing does not snap the thumb; it stays where the last move left it.
			pressed = false;
			break;
		}
		}
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public final void setOnSlideListener(OnSlideListener slideListener) {
		this.slideListener = slideListener;
	}

	public interface OnSlideListener {
		void onSlide(int offset);
	}
}
