/*
 * Shows the same hand-and-switch guide animation in a separate window added through WindowManager,
 * as the alternative to the toast-based guide. The singleton builds the layout parameters, the
 * guide views and an AnimatorSet once, all on the application context. startAddGuideView attaches
 * the window invisibly and queues the first run after 600 ms. The listener re-queues runs on the
 * shared handler until the counter passes the limit, then posts the removal. Touching the guide or
 * calling removeGuideView clears the queued start and detaches the window.
 */
package com.nl.launcher.notificationbadge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.welrovan.nl.R;
import com.welrovan.sidebar.view.SwitchButton;

public final class NotificationAccessGuideAnimManager {
    private static NotificationAccessGuideAnimManager mInstance;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private AnimatorSet mGuideAnim;
    private Context mContext;
    private View mGuideViewContainer;
    private ImageView mHandView;
    private ImageView mPressHandView;
    private SwitchButton mSwitchButton;
    /**
     * Runs started since the last reset; each start increments it, and removal and touch reset it.
     */
    private int mAnimCount = 0;
    private final int DEFAULT_ANIM_REPEAT_TIMES = 3;

    private Handler mHandler = new Handler();
    /**
     * Set when a run starts and cleared on removal; with the attached-window check, it tells
     * removeGuideView whether there is anything to undo.
     */
    private boolean isAnimRunning = false;

    private NotificationAccessGuideAnimManager(Context context){
        mContext = context;
        initGuideViewWindowParams();
        // The views must exist before the AnimatorSet below is built, because both animators
        // target the hand view.
        initGuideViews();
        mGuideAnim = new AnimatorSet();
        Resources res = mContext.getResources();
        // Both animators move the hand by the padding dimension at once, right and up, over 800
        // ms. For example, padding 40 px ends the hand at (+40, -40).
        mGuideAnim.playTogether(
                ObjectAnimator.ofFloat(mHandView, ViewAnimator.TRANSLATION_X,
                        res.getDimensionPixelOffset(R.dimen.notification_guide_view_padding)),
                ObjectAnimator.ofFloat(mHandView, ViewAnimator.TRANSLATION_Y,
                        - res.getDimensionPixelOffset(R.dimen.notification_guide_view_padding))
        );
        mGuideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Each start counts a run and resets both hands and the switch, since the previous
                // run left the pressed hand shown and the switch on.
                ++mAnimCount;
                mGuideViewContainer.setVisibility(View.VISIBLE);
                mSwitchButton.setChecked(false);
                mPressHandView.setVisibility(View.GONE);
                mHandView.setVisibility(View.VISIBLE);
                mHandView.setTranslationY(0);
                mHandView.setTranslationX(0);
                mPressHandView.setTranslationX(0);
                mPressHandView.setTranslationY(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPressHandView.setVisibility(View.VISIBLE);
                mPressHandView.setTranslationY(-res.getDimensionPixelOffset(R.dimen.notification_guide_view_padding));
                mHandView.setVisibility(View.GONE);
                mSwitchButton.setChecked(true);

                // With the limit 3, runs 1 to 3 are each followed by another after 1000 ms, and
                // run 4 posts the removal, so the hand moves four times.
                if(mAnimCount <= DEFAULT_ANIM_REPEAT_TIMES)
                    mHandler.postDelayed(startGuideAnim, 1000);
                else
                    mHandler.post(removeGuideViewRunnable);
            }
        });
        mGuideAnim.setDuration(800);
    }

    public static NotificationAccessGuideAnimManager getInstance(Context context){
        if(mInstance == null){
            // Stores the application context rather than the caller's, so the singleton holds no
            // activity; the first call fixes it.
            mInstance = new NotificationAccessGuideAnimManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public final void startAddGuideView(){
        try{
            // The parent check keeps the view from being added twice while it is attached. A
            // failure from addView is printed, and the start is still queued below.
            if(mGuideViewContainer.getParent() == null) {
                mGuideViewContainer.setVisibility(View.INVISIBLE);
                mWindowManager.addView(mGuideViewContainer, mParams);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        mHandler.postDelayed(startGuideAnim, 600);
    }

    private void initGuideViewWindowParams(){
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        // The layout flags let the guide cover the whole screen, including outside normal insets;
        // without FLAG_NOT_FOCUSABLE the window would take input focus from the app.
        // From API 26 a toast window is refused; the overlay type (SYSTEM_ALERT_WINDOW) takes its place.
        mParams = new WindowManager.LayoutParams(
                android.os.Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // Centred, full width and as tall as the display's reported height.
        mParams.gravity = Gravity.CENTER;
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = outMetrics.heightPixels;
    }

    private void initGuideViews(){
        mGuideViewContainer = LayoutInflater.from(mContext).inflate(R.layout.notification_access_guide_view, null);
        mGuideViewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cancelling an AnimatorSet also calls onAnimationEnd, which queues another start
                // or the removal, so pending starts are removed after the cancel.
                if (mGuideAnim.isRunning()) {
                    mGuideAnim.cancel();
                }
                mHandler.removeCallbacks(startGuideAnim);
                mAnimCount = 0;
                removeGuideView();
                return true;
            }
        });
        mHandView = (ImageView)mGuideViewContainer.findViewById(R.id.iv_hand);
        mPressHandView = (ImageView)mGuideViewContainer.findViewById(R.id.iv_hand_pressed);
        mSwitchButton = (SwitchButton)mGuideViewContainer.findViewById(R.id.guide_switch);
    }

    /**
     * Removes any other queued copy before starting, so repeated startAddGuideView calls lead to a
     * single start.
     */
    private Runnable startGuideAnim = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(startGuideAnim);
            mGuideAnim.start();
            isAnimRunning = true;
        }
    };

    /**
     * Clears both queued callbacks before removing, so no queued start runs after the window is
     * detached.
     */
    private Runnable removeGuideViewRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(startGuideAnim);
            mHandler.removeCallbacks(removeGuideViewRunnable);
            removeGuideView();
        }
    };

    public final void removeGuideView(){
      // Does nothing unless the animation has started or the window is attached, so a call made
      // during the first 600 ms also removes the window and the pending start.
      if(isAnimRunning || (mGuideViewContainer != null && mGuideViewContainer.getParent() != null)) {
        // If any of these references is missing, the views and parameters are rebuilt before use.
        if (mWindowManager == null
                || mParams == null
                || mGuideViewContainer == null) {
            initGuideViews();
            initGuideViewWindowParams();
        }
        // The animator itself is not cancelled here; only the counter, the queued start and the
        // flag are reset. A failure from removeView is swallowed.
        mAnimCount = 0;
        mHandler.removeCallbacks(startGuideAnim);
        isAnimRunning = false;
        try {
            if (mGuideViewContainer.getParent() != null) {
                mWindowManager.removeView(mGuideViewContainer);
            }
        } catch (Exception e) {
        }
      }
    }
}
