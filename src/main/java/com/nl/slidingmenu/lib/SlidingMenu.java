/*
 * Stacks two layers in one frame: a behind frame for the menu, and the content view in front of
 * it. Opening moves the content right with translationX until only a strip of it is left, and
 * closing moves it back to 0. The behind frame is made visible before opening and hidden only once
 * the content is back. Touch handling opens the menu on a swipe from the left edge and closes it
 * on a tap on the visible strip.
 */
package com.nl.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame holding a menu behind the activity's content. The content slides right to show the
 * menu (also on a swipe from the left edge) and back to hide it. showContent(boolean) shows the content, showMenu(boolean) shows the menu (both with or
 * without an animation), showContent() shows the content with an animation.
 */
public class SlidingMenu extends FrameLayout {

    private static final int SLIDE_DURATION = 250;
    /** How far from the left edge a swipe opens the menu. */
    private static final int EDGE_WIDTH_DP = 24;

    /**
     * Added first, so it stays under the content added later.
     */
    private final FrameLayout mBehind;
    private View mAbove;
    private boolean mMenuShowing;
    private boolean mSlidingEnabled = true;
    /** Part of the width the content keeps on screen while the menu shows. */
    private float mAboveOffsetFraction = 0.15f;
    private boolean mEdgeSwipe;
    /**
     * Set when an edge swipe opened the menu, so that onTouchEvent swallows the rest of that
     * gesture.
     */
    private boolean mOpenedByThisGesture;
    private float mDownX;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        // Hidden while the content covers it, so the menu takes no touches then.
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the view in front: the content that slides aside. */
    public void setContent(View v) {
        // Replacing the content removes the old view. A view still in another parent is taken out
        // first, because a view can have only one parent.
        if (mAbove != null) {
            removeView(mAbove);
        }
        mAbove = v;
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the view behind the content: the menu. */
    public void setMenu(View v) {
        mBehind.removeAllViews();
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        mBehind.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
        // Turning sliding off closes an open menu at once, without animation.
        if (!enabled && mMenuShowing) {
            showContent(false);
        }
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /** Shows the content, hiding the menu. */
    public void showContent(boolean animate) {
        // Closing is allowed even with sliding off; only opening checks it.
        slideTo(false, animate);
    }

    /** Shows the menu. */
    public void showMenu(boolean animate) {
        if (!mSlidingEnabled) {
            return;
        }
        slideTo(true, animate);
    }

    /** Shows the content with an animation. */
    public void showContent() {
        showContent(true);
    }

    private void slideTo(final boolean menu, boolean animate) {
        // Without content only the flag is recorded; nothing moves.
        if (mAbove == null) {
            mMenuShowing = menu;
            return;
        }
        mMenuShowing = menu;
        // The open position leaves mAboveOffsetFraction of the width on screen: at 1080 px wide
        // the content moves to 918, keeping 162 px visible.
        float target = menu ? getWidth() * (1f - mAboveOffsetFraction) : 0f;
        if (menu) {
            mBehind.setVisibility(View.VISIBLE);
        }
        if (!animate) {
            mAbove.setTranslationX(target);
            if (!menu) {
                mBehind.setVisibility(View.INVISIBLE);
            }
            return;
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(mAbove, View.TRANSLATION_X, target);
        anim.setDuration(SLIDE_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked at the end, not at the start, so a menu reopened during the close
                // animation is not hidden.
                if (!mMenuShowing) {
                    mBehind.setVisibility(View.INVISIBLE);
                }
            }
        });
        anim.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps an open menu's content at the right offset when the width changes, e.g. on
        // rotation.
        if (mMenuShowing && mAbove != null) {
            mAbove.setTranslationX(w * (1f - mAboveOffsetFraction));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu shows, a touch on the part of the content still on screen closes it.
        if (mMenuShowing && mAbove != null && ev.getX() >= mAbove.getTranslationX()) {
            // Intercepting on the down sends the rest of the tap to onTouchEvent, which closes the
            // menu on the up.
            return true;
        }
        // A swipe to the right that starts at the left edge opens the menu.
        if (mSlidingEnabled && !mMenuShowing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // 24 dp from the left edge, e.g. 72 px at density 3.
                    mEdgeSwipe = ev.getX() < EDGE_WIDTH_DP * getResources().getDisplayMetrics().density;
                    mDownX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Opens once the finger has moved right by more than the touch slop; a move to
                    // the left never opens it.
                    if (mEdgeSwipe && ev.getX() - mDownX
                            > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        mEdgeSwipe = false;
                        mOpenedByThisGesture = true;
                        showMenu(true);
                        return true;
                    }
                    break;
                default:
                    // Any other action, such as up, cancel or an extra pointer, ends a possible
                    // edge swipe.
                    mEdgeSwipe = false;
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOpenedByThisGesture) {
            // The rest of the swipe that opened the menu.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // The flag lasts until the gesture ends.
                mOpenedByThisGesture = false;
            }
            return true;
        }
        // While the menu shows, every event is consumed and lifting the finger closes it;
        // otherwise the frame handles touches as usual.
        if (mMenuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
            showContent(true);
            return true;
        }
        return mMenuShowing || super.onTouchEvent(ev);
    }
}
