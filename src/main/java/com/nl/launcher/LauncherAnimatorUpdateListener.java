/*
 * Base update listener that splits the animator's float value into a pair: the complement first,
 * then the value itself.
 */
package com.nl.launcher;

import android.animation.ValueAnimator;

abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float a = (Float) animation.getAnimatedValue();
        // For an animated value of 0.25 subclasses receive (0.75, 0.25); the two arguments always
        // sum to 1.
        onAnimationUpdate(1f - a, a);
    }

    abstract void onAnimationUpdate(float a, float b);
}
