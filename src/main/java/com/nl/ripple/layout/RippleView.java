/*
 * Draws a translucent circle that grows from the point where a touch is lifted until it reaches
 * the farthest corner, then clears it and calls every listener that is set. Touches reach the
 * children first through the normal dispatch. The frame then claims the gesture and, when enabled,
 * starts the ripple on an up inside its bounds. Only one ripple runs at a time, and listeners fire
 * at the end of the animation, not on the up itself.
 */
package com.nl.ripple.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that draws a spreading circle from the point of a tap over its children, and reports the
 * tap when the circle has filled the frame. The listener comes in the three forms the app's
 * packages use: {@link OnRippleCompleteListener}, {@link RippleListener} (which is handed this
 * view) and {@link OnRippleClickListener}.
 */
public class RippleView extends FrameLayout {

    /**
     * Length of one ripple in milliseconds; listeners are called this long after the tap.
     */
    private static final int RIPPLE_DURATION = 250;

    public interface OnRippleCompleteListener {
        void onComplete();
    }

    public interface RippleListener {
        void onComplete(RippleView rippleView);
    }

    public interface OnRippleClickListener {
        void onRippleClick();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX;
    private float mY;
    private float mRadius;
    private ValueAnimator mAnimator;
    /**
     * The three listener slots are independent; all that are set are called, in the order declared
     * here.
     */
    private OnRippleCompleteListener mCompleteListener;
    private RippleListener mRippleListener;
    private OnRippleClickListener mClickListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Translucent black, drawn over the children.
        mPaint.setColor(0x33000000);
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mCompleteListener = listener;
    }

    public void setOnRippleCompleteListener(RippleListener listener) {
        mRippleListener = listener;
    }

    public void setOnRippleClickListener(OnRippleClickListener listener) {
        mClickListener = listener;
    }

    /**
     * With a listener the frame keeps the gesture from a clickable view it wraps: the listener
     * answers the tap, which that view would otherwise answer too.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on the down event keeps the gesture's events from the children, so a
        // clickable first child never fires its own click. Only the first child is looked at.
        return (mCompleteListener != null || mRippleListener != null || mClickListener != null)
                && getChildCount() > 0 && getChildAt(0).isClickable();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The children and the frame's own touch handling run first; the ripple is only added on
        // top.
        boolean handled = super.dispatchTouchEvent(ev);
        if (!isEnabled()) {
            return handled;
        }
        // Only an up inside the frame starts a ripple, so a drag that ends outside is not a tap;
        // coordinates are relative to this view.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && ev.getX() >= 0 && ev.getX() <= getWidth()
                && ev.getY() >= 0 && ev.getY() <= getHeight()) {
            startRipple(ev.getX(), ev.getY());
        }
        // The frame takes the whole gesture so that the up event reaches it.
        return true;
    }

    private void startRipple(float x, float y) {
        // A tap during a running ripple is ignored rather than restarting it, so listeners fire
        // once per ripple.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mX = x;
        mY = y;
        // Radius to the farthest corner, so the circle covers the whole frame: in a 200 by 100
        // frame, a tap at (50, 20) gives hypot(150, 80) = 170.
        final float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x),
                Math.max(y, getHeight() - y));
        mAnimator = ValueAnimator.ofFloat(0f, maxRadius);
        mAnimator.setDuration(RIPPLE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The radius goes back to 0, so the circle is gone before the listeners react.
                mRadius = 0;
                invalidate();
                if (mCompleteListener != null) {
                    mCompleteListener.onComplete();
                }
                if (mRippleListener != null) {
                    mRippleListener.onComplete(RippleView.this);
                }
                if (mClickListener != null) {
                    mClickListener.onRippleClick();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the circle lies on top of them.
        super.dispatchDraw(canvas);
        if (mRadius > 0) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }
}
