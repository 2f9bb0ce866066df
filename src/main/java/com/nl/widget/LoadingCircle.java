/*
 * Draws a filled disc, a colored arc whose sweep is progress in degrees from the top going
 * clockwise, and the percentage near the center. startAnimation sweeps the shown value down to
 * zero over 500 ms, and listeners added through addProgressListener hear that sweep's start and
 * end.
 */
package com.nl.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welrovan.nl.R;
import com.nl.launcher.setting.data.SettingData;

public class LoadingCircle extends View {
	private float progress = 0;
	private float startProgress = 0;
	private float savedProgress = 0;
	private Paint paint;
	private float strokeWidth = 10;
	private float centerX;
	private float centerY;
	private float outerRadius;
	private float textHalfWidth = 0;
	private float textSize = 20;
	private float ringStrokeWidth = 3;
	private float radius = 0;
	private float innerRadius = 0;
	private int color = 0xEEFFFFFF;
	private ValueAnimator animator;
	private Context context;
	private RectF arcBounds;

	public LoadingCircle(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	public LoadingCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	private void initPaint(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		strokeWidth = this.getResources().getDimension(R.dimen.clear_strokeWidth);
		// Arc stroke is 1.5 times the resource dimension.
		strokeWidth = (strokeWidth / 2) * 3;

		ringStrokeWidth = this.getResources().getDimension(R.dimen.clear_circle_strokeWidth);
		// Text scales with the desktop icon scale; the halved size is kept for placing the
		// baseline in onDraw.
		textSize = this.getResources().getDimension(R.dimen.clear_textSize) * SettingData.getDesktopIconScale(context);
		paint.setTextSize(textSize);
		textSize = textSize / 2;
		animator = ValueAnimator.ofFloat(0, 270);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				setProgress(f);
				// Stops the run once the value reaches 0, the end of every sweep started by
				// startAnimation.
				if (f == 0) {
					animator.cancel();
				}
			}

		});
		animator.setInterpolator(new LinearInterpolator());
	}

	public final void addProgressListener(Animator.AnimatorListener l) {
		animator.addListener(l);
	}

	public final void startAnimation() {
		// Cancels any running sweep and restarts from the angle now shown, replacing the initial
		// 0-270 range: from 270 it counts down from 75% to 0% in 500 ms.
		startProgress = progress;
		animator.cancel();
		animator.setFloatValues(startProgress, 0);
		animator.setDuration(500);
		animator.start();
	}

	public final void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The disc radius is half the smaller side minus left padding, so with no padding it
		// reaches the view edge.
		outerRadius = Math.min(w / 2, h / 2) - getPaddingLeft();
		radius = outerRadius;
		innerRadius = outerRadius - ringStrokeWidth - strokeWidth;
		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;
		// The arc rectangle is inset by half the ring and arc strokes because a stroke is centered
		// on its path.
		arcBounds = new RectF(getPaddingLeft() + (ringStrokeWidth / 2) + (strokeWidth / 2), getPaddingTop() + (ringStrokeWidth / 2) + (strokeWidth / 2), w - getPaddingRight() - (ringStrokeWidth / 2)
				- (strokeWidth / 2), h - getPaddingBottom() - (ringStrokeWidth / 2) - (strokeWidth / 2));
		super.onSizeChanged(w, h, oldw, oldh);
	}

	protected void onDraw(Canvas canvas) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The disc is drawn first, in color, which setFinishedColor changes, then the arc on top.
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// Three colors by angle: 280 degrees or more, 180 or more, and below.
		if (progress >= 280) {
			paint.setColor(0XFFFF7366);
		} else if (progress >= 180) {
			paint.setColor(0XFFFFA800);
		} else {
			paint.setColor(0XFF31BF00);
		}
		canvas.drawArc(arcBounds, -90, progress, false, paint);
		paint.setStrokeWidth(0);
		// Degrees to percent in integer math: 180 gives 1800 / 36 = 50%.
		String score = (int) progress * 10 / 36 + "%";
		textHalfWidth = paint.measureText(score) / 2;
		// Baseline is half the paint's text size below center, raised by half the row-divider
		// dimension; text starts half its width left of center.
		canvas.drawText(score, centerX - textHalfWidth, centerY + textSize
				- context.getResources().getDimensionPixelOffset(R.dimen.widget_row_divider) / 2, paint);

	}

	public final void setFinishedColor() {
		// No invalidate here; the new fill shows on the next redraw, such as the one setProgress
		// requests.
		color = 0XFFEEEEEE;
	}
}
