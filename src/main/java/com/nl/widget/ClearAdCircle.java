/*
 * Draws a ring gauge: a translucent full-circle track, then a colored arc whose sweep is progress
 * in degrees, starting at the top and running clockwise, with the matching percentage centered
 * inside. Sizes come from dimension resources and the styled attribute in the constructor, and
 * onSizeChanged fixes the arc rectangle. setProgress, called directly or from the animator's
 * update listener, stores the angle and redraws.
 */
package com.nl.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welrovan.nl.R;

public class ClearAdCircle extends View {
	private float progress = 0;
	private Paint paint;
	private float lastAngle = 0;
	private float targetAngle = 0;
	private float strokeWidth = 20;
	private float centerX;
	private float centerY;
	private float textHalfWidth = 0;
	private float textSize = 70;
	private int textColor = 0xFF757575;
	private float radius;
	private int textSizePx = 20;
	private float ringSpacing = 0;
	private float outerRadius = 0;
	private float innerRadius = 0;
	private float margin = 0;
	private ValueAnimator animator;
	Rect textBounds = new Rect();
	private RectF arcBounds;


	public ClearAdCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		strokeWidth = this.getResources().getDimension(R.dimen.clear_strokeWidth);
		// The arc stroke is 1.5 times the resource dimension, e.g. 8 px becomes 12 px.
		strokeWidth = (strokeWidth / 2) * 3;
		margin = this.getResources().getDimension(R.dimen.clear_circle_margin);
		textSize = this.getResources().getDimension(R.dimen.clear_textSize) * 3;
		paint.setTextSize(textSize);
		textSize = textSize / 4;
		animator = ValueAnimator.ofFloat(0, 270);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame feeds the animated angle to setProgress; the run is cancelled once
				// the value lands exactly on targetAngle.
				float float1 = (Float) animation.getAnimatedValue();
				setProgress(float1);
				if (float1 == targetAngle) {
					animator.cancel();
				}
			}

		});
		animator.setInterpolator(new LinearInterpolator());
		TypedArray typedArray = context.obtainStyledAttributes(attrs, com.nl.launcher.R.styleable.ClearAdCircle);
		// Percentage text size in pixels comes from the first styleable attribute, 25 when it is
		// absent; onDraw sets it on the paint in place of the size set above.
		textSizePx = typedArray.getDimensionPixelSize(0, 25);

	}

	public final void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		radius = Math.min(w / 2, h / 2) - getPaddingLeft() - margin;
		outerRadius = radius;
		innerRadius = outerRadius - ringSpacing - strokeWidth;
		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;
		// Each edge is inset by padding, margin, half the ring spacing and half the stroke,
		// because a stroke is centered on its path and would otherwise be clipped at the view
		// border.
		arcBounds = new RectF(getPaddingLeft() + margin + (ringSpacing / 2) + (strokeWidth / 2), getPaddingTop() + margin + (ringSpacing / 2) + (strokeWidth / 2), w - getPaddingRight() - margin
				- (ringSpacing / 2) - (strokeWidth / 2), h - getPaddingBottom() - margin - (ringSpacing / 2) - (strokeWidth / 2));
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(0x80CCCCCC);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// Start -90 is the top; this 360-degree pass is the track under the progress arc.
		canvas.drawArc(arcBounds, -90, 360, false, paint);
		if (progress >= 280) {
			paint.setColor(0XFFFFE373);
		} else if (progress >= 180) {
			paint.setColor(0XFFFFE373);
		} else {
			paint.setColor(0xFF80ED56);
		}
		canvas.drawArc(arcBounds, -90, progress, false, paint);

		paint.setColor(textColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(textSizePx);
		// Integer math turns degrees into percent: 270 gives 2700 / 36 = 75%, and 359.9 truncates
		// to 359 and gives 99%.
		String score = (int) progress * 10 / 36 + "%";
		textHalfWidth = paint.measureText(score) / 2;
		// Bounds skip the last character, the percent sign, so the height is the digits' height; a
		// baseline half that height below center, with the text shifted left by half its width,
		// centers it.
		paint.getTextBounds(score, 0, score.length() - 1, textBounds);
		canvas.drawText(score, centerX - textHalfWidth, centerY + textBounds.height() / 2, paint);
	}
}
