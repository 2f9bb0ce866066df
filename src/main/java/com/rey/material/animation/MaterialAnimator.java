/*
 * Exposes a small animation API and forwards every call to the one AnimatorImpl backend given at
 * construction. The constructor is package-private, so callers obtain instances through
 * Animations.create. They set values, duration and interpolator, add a listener, call start, and
 * read getValue from the listener on each frame.
 */
package com.rey.material.animation;

import android.view.animation.Interpolator;

public final class MaterialAnimator {

	public interface AnimatorListener {

		/**
		 * Called on every frame with the animator, whose getValue then holds the current value.
		 */
		void onAnimatorReady(MaterialAnimator animator);
	}

	interface AnimatorFactory {
		MaterialAnimator create();
	}

	private final AnimatorImpl impl;

	MaterialAnimator(AnimatorImpl impl) {
		this.impl = impl;
	}

	public void start() {
		impl.start();
	}

	public void cancel() {
		impl.cancel();
	}

	public void setInterpolator(Interpolator interpolator) {
		impl.setInterpolator(interpolator);
	}

	public void setDuration(int duration) {
		impl.setDuration(duration);
	}

	public void addListener(final AnimatorListener listener) {
		// Wraps the listener so the backend's frame callback reports this MaterialAnimator rather
		// than the backend.
		impl.addUpdateListener(new AnimatorImpl.UpdateListener() {
			@Override
			public void onUpdate() {
				listener.onAnimatorReady(MaterialAnimator.this);
			}
		});
	}

	public void setValues(float startValue, float endValue) {
		impl.setValues(startValue, endValue);
	}

	public float getValue() {
		return impl.getValue();
	}

	abstract static class AnimatorImpl {

		interface Marker {
		}

		interface UpdateListener {
			void onUpdate();
		}

		abstract void start();
		abstract void cancel();
		abstract void setInterpolator(Interpolator interpolator);
		abstract void setDuration(int duration);
		abstract void setValues(float startValue, float endValue);
		abstract float getValue();
		abstract void addUpdateListener(UpdateListener listener);
	}
}
