/*
 * Plays a timed three-step gesture tutorial as an overlay on top of the launcher. The steps are a
 * long-press demo that opens the workspace overview, a swipe from the left edge that opens the
 * sliding menu, and a swipe up that starts the search activity. The replay button posts
 * playRunnable, which shows the first guide text and schedules each step on this view's message
 * queue at fixed offsets. Each step re-checks the static Launcher.isShowTeachingView flag, so
 * clearing it in dismiss() stops work that is still pending. The steps read the child views and
 * window manager cached by bindViews(), and the control buttons only respond once
 * initControlButtons() has attached their listeners.
 */
package com.nl.blurfilter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.search.SearchActivity;
import com.welrovan.nl.R;
import com.nl.analytics.EventLogger;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherSetting;
import com.nl.launcher.LogDecelerateInterpolator;
import com.nl.launcher.Workspace;
import com.nl.launcher.setting.data.SettingData;
import com.nl.sidebar.SidebarConfig;

public class TeachingView extends FrameLayout {

    /**
     * Child views cached by bindViews(); they stay null until it runs, which is why most uses are
     * guarded by null checks.
     */
    TextView titleView;
    View buttonView;
    ImageView handView;
    ImageView slideRightView;
    ImageView slideTopView;
    ImageView longClickView;
    ImageView longClickBgView;
    TextView playingTextView;

    /**
     * Control buttons are looked up and given listeners only while still null, so repeated calls
     * to initControlButtons() do not attach listeners twice.
     */
    private ImageView replayButton;
    private ImageView exitButton;
    private ImageView helpButton;

    /**
     * Panel that is made visible whenever guide text is shown and hidden while a gesture demo
     * plays.
     */
    public View settingView;


    /**
     * Host activity; it is taken from the constructor's context, and every launcher call in this
     * view goes through it.
     */
    Launcher launcher;

    /**
     * View animations are loaded once and reused; each is cancelled before being restarted and
     * again in dismiss().
     */
    private Animation slideInAnimation;
    private Animation fadeInAnimation;
    Animation scaleAnimation;

    /**
     * Recreated on every step run, so each field holds only the most recently started animator,
     * and that is the one dismiss() can cancel.
     */
    ObjectAnimator slideTopAnimator;
    ObjectAnimator handAnimator;

    /**
     * Used only to read the display metrics that position the gesture demos; it is set by
     * bindViews().
     */
    WindowManager windowManager;

