/*
 * Shows a full-screen guide animation, a hand pressing a switch, by putting the guide layout
 * inside a Toast and driving that toast's inner window through reflection. startAddGuideView sets
 * up and shows the window once, schedules the hide after a computed duration, and queues the first
 * animation run after 600 ms. The AnimatorSet listener re-queues runs on the shared handler until
 * the run counter passes the repeat limit. Past that limit, removeGuideView clears every pending
 * callback and posts the hide. A touch on the guide view cancels the animation and the queued
 * callbacks at any point.
 */
package com.nl.launcher.notificationbadge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.welrovan.nl.R;
import com.welrovan.sidebar.view.SwitchButton;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class CustomToast {
    /**
     * Single shared instance; it keeps whatever Context the first getInstance call passed in.
     */
    private static CustomToast mCustomToast;
    private Toast mToast;
    /**
     * These are public and non-final. The length is read once, when the animator is built in the
     * constructor. The repeat count and delay are read at the end of every run and in
     * startAddGuideView.
     */
    public static int DEFAULT_ANIM_LENGTH = 800;
    public static int DEFAULT_ANIM_REPEAT_TIMES = 3;
    public static int DEFAULT_ANIM_REPEAT_DELAY = 1000;
    private ImageView mHandView;
    private ImageView mPressHandView;
    private android.view.WindowManager.LayoutParams mParams;
    /**
     * True between a reflective show and hide; it stops startAddGuideView from setting up and
     * showing a window that is already up.
     */
    private boolean isShow = false;
    /**
     * The toast's internal object obtained by reflection; the show and hide methods below are
     * invoked on it.
     */
    private Object mTN;
    private Context mContext;
    private Method show;
    private Method hide;
    /**
     * Milliseconds until the toast is hidden; set in startAddGuideView and cleared by
     * removeGuideView.
     */
    private int mDuration;

    private SwitchButton mSwitchButton;
    /**
     * Number of runs started since the last reset; each run's end compares it with
     * DEFAULT_ANIM_REPEAT_TIMES.
     */
    private int mAnimCount = 0;
    private android.view.WindowManager mWindowManager;


    private CustomToast(Context context){
        mContext = context;
        if(mToast == null){
            mToast = new Toast(mContext);
        }
        mView = LayoutInflater.from(mContext).inflate(R.layout.notification_access_guide_view, null);
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cancelling an AnimatorSet also calls onAnimationEnd, which queues another start
                // or the removal, so the callbacks are removed only after the cancel.
                if (mGuideAnim.isRunning()) {
                    mGuideAnim.cancel();
                }
                handler.removeCallbacks(removeGuideViewRunnable);
                handler.removeCallbacks(hideRunnable);
                handler.removeCallbacks(startGuideAnim);
                mAnimCount = 0;
                removeGuideView();
                return true;
            }
        });
        // The hand view must be found before the AnimatorSet below is built, because both
        // animators target it.
        mHandView = (ImageView)mView.findViewById(R.id.iv_hand);
        mPressHandView = (ImageView)mView.findViewById(R.id.iv_hand_pressed);
        mSwitchButton = (SwitchButton)mView.findViewById(R.id.guide_switch);

        mGuideAnim = new AnimatorSet();
        Resources res = mContext.getResources();
        // Both animators move the hand by the padding dimension at once, right and up. For
        // example, padding 40 px ends the hand at (+40, -40).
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
                mView.setVisibility(View.VISIBLE);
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
                // The pressed hand appears at the moving hand's final height, with its X left at
                // 0, and the switch turns on to show the end of the gesture.
                mPressHandView.setVisibility(View.VISIBLE);
                mPressHandView.setTranslationY(-res.getDimensionPixelOffset(R.dimen.notification_guide_view_padding));
                mHandView.setVisibility(View.GONE);
                mSwitchButton.setChecked(true);

                // The counter rises at each start, so with the limit 3, runs 1 to 3 are each
                // followed by another after the delay. Run 4 ends in removal, giving four runs in
                // all.
                if(mAnimCount <= DEFAULT_ANIM_REPEAT_TIMES)
                handler.postDelayed(startGuideAnim, DEFAULT_ANIM_REPEAT_DELAY);
                else
                    handler.post(removeGuideViewRunnable);
            }
        });
        mGuideAnim.setDuration(DEFAULT_ANIM_LENGTH);
    }

    /**
     * Lazy and unsynchronized; later calls return the first instance whatever context they pass.
     */
    public static CustomToast getInstance(Context context){
        if(mCustomToast == null){
            mCustomToast = new CustomToast(context);
        }
        return mCustomToast;
    }

    private Handler handler = new Handler();
    private boolean isAnimRunning = false;
    /**
     * Drops any other queued copy of itself before starting, so only one start runs. The flag
     * tells removeGuideView that there is work to undo.
     */
    private Runnable startGuideAnim = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(startGuideAnim);
            mGuideAnim.start();
            isAnimRunning = true;
        }
    };

    private AnimatorSet mGuideAnim;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Runnable removeGuideViewRunnable = new Runnable() {
        @Override
        public void run() {
            removeGuideView();
        }
    };

    private View mView;
    public void startAddGuideView(){
        // The view stays invisible until onAnimationStart shows it, so the toast window is up but
        // empty during the 600 ms lead-in.
        mAnimCount = 0;
        mView.setVisibility(View.INVISIBLE);
        // With the defaults, (800 + 1000) * 3 + 600 = 6000 ms. Runs begin at about 600, 2400, 4200
        // and 6000 ms, so the hide comes due around the start of the fourth run.
        mDuration = (DEFAULT_ANIM_LENGTH + DEFAULT_ANIM_REPEAT_DELAY)* (DEFAULT_ANIM_REPEAT_TIMES) + 600;
        if(!isShow){
            mToast.setView(mView);
            // The lookups below read private fields of the platform Toast and its inner object. If
            // any is missing, the exception is printed and the rest of the block is skipped,
            // leaving show unset after a first failure.
            try {
                //通过反射获取到mTN.这是一个私有的字段
                Field field = mToast.getClass().getDeclaredField("mTN");
                field.setAccessible(true);
                //此处mTN是一个TN对象
                mTN =  field.get(mToast);
                //获得mTN的show方法
                show = mTN.getClass().getMethod("show");
                //获得mTN的hide方法
                hide = mTN.getClass().getMethod("hide");
                //获得TN类里面的mParams字段
                Field tnParamsField = mTN.getClass().getDeclaredField("mParams");
                //设置该字段可见
                tnParamsField.setAccessible(true);
                //获得mParams的对象值
                mParams = (android.view.WindowManager.LayoutParams) tnParamsField.get(mTN);
                // The assignment replaces the flags the toast held. With FLAG_NOT_TOUCH_MODAL,
                // touches outside the window pass to windows behind, and since touch is not
                // blocked, the view gets the touches its listener uses to dismiss the guide.
                mParams.flags =
                                android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mParams.gravity = Gravity.TOP;
                mWindowManager = (android.view.WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
                mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Full width, and 50 px short of the screen height, e.g. 1920 becomes 1870,
                // anchored to the top by the gravity above.
                mParams.height = outMetrics.heightPixels - 50;
                //获得mTN的mNextView字段
                Field tnNextViewField = mTN.getClass().getDeclaredField("mNextView");
                //设置该字段可访问
                tnNextViewField.setAccessible(true);
                //设置mTN的mNextView字段
                tnNextViewField.set(mTN, mToast.getView());
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // show is null only if reflection has never succeeded. In that case nothing is shown
            // and no hide is scheduled, but the animation is still queued below.
            if(show != null){
                try {
                    show.invoke(mTN);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                isShow = true;
                if(mDuration > 0) {
                    // An earlier hide timer is replaced, so only one is pending.
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, mDuration);
                }
            }
        }
        // Queued even when the toast was already showing, so a repeat call starts a new cycle with
        // the counter reset on the existing window.
        handler.postDelayed(startGuideAnim, 600);
    }

    public void hide() {
        // Does nothing unless a reflective show took place and hide was found. Errors from the
        // invocation are printed, and isShow is still cleared.
        if(isShow && hide != null){
            try {
                hide.invoke(mTN);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            isShow = false;
        }
    }

    public void removeGuideView(){
      // Acts only after a run has started. It clears the counter, the duration and all three
      // queued callbacks, then posts the hide so it runs after the current callback returns.
      if(isAnimRunning) {
        mAnimCount = 0;
        mDuration = 0;
        handler.removeCallbacks(removeGuideViewRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(startGuideAnim);
        isAnimRunning = false;
        handler.post(hideRunnable);
      }
    }
}
