/*
 * Animates a float between two values without ValueAnimator by posting a frame runnable to the
 * main looper every 10 ms. start records the start time and schedules the first frame. Each frame
 * turns elapsed time into an interpolated fraction, notifies the single update listener and
 * reschedules itself until the run ends or cancel removes it. getValue interpolates linearly
 * between the stored ends with the latest fraction.
 */
package com.rey.material.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class HandlerAnimatorImpl extends MaterialAnimator.AnimatorImpl {

	/**
	 * Static and tied to the main looper, so frames run on the main thread whichever thread calls
	 * start.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final int[] intValues = new int[2];
	private final float[] floatValues = new float[2];
	private long startTime;
	/**
	 * 200 ms until setDuration is called.
	 */
	private int duration = 200;
	private float fraction;
	private boolean running;
	private Interpolator interpolator;
	private int repeatCount = 0, currentRepeat = 0;
	private UpdateListener updateListener;
	private Marker listener;
	// advances the animation every 10 ms on the main thread while running
	private final Runnable frameCallback = new Runnable(){
		@Override
		public void run() {
			if (running) {
				// Elapsed time over duration, e.g. 50 ms into a 200 ms run gives 0.25 before
				// interpolation.
				float input = (SystemClock.uptimeMillis() - startTime) / (float) duration;
				fraction = interpolator != null ? interpolator.getInterpolation(input) : input;

				if(updateListener !=null)
					updateListener.onUpdate();

				if(SystemClock.uptimeMillis() >= startTime + duration)
				{
					// With repeatCount and currentRepeat both at their default of 0, the first
					// pass ends the run; -1 keeps it going, shifting startTime forward by one
					// duration per pass.
					if(repeatCount >= currentRepeat && repeatCount != -1)
						running = false;
					else {
						currentRepeat++;
						startTime += duration;

						if(listener != null){
						}
					}
				}
			}

			if (running){
				mainHandler.postDelayed(frameCallback, 10L);
			}
		}
	};

	@Override
	public void start() {
		// A start while already running is ignored, so the run keeps its original start time.
		if (!running) {
			if (interpolator == null) {
				interpolator = new AccelerateDecelerateInterpolator();
			}
			startTime = SystemClock.uptimeMillis();
			running = true;
			mainHandler.postDelayed(frameCallback, 10L);
		}
	}

	@Override
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	@Override
	public void addUpdateListener(UpdateListener listener) {
		// Replaces any earlier listener; only one is kept.
		this.updateListener = listener;
	}

	@Override
	public void setValues(float startValue, float endValue) {
		floatValues[0] = startValue;
		floatValues[1] = endValue;
	}

	@Override
	public float getValue() {
		return Animations.lerp(floatValues[0], floatValues[1], fraction);
	}

	@Override
	public void cancel() {
		running = false;
		mainHandler.removeCallbacks(frameCallback);
	}

	@Override
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