    public TeachingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast requires this view to be created with a Launcher as its context; any other
        // context throws ClassCastException here.
        this.launcher = (Launcher) context;
    }

    public TeachingView(Context context) {
        // Delegates down to the three-argument constructor, so the launcher cast runs whichever
        // constructor inflation uses.
        this(context, null);
    }

    public TeachingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Launcher.isShowTeachingView) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Needs the layout's children to be present already; findViewById returning null here would
     * fail on the setOnClickListener call.
     */
    public final void initControlButtons() {
        if (replayButton == null) {
            replayButton = (ImageView) findViewById(R.id.teaching_replay);
            replayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A replay click after the tutorial flag has been cleared is ignored instead
                    // of restarting the timeline.
                    if (Launcher.isShowTeachingView) {
                        replay();
                    }
                }
            });
        }
        if (exitButton == null) {
            exitButton = (ImageView) findViewById(R.id.teaching_exit);
            exitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exit works whether or not the tutorial is running, because dismiss() itself
                    // decides what to tear down.
                    dismiss();
                }
            });
        }
        if (helpButton == null) {
            helpButton = (ImageView) findViewById(R.id.teaching_help);
            helpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LauncherSetting.helpIntent(launcher);
                }
            });
        }
    }

    /**
     * Idempotent: each field is looked up only while still null, so it can be called both before
     * playback and from dismiss() without repeating lookups.
     */
    public final void bindViews() {
        if (settingView == null) {
            settingView = findViewById(R.id.teaching_setting_view);
        }
        if (titleView == null) {
            titleView = (TextView) this.findViewById(R.id.teaching_title);
        }
        if (buttonView == null) {
            buttonView = this.findViewById(R.id.teaching_button);
        }
        if (handView == null) {
            handView = (ImageView) findViewById(R.id.teaching_hand);
        }

        if (slideRightView == null) {
            slideRightView = (ImageView) findViewById(R.id.teaching_gesture_slide_way_right);
        }

        if (slideTopView == null) {
            slideTopView = (ImageView) findViewById(R.id.teaching_gesture_slide_way_top);
        }

        if (longClickView == null) {
            longClickView = (ImageView) findViewById(R.id.teaching_longclick);
        }

        if (longClickBgView == null) {
            longClickBgView = (ImageView) findViewById(R.id.teaching_longclick_bg);
        }

        if (playingTextView == null) {
            playingTextView = (TextView) findViewById(R.id.teaching_text_playing);
        }

        if (windowManager == null) {
            windowManager = (WindowManager) launcher.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * Posting instead of running directly runs the timeline on the UI thread after the current
     * click finishes. playRunnable does nothing while isTextShown is true, so pressing replay
     * while a run is still in progress is ignored.
     */
    public final void replay() {
        this.post(playRunnable);
    }

    public final void dismiss() {

        // Step 2 opens the sliding menu, so it is closed first to avoid leaving it open behind the
        // dismissed tutorial.
        if (Launcher.isSideBar) {
            launcher.getSlidingMenu().showContent(true);
        }
        if (Launcher.isShowTeachingView) {

            // Callbacks are removed by identity, so only the latest instance of each named
            // runnable is cancelled. The anonymous runnables posted inline are not in this list;
            // those that check Launcher.isShowTeachingView return early once the flag is cleared
            // below.
            this.removeCallbacks(playRunnable);
            this.removeCallbacks(step1Runnable);
            this.removeCallbacks(sidePageTextRunnable);
            this.removeCallbacks(slideGestureRunnable);
            this.removeCallbacks(searchTextRunnable);
            this.removeCallbacks(topGestureRunnable);
            this.removeCallbacks(hideSearchRunnable);
            this.removeCallbacks(resetRunnable);
            // Stops any view animation that is running, so its end listener cannot fire into a
            // step that no longer exists.
            if (slideInAnimation != null) {
                slideInAnimation.cancel();
            }
            if (fadeInAnimation != null) {
                fadeInAnimation.cancel();
            }
            if (scaleAnimation != null) {
                scaleAnimation.cancel();
            }
            if (slideTopAnimator != null) {
                slideTopAnimator.cancel();
            }
            if (handAnimator != null) {
                handAnimator.cancel();
            }
            if (slideInAnimation != null) {
                slideInAnimation.cancel();
            }

            // Step 1 enters overview mode and only leaves it two seconds later, so dismissing
            // during that window would otherwise leave the workspace in overview.
            final Workspace workspace = launcher.mWorkspace;
            if (workspace != null && workspace.isInOverviewMode()) {
                workspace.exitOverviewMode(-1, true);
            }

            // Broadcasts the hide-overlay action so any component listening for it removes its
            // overlay.
            launcher.sendBroadcast(new Intent("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY"));
            // Only when the drag-handle setting is off, the sidebar is refreshed one second later
            // instead of right away.
            if(!SettingData.getToucherDragHandleEnable(launcher)) {
                this.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        LauncherSetting.updateSideBarEverywhere(launcher);
                    }
                }, 1000);
            }

            // Makes sure the reset below has views to work on even when playback never ran.
            bindViews();

            // Puts the children back into the state of the first text screen: gesture images gone,
            // first step's title, text panel visible.
            if (buttonView != null) {
                buttonView.setVisibility(View.INVISIBLE);
            }
            if (handView != null) {
                handView.setVisibility(View.GONE);
            }
            if (slideRightView != null) {
                slideRightView.setVisibility(View.GONE);
            }
            if (slideTopView != null) {
                slideTopView.setVisibility(View.GONE);
            }
            if (longClickView != null) {
                longClickView.setVisibility(View.GONE);
            }
            if (longClickBgView != null) {
                longClickBgView.setVisibility(View.GONE);
            }
            if (playingTextView != null) {
                playingTextView.setVisibility(View.VISIBLE);
            }

            if (titleView != null) {
                titleView.setText(R.string.user_guide_editmode);
            }

            if (settingView != null) {
                settingView.setVisibility(View.VISIBLE);
            }

            // Hides the launcher's own teach view reference along with this overlay.
            if(launcher.mTeachView != null) {
                launcher.mTeachView.setVisibility(View.GONE);
            }
            // Clearing the static flag is what makes every pending guarded runnable and animation
            // listener return early. Resetting isTextShown lets a later playRunnable start again.
            isTextShown = false;
            Launcher.isShowTeachingView = false;
        }
        // Runs even when the tutorial flag was already false, so the view is removed from the
        // launcher in every case.
        if (launcher != null) {
            launcher.removeTeachingView();
        }
    }

    /**
     * Set to true by the first showGuideText() of a run and cleared by the final reset or by
     * dismiss(). It blocks playRunnable from starting a second timeline and limits the slide-in
     * animation to once per run.
     */
    boolean isTextShown = false;

    /**
     * Builds the whole timeline from the moment it runs. Step 1 text shows at 0 ms and its demo at
     * 2600. Side-page text shows at 9600 and its swipe at 12200. Search text shows at 17200 and
     * its swipe at 19800. The search activity starts at 21800, and the controls return at 24800.
     */
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isTextShown) {
                try {
                    // Step 1: edit mode, long click demo that opens the overview
                    if (Launcher.isShowTeachingView) {
                        // Shows step 1's guide text at once; its gesture follows 2600 ms later,
                        // leaving time for the text to be read.
                        showGuideText(R.string.user_guide_editmode);
                        // Swaps the text panel for the hand and long-press images and plays a
                        // scale animation on the long-press background. When that animation ends,
                        // the workspace enters overview mode.
                        step1Runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!Launcher.isShowTeachingView) {
                                    return;
                                }
                                if (settingView != null) {
                                    settingView.setVisibility(View.GONE);
                                }
                                if (buttonView != null) {
                                    buttonView.setVisibility(View.GONE);
                                }
                                if (titleView != null) {
                                    handView.setVisibility(View.VISIBLE);
                                }
                                if (handView != null) {
                                    slideRightView.setVisibility(View.GONE);
                                }
                                if (titleView != null) {
                                    longClickView.setVisibility(View.VISIBLE);
                                }
                                if (longClickView != null) {
                                    longClickBgView.setVisibility(View.VISIBLE);
                                }
                                if (playingTextView != null) {
                                    playingTextView.setVisibility(View.VISIBLE);
                                }

                                // Step 2 and step 3 move the hand with translations, so they are
                                // zeroed here to restore its layout position on a replay.
                                if (handView != null) {
                                    handView.setTranslationX(0);
                                    handView.setTranslationY(0);
                                }

                                // The animation is loaded once; on later runs the existing
                                // instance is cancelled and then restarted below.
                                if (scaleAnimation == null) {
                                    scaleAnimation = AnimationUtils.loadAnimation(launcher, R.anim.teaching_scale_longclick);
                                } else {
                                    scaleAnimation.cancel();
                                }
                                if (scaleAnimation != null) {
                                    // A fresh listener is set on every run, replacing the previous
                                    // one, so only one end handler is attached.
                                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The animation can finish after dismiss(), so the
                                            // flag is checked before changing views or the
                                            // workspace.
                                            if (!Launcher.isShowTeachingView) {
                                                return;
                                            }
                                            if (handView != null) {
                                                handView.setVisibility(View.GONE);
                                            }
                                            if (longClickView != null) {
                                                longClickView.setVisibility(View.GONE);
                                            }
                                            if (longClickBgView != null) {
                                                longClickBgView.setVisibility(View.GONE);
                                            }
                                            // Demonstrates the result of a long press by entering
                                            // overview mode and leaving it again 2000 ms later.
                                            final Workspace workspace = launcher.mWorkspace;
                                            if (workspace != null) {
                                                workspace.enterOverviewMode(true);
                                                postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        workspace.exitOverviewMode(-1, true);
                                                    }
                                                }, 2000);
                                            }
                                        }
                                    });
                                }
                                if (longClickBgView != null) {
                                    longClickBgView.startAnimation(scaleAnimation);
                                }
                            }
                        };
                        // Delays the demo by 2600 ms so the step's text is visible on its own
                        // first.
                        postDelayed(step1Runnable, 2600);
                    }
                    // Step 2: side page, swipe from the left edge
                    if (Launcher.isShowTeachingView) {
                        // Step 2 gesture: the hand slides right from off the left half of the
                        // screen to its layout position at the sidebar handle's height, and a
                        // trail image grows behind it. Two seconds later the sliding menu is
                        // opened for two seconds.
                        slideGestureRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!Launcher.isShowTeachingView) {
                                    return;
                                }
                                if (settingView != null) {
                                    settingView.setVisibility(View.GONE);
                                }
                                if (buttonView != null) {
                                    buttonView.setVisibility(View.GONE);
                                }
                                if (handView != null) {
                                    handView.setVisibility(View.VISIBLE);
                                }
                                if (slideRightView != null) {
                                    slideRightView.setVisibility(View.VISIBLE);
                                }
                                if (longClickView != null) {
                                    longClickView.setVisibility(View.GONE);
                                }
                                if (longClickBgView != null) {
                                    longClickBgView.setVisibility(View.GONE);
                                }
                                if (playingTextView != null) {
                                    playingTextView.setVisibility(View.VISIBLE);
                                }

                                DisplayMetrics metrics = new DisplayMetrics();

                                windowManager.getDefaultDisplay().getMetrics(metrics);
                                final int screenHeight = metrics.heightPixels;
                                final int screenWidth = metrics.widthPixels;

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
                                SidebarConfig config = SidebarConfig.getInstance(launcher);
                                // A zero position or height is treated as not yet loaded, and the
                                // config is then read from the default shared preferences.
                                if (config.handlePos == 0 || config.handleHeight == 0) {
                                    config.loadPreferences(launcher, prefs);
                                }
                                int positionPercent = config.handlePos;
                                int height = config.handleHeight;
                                // Vertical offset from the screen center, derived from the sidebar's stored position and height
                                int handY = positionPercent * (screenHeight / 100) + height / 2 - screenHeight / 2
                                        + handView.getHeight() / 2;

                                // Y starts and ends at the same value, so only X moves: from minus
                                // half the screen width to 0.
                                PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", handY, handY);
                                PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", -screenWidth / 2, 0.0F);
                                handAnimator = ObjectAnimator.ofPropertyValuesHolder(handView, holderY, holderX);
                                if (handView != null) {
                                    // Sets the start translation directly, so the hand is already
                                    // in place before the animator's first frame.
                                    handView.setTranslationX(-screenWidth / 2);
                                    handView.setTranslationY(handY);
                                }
                                if (handAnimator != null) {
                                    handAnimator.setDuration(2000);
                                    handAnimator.setInterpolator(new LogDecelerateInterpolator(100));
                                    handAnimator.start();
                                }

                                if (slideRightView != null) {
                                    // The trail starts 60 dp to the right of the hand's start; at
                                    // density 3 that is 180 px.
                                    float startX = -screenWidth / 2;
                                    slideRightView.setTranslationX(metrics.density * 60 + startX);
                                }
                                if (slideRightView != null) {
                                    slideRightView.setTranslationY(handY);
                                }

                                // There are 40 ticks 50 ms apart, at 50 to 2000 ms, which together
                                // span the 2000 ms hand animation. Each tick sets the trail width
                                // to the distance the hand has covered, translationX +
                                // screenWidth/2. That width grows from 0 to half the screen, for
                                // example 540 px on a 1080 px wide screen.
                                int i = 0;
                                int delayMillis = 50;
                                while (i < 40) {
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideRightView
                                                    .getLayoutParams();
                                            params.width = (int) handView.getTranslationX() + screenWidth / 2;
                                            if (slideRightView != null) {
                                                slideRightView.setLayoutParams(params);
                                            }
                                        }
                                    }, delayMillis);
                                    delayMillis += 50;
                                    i++;
                                }

                                // Fires when the hand animation ends. It hides the gesture images,
                                // opens the sliding menu to show the side page, and closes it
                                // again 2000 ms later.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!Launcher.isShowTeachingView) {
                                            return;
                                        }
                                        handView.setVisibility(View.GONE);
                                        slideRightView.setVisibility(View.GONE);
                                        launcher.getSlidingMenu().showMenu(true);
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                launcher.getSlidingMenu().showContent();
                                            }
                                        }, 2000);
                                    }
                                }, 2000);
                            }
                        };

                        // Shows the side-page text and then schedules the swipe 2600 ms later,
                        // matching step 1's text-to-gesture gap.
                        sidePageTextRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!Launcher.isShowTeachingView) {
                                    return;
                                }
                                showGuideText(R.string.user_guide_sidepage);
                                postDelayed(slideGestureRunnable, 2600);
                            }
                        };
                        // This gives 9600 ms after start: step 1's 2600 ms text delay, plus the
                        // overview demo and its two-second hold, plus a margin.
                        postDelayed(sidePageTextRunnable, 9600);
                    }
                    // Step 3: search, swipe up
                    if( Launcher.isShowTeachingView) {
                        // Step 3 gesture: the hand and a trail move up together from a fixed
                        // offset near the layout position. Two seconds later the search activity
                        // opens, and the final reset is scheduled from there.
                        topGestureRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!Launcher.isShowTeachingView) {
                                    return;
                                }
                                settingView.setVisibility(View.GONE);

                                slideTopView.setVisibility(View.VISIBLE);
                                handView.setVisibility(View.VISIBLE);

                                DisplayMetrics metrics = new DisplayMetrics();

                                windowManager.getDefaultDisplay().getMetrics(metrics);
                                final int screenHeight = metrics.heightPixels;

                                // The hand and trail both start 20 dp right and 80 dp down from
                                // their layout positions; at density 3 that is 60 px and 240 px.
                                handView.setTranslationX(20 * metrics.density);
                                handView.setTranslationY(80 * metrics.density);
                                slideTopView.setTranslationX(20 * metrics.density);
                                slideTopView.setTranslationY(80 * metrics.density);

                                // Animates upward from 80 dp below to a fifth of the screen height
                                // above. With density 3 and a 1920 px screen, that is from 240 to
                                // -384 px, 624 px in total.
                                handAnimator = ObjectAnimator.ofFloat(handView, "translationY", 80 * metrics.density, -screenHeight / 5);
                                handAnimator.setDuration(2000);
                                handAnimator.setInterpolator(new LogDecelerateInterpolator(100));
                                handAnimator.start();

                                slideTopAnimator = ObjectAnimator.ofFloat(slideTopView,
                                        "translationY", 80 * metrics.density, -screenHeight / 5);
                                slideTopAnimator.setDuration(2000);
                                slideTopAnimator.setInterpolator(new LogDecelerateInterpolator(100));
                                slideTopAnimator.start();

                                // The same 40 ticks over 2000 ms resize the trail. Its height is
                                // the distance the hand has moved up from its start, |translationY
                                // - 80dp|, which reaches 624 px in the example above.
                                int i = 0;
                                int delayMillis = 50;
                                while (i < 40) {
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideTopView
                                                    .getLayoutParams();
                                            params.height = (int) Math.abs((handView.getTranslationY() - 80
                                                    * metrics.density));
                                            slideTopView.setLayoutParams(params);
                                        }
                                    }, delayMillis);
                                    delayMillis += 50;
                                    i++;
                                }

                                // Ends the tutorial run: one second later it brings back the text
                                // panel and buttons, sets the closing title, and clears
                                // isTextShown so replay can start a new run.
                                resetRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!Launcher.isShowTeachingView) {
                                            return;
                                        }
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Launcher.isShowTeachingView) {
                                                    if (settingView != null) {
                                                        settingView.setVisibility(View.VISIBLE);
                                                    }
                                                    if (buttonView != null) {
                                                        buttonView.setVisibility(View.VISIBLE);
                                                    }
                                                    if (playingTextView != null) {
                                                        playingTextView.setVisibility(View.GONE);
                                                    }
                                                    if (titleView != null) {
                                                        titleView.setText(R.string.desktop_user_guide);
                                                    }
                                                    isTextShown = false;
                                                }
                                            }
                                        }, 1000);

                                    }
                                };
                                // Hides the swipe images and opens the search page, preparing
                                // recent apps first. The search page is flagged as coming from the
                                // guide, and the reset is scheduled two seconds later.
                                hideSearchRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!Launcher.isShowTeachingView) {
                                            return;
                                        }

                                        slideTopView.setVisibility(View.GONE);
                                        handView.setVisibility(View.GONE);
                                        launcher.setRecentAppsToSearchPage();

                                        Intent intent = new Intent(launcher, SearchActivity.class);
                                        // Tells the search activity it was opened by the guide
                                        // rather than by the user.
                                        intent.putExtra("GUIDE_TO_SHOW_SEARCH", true);
                                        launcher.startActivity(intent);
                                        postDelayed(resetRunnable, 2000);
                                        // Logs the same event name that a desktop search click
                                        // uses.
                                        EventLogger.logEvent(launcher, "desktop_click_search");
                                    }
                                };
                                // Waits for the 2000 ms swipe animation to finish before opening
                                // search.
                                postDelayed(hideSearchRunnable, 2000);
                            }
                        };
                        searchTextRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!Launcher.isShowTeachingView) {
                                    return;
                                }
                                showGuideText(R.string.user_guide_search);
                                // Same 2600 ms gap between text and gesture as the other steps.
                                postDelayed(topGestureRunnable, 2600);
                            }
                        };
                        // This gives 17200 ms after start: 7600 ms after the side-page text,
                        // covering the 2600 ms gap, the 2000 ms swipe and the two-second menu
                        // display.
                        postDelayed(searchTextRunnable, 17200);
                    }
                } catch (Exception e) {
                    dismiss();
                }

            }
        }
    };

    /**
     * Switches to a text screen. It hides every gesture image, shows the text panel with the given
     * title, and fades the title in. The playing label slides in only on the first text of a run,
     * while isTextShown is still false.
     */
    final void showGuideText(int textResId) {
        if (Launcher.isShowTeachingView) {
            if (handView != null) {
                buttonView.setVisibility(View.INVISIBLE);
            }

            if (buttonView != null) {
                handView.setVisibility(View.GONE);
            }
            if (slideRightView != null) {
                slideRightView.setVisibility(View.GONE);
            }
            if (slideTopView != null) {
                slideTopView.setVisibility(View.GONE);
            }
            if (longClickView != null) {
                longClickView.setVisibility(View.GONE);
            }
            if (longClickBgView != null) {
                longClickBgView.setVisibility(View.GONE);
            }
            if (playingTextView != null) {
                playingTextView.setVisibility(View.VISIBLE);
            }
            if (titleView != null) {
                titleView.setText(textResId);
            }
            if (settingView != null) {
                settingView.setVisibility(View.VISIBLE);
            }

            // On later steps the playing label is already on screen, so it is not slid in again.
            if (isTextShown == false) {
                isTextShown = true;
                if (slideInAnimation == null) {
                    slideInAnimation = AnimationUtils.loadAnimation(launcher,
                            R.anim.activity_right_to_left_enter);
                } else {
                    slideInAnimation.cancel();
                }
                if (playingTextView != null) {
                    playingTextView.startAnimation(slideInAnimation);
                }
            }
            // The title fades in on every step, so the change of text is visible; the previous
            // fade is cancelled first.
            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(launcher, R.anim.fade_in_fast);
            } else {
                fadeInAnimation.cancel();
            }
            if (titleView != null) {
                titleView.startAnimation(fadeInAnimation);
            }
        }
    }

    /**
     * Reassigned on every playback and read by dismiss(), which removes the current instances from
     * the message queue.
     */
    private Runnable step1Runnable, sidePageTextRunnable, searchTextRunnable;
    Runnable slideGestureRunnable, topGestureRunnable, hideSearchRunnable, resetRunnable;

}
