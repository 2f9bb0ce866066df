/*
 * Builds animators with factory methods that fill in fresh instances, and defers starting an
 * animator until a given view has drawn a frame. startAnimationAfterNextDraw adds a draw listener
 * that acts only once. On that first draw it posts the start, and it separately posts its own
 * removal.
 */
package com.nl.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

/** Makes the Launcher's animators. */
public class LauncherAnimUtils {

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    /**
     * The animator has no target, so the caller must add an update listener to make use of its
     * values.
     */
    public static ValueAnimator ofFloat(float... values) {
        ValueAnimator anim = new ValueAnimator();
        anim.setFloatValues(values);
        return anim;
    }

    /**
     * ObjectAnimator resolves the property by name on the target, so the view's class needs a
     * matching setter for propertyName.
     */
    public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
        ObjectAnimator anim = new ObjectAnimator();
        anim.setTarget(target);
        anim.setPropertyName(propertyName);
        anim.setFloatValues(values);
        return anim;
    }

    /**
     * Starts the animation once the view has drawn a frame, so its first frame is not lost behind
     * the layout work of the first draw.
     */
    public static void startAnimationAfterNextDraw(final Animator animator, final View view) {
        view.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            // Later frames can call onDraw before the posted removal runs, and this flag stops
            // them from posting a second start.
            private boolean mStarted = false;

            @Override
            public void onDraw() {
                if (mStarted) {
                    return;
                }
                mStarted = true;
                // Started on the next frame: the draw pass is no place to change the tree.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // An animator with zero duration is never started here, so its listeners
                        // get no start or end callbacks.
                        if (animator.getDuration() == 0) {
                            return;
                        }
                        animator.start();
                    }
                });
                // Removal is posted instead of done here because ViewTreeObserver rejects removing
                // a draw listener while it is dispatching onDraw.
                final ViewTreeObserver.OnDrawListener listener = this;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.getViewTreeObserver().removeOnDrawListener(listener);
                    }
                });
            }
        });
    }
}
