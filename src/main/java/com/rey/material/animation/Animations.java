/*
 * Holds shared interpolators, a linear interpolation helper and the factory that picks an animator
 * backend by platform level.
 */
package com.rey.material.animation;

import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public final class Animations {

	public static final Interpolator LINEAR = new LinearInterpolator();

	public static final Interpolator DECELERATE = new DecelerateInterpolator();

	public static final Interpolator ACCELERATE_DECELERATE = new AccelerateDecelerateInterpolator();

	static final MaterialAnimator.AnimatorFactory FACTORY = new MaterialAnimator.AnimatorFactory() {
		@Override
		public MaterialAnimator create() {
			// Uses ValueAnimatorImpl from HONEYCOMB_MR1 onward and the handler-driven
			// HandlerAnimatorImpl below it.
			return new MaterialAnimator(
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
							? new ValueAnimatorImpl()
							: new HandlerAnimatorImpl());
		}
	};

	/**
	 * Returns the point at fraction between the ends, e.g. lerp(10, 20, 0.25) = 10 + 10 × 0.25 =
	 * 12.5; fractions outside 0 to 1 extrapolate.
	 */
	public static float lerp(float startValue, float endValue, float fraction) {
		return startValue + (endValue - startValue) * fraction;
	}

	public static MaterialAnimator create() {
		return FACTORY.create();
	}

}
