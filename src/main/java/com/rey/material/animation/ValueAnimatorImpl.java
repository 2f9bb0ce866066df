/*
 * Backs MaterialAnimator with the platform ValueAnimator, mapping each call directly onto one
 * float-valued animator.
 */
package com.rey.material.animation;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

final class ValueAnimatorImpl extends MaterialAnimator.AnimatorImpl {

	final ValueAnimator animator = new ValueAnimator();

	@Override
	public void start() {
		animator.start();
	}

	@Override
	public void cancel() {
		animator.cancel();
	}

	@Override
	public void setInterpolator(Interpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	@Override
	public void setDuration(int duration) {
		animator.setDuration(duration);
	}

	@Override
	public void setValues(float startValue, float endValue) {
		animator.setFloatValues(startValue, endValue);
	}

	@Override
	public float getValue() {
		// After setFloatValues, getAnimatedValue returns a boxed Float, which this cast unboxes.
		return (Float) animator.getAnimatedValue();
	}

	@Override
	public void addUpdateListener(final UpdateListener listener) {
		// Each call adds another listener to the ValueAnimator, whereas HandlerAnimatorImpl keeps
		// only the last one.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				listener.onUpdate();
			}
		});
	}
}
