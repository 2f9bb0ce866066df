/*
 * Sits at the top of the launcher and routes touches. A down outside an open folder closes it;
 * otherwise the DragController may intercept, and during a drag onTouchEvent hands everything to
 * it. Its coordinate helpers map any descendant into this layer through each parent's position,
 * translation, scroll and scale. These points feed startDrag and the animations that move a
 * DragView between two rects. Insets are kept in mInsets and given to Insettable children both at
 * once and when they are added later. Until setup runs, both touch paths do nothing.
 */
package com.nl.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The Launcher's top layer: it hands touches to the {@link DragController} while a drag runs,
 * holds the drag image, closes an open folder when touched outside it, and gives the system-bar
 * insets to its {@link Insettable} children.
 */
public class DragLayer extends FrameLayout {

    private DragController mDragController;
    private Launcher mLauncher;
    private final int[] mTmpXY = new int[2];
    private final Rect mHitRect = new Rect();
    private final Rect mInsets = new Rect();

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touches are not split among children, so a second finger stays in the first finger's
        // gesture.
        setMotionEventSplittingEnabled(false);
    }

    public void setup(Launcher launcher, DragController controller) {
        mLauncher = launcher;
        mDragController = controller;
    }

    /** Gives the insets to the children that keep clear of the bars. */
    public void setInsets(Rect insets) {
        // Kept so that children added later get the same insets in addView.
        mInsets.set(insets);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Insettable) {
                ((Insettable) child).setInsets(insets);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof Insettable) {
            ((Insettable) child).setInsets(mInsets);
        }
    }

    public boolean isEventOverView(View v, MotionEvent ev) {
        // Uses the view's measured size times its scale in this layer.
        getDescendantRectRelativeToSelf(v, mHitRect);
        return mHitRect.contains((int) ev.getX(), (int) ev.getY());
    }

    /** A touch outside the open folder closes it. */
    private boolean handleTouchDown(MotionEvent ev) {
        if (mLauncher == null) {
            return false;
        }
        Folder folder = mLauncher.getWorkspace() != null ? mLauncher.getWorkspace().getOpenFolder()
                : null;
        // The down that closes the folder is consumed, so it does not reach the views below.
        if (folder != null && !isEventOverView(folder, ev)) {
            mLauncher.closeFolder();
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && handleTouchDown(ev)) {
            return true;
        }
        // Without a controller nothing is intercepted.
        return mDragController != null && mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragController != null && mDragController.isDragging()) {
            return mDragController.onTouchEvent(ev);
        }
        // Outside a drag, a down is claimed only while a folder is open, so the rest of that
        // gesture ends here unused.
        return ev.getAction() == MotionEvent.ACTION_DOWN && mLauncher != null
                && mLauncher.getWorkspace() != null
                && mLauncher.getWorkspace().getOpenFolder() != null;
    }

    /** The view's bounds in this layer's coordinates; returns the view's scale in this layer. */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        mTmpXY[0] = 0;
        mTmpXY[1] = 0;
        float scale = getDescendantCoordRelativeToSelf(descendant, mTmpXY);
        // The size is the measured size times the combined scale: a 100 px view inside a parent
        // scaled 0.5 gives a 50 px rect.
        r.set(mTmpXY[0], mTmpXY[1],
                (int) (mTmpXY[0] + scale * descendant.getMeasuredWidth()),
                (int) (mTmpXY[1] + scale * descendant.getMeasuredHeight()));
        return scale;
    }

    public float getLocationInDragLayer(View child, int[] loc) {
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    /** Maps a point in the view to this layer, through each parent's position, scroll and scale. */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float scale = 1.0f;
        float[] pt = {coord[0], coord[1]};
        View v = descendant;
        // Each step scales the point by the view's scaleX and scaleY, adds its left or top and
        // translation, then subtracts the parent's scroll unless the parent is this layer. For
        // example, x 10 in a child at left 40, inside a page scrolled by 1080 at left 0, gives 50
        // - 1080 = -1030.
        while (v != this && v != null) {
            pt[0] = pt[0] * v.getScaleX() + v.getLeft() + v.getTranslationX();
            pt[1] = pt[1] * v.getScaleY() + v.getTop() + v.getTranslationY();
            scale *= v.getScaleX();
            // Stops when a parent is not a View, in which case the result is relative to the top
            // of that view chain.
            if (!(v.getParent() instanceof View)) {
                break;
            }
            v = (View) v.getParent();
            if (v != this) {
                pt[0] -= v.getScrollX();
                pt[1] -= v.getScrollY();
            }
        }
        // Rounded only at the end, so fractions are not lost between levels.
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /** Moves the drag image onto the view, then shows the view and runs onFinish. */
    public void animateViewIntoPosition(DragView dragView, final View child,
            final Runnable onFinish) {
        Rect from = new Rect();
        // The drag view is a direct child, so its left and top plus translation already are layer
        // coordinates.
        getViewRectRelativeToSelf(dragView, from);
        Rect to = new Rect();
        getDescendantRectRelativeToSelf(child, to);
        // The target view stays hidden while the image flies to it; onComplete shows it again
        // before onFinish runs.
        child.setVisibility(INVISIBLE);
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                child.setVisibility(VISIBLE);
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        };
        // Over 300 ms, alpha goes to 1 and scale from the image's current scale to 1. The image is
        // removed at the end.
        animateView(dragView, from, to, 1f, dragView.getScaleX(), 1f, 300, null, null,
                onComplete, ANIMATION_END_DISAPPEAR, null);
    }

    private void getViewRectRelativeToSelf(View v, Rect r) {
        int left = (int) (v.getLeft() + v.getTranslationX());
        int top = (int) (v.getTop() + v.getTranslationY());
        r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    static final int ANIMATION_END_DISAPPEAR = 0;

    /**
     * Moves the drag image from one rect to the other while its scale goes from initScale to
     * finalScale and its alpha to finalAlpha, then removes it (unless told to keep it) and runs
     * onCompleteRunnable.
     */
    public void animateView(final DragView view, final Rect from, final Rect to,
            final float finalAlpha, final float initScale, final float finalScale, int duration,
            final TimeInterpolator motionInterpolator, final TimeInterpolator alphaInterpolator,
            final Runnable onCompleteRunnable, final int animationEndStyle, View anchorView) {
        final float initAlpha = view.getAlpha();
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        // A negative duration falls back to 250 ms.
        anim.setDuration(duration < 0 ? 250 : duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float m = motionInterpolator == null ? t : motionInterpolator.getInterpolation(t);
                float a = alphaInterpolator == null ? t : alphaInterpolator.getInterpolation(t);
                // Position follows the motion fraction linearly: from.left 100 to to.left 300 at m
                // 0.5 gives 200.
                view.setTranslationX(from.left + (to.left - from.left) * m);
                view.setTranslationY(from.top + (to.top - from.top) * m);
                float s = initScale + (finalScale - initScale) * m;
                view.setScaleX(s);
                view.setScaleY(s);
                // Alpha follows its own interpolator, so fading can be timed apart from the
                // motion.
                view.setAlpha(initAlpha + (finalAlpha - initAlpha) * a);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Any other end style leaves the image for the caller to remove.
                if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
                    view.remove();
                }
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        anim.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams flp = child.getLayoutParams();
            if (flp instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) flp;
                // Such children are laid out at x, y with lp.width and lp.height taken as pixel
                // sizes, replacing the placement FrameLayout just made.
                if (lp.customPosition) {
                    child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                }
            }
        }
    }

    /** Children placed at x, y of their own choosing when customPosition is set. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x;
        public int y;
        public boolean customPosition = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
