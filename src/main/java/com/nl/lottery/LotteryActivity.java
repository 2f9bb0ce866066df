/*
 * Runs a daily prize wheel: each accepted press of the go button spends one of a limited number of
 * spins, draws a random result at once and then animates the turntable before showing that result
 * in a dialog. Spin counts, bonus counters and the time of the day's first use live in a private
 * preferences file, and onCreate resets them when the stored calendar day differs from today.
 * showResult fills the dialog while the wheel turns, and the rotation listener uses the
 * imageLoaded flag to decide when to stop and whether a theme or wallpaper result falls back to
 * the "nothing" view. Theme and wallpaper candidates are loaded once in onCreate, and an idle
 * bounce of the go button is rescheduled through a Handler while spins remain.
 */
package com.nl.lottery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.galtanix.model.MobiOfferService;
import com.galtanix.views.FacebookAdRecommendView;
import com.facebook.ads.j;
import com.facebook.ads.m;
import com.welrovan.nl.R;
import com.welrovan.theme.store.KKStoreTabHostActivity;
import com.welrovan.theme.store.config.ThemeConfigService;
import com.lib.facebookad.FacebookAdManager;
import com.nl.analytics.EventLogger;
import com.nl.ad.LotteryPopupAdManager;
import com.nl.blurfilter.BlurFilter;
import com.nl.launcher.Utilities;
import com.nl.launcher.dialog.MaterialDialog;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.config.WpaperConfigService;
import com.nl.launcher.util.AppUtil;
import com.nl.launcher.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryActivity extends Activity {

    private ImageView turntableImage;
    ImageView goButton;
    TextView spinLeftText;

    //strings for preferences
    private final String spinNumKey = "spin_num";
    private final String extraSpinNumKey = "extra_spin_num";
    /**
     * Holds the epoch millisecond time written when a day's spins start; onCreate compares only
     * its year and day of year with today, so the time of day is irrelevant.
     */
    private final String spinTimeKey = "spin_time";
    /**
     * Counts how many bonus-spin results were won today; it is cleared with the other counters
     * when the day changes.
     */
    private final String getSpinKey = "get_spin";

    SharedPreferences lotteryPrefs; //preferences file

    private final int dailySpinLimit = 10; //spins per user per day
    /**
     * The same giftBoxIndex picks the image shown in a bonus result and, times 90 degrees, the
     * wheel's stopping angle, so the four entries are treated as quarter turns of the turntable.
     */
    int[] giftBoxColors = {R.drawable.ic_red_box, R.drawable.ic_blue_box, R.drawable.ic_purple_box, R.drawable.ic_green_box}; //gift box image id's in the drawable resources

    //animators for the turntable and the go button
    ObjectAnimator rotationAnimator;
    /**
     * Bounce played by idleSpinRunnable; it is built in onCreate and cancelled by the rotation
     * start listener.
     */
    AnimatorSet goAnimator;

    int spinsLeft; //#spins left
    int getSpinCount = 0;
    /**
     * Total extra spins granted today by bonus results, as opposed to the number of bonus results
     * counted in getSpinCount.
     */
    int extraSpinCount = 0;
    /**
     * Set on an accepted press and again by the rotation start listener, cleared when the rotation
     * ends or is cancelled; while true, presses do nothing and the idle bounce is skipped.
     */
    boolean isSpinning = false;
    int giftBoxIndex; //index of the gift box color to match our background list
    /**
     * Final angle of the current spin, e.g. giftBoxIndex 3 gives 1080 + 3 * 90 = 1350 degrees,
     * three whole turns plus 270.
     */
    float targetRotation;
    /**
     * Three whole turns of 360 degrees; also the end value the rotation animator is first created
     * with.
     */
    private final int fullRotation = 1080;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * Drawn on each accepted press: 1 ad, 2 theme, 3 wallpaper, 4 bonus spins, and 5 falls to the
     * default "nothing" branch.
     */
    int resultType;

    /**
     * Wraps the single inflated result layout; its showing state stops idleSpinRunnable from
     * rescheduling itself.
     */
    MaterialDialog resultDialog;
    ViewGroup dialogContainer; //this layout contains the fb ad and the normal dialog

    /**
     * Child of dialogContainer holding the built-in result views; hidden while an ad view takes
     * its place.
     */
    View turntableResultContainer;
    View spinsOrNothingContainer;
    View themeOrWallpaperContainer;
    View buttonContainer;

    ImageView giftBoxImage;
    TextView spinBonusText;
    TextView spinMessageText;
    TextView themeOrWallpaperMsg;

    Button dismissButton;
    Button openButton;

    /**
     * Shows the wallpaper itself for wallpaper results, or a blurred copy of the theme preview
     * behind it for theme results.
     */
    ImageView wallpaperPreview;
    ImageView themePreview;
    TextView themeName;

    Runnable idleSpinRunnable = new Runnable() { //plays the go button's bounce animation and re-posts itself every 10 seconds while spins are left
        @Override
        public void run() {
            // Skips the bounce while the wheel turns but still lets the loop continue below.
            if(goAnimator != null && !isSpinning)
                goAnimator.start();
            // Ends the loop when spins run out or while a result is on screen; the dialog's
            // dismiss listener restarts it. resultDialog is created in onCreate, so this must not
            // run before onCreate completes.
            if(spinsLeft != 0 && !resultDialog.isShowing())
                handler.postDelayed(idleSpinRunnable, 10000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the idle loop one second after the screen returns; onDestroy removes any pending
        // post.
        if(!isSpinning && spinsLeft != 0)
            handler.postDelayed(idleSpinRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(goAnimator != null) {
            goAnimator.cancel();
            goAnimator = null;
        }
        if(rotationAnimator != null) {
            // Listeners go first because cancel also calls onAnimationEnd, which would otherwise
            // show the result dialog and touch views while the activity is being destroyed.
            rotationAnimator.removeAllListeners();
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        handler.removeCallbacks(idleSpinRunnable);
    }

    boolean isTheme = false; //indicates whether the result is a theme or a wallpaper, then show the result accordingly
    boolean isWallpaper = false;
    boolean imageLoaded = true; //indicates whether the image for theme/wallpaper is loaded completely

    /**
     * Prepares the dialog for resultType right after the press, while the wheel turns, so network
     * images can load during the spin; the dialog itself is shown from the rotation end listener.
     */
    private void showResult() {
        if(dialogContainer.getChildCount() > 0) {
            // Child 0 is either the built-in result container or an ad view left in front of it by
            // an earlier spin.
            if (!dialogContainer.getChildAt(0).equals(turntableResultContainer))
                dialogContainer.removeViewAt(0); //remove the ad that was inflated before to prevent from getting more than one view added each time we show a result
        }
        // Restored each time because the ad branch hides it.
        turntableResultContainer.setVisibility(View.VISIBLE);

        switch (resultType) {
            case 1:
                themeOrWallpaperContainer.setVisibility(View.GONE);
                m nativeAd = LotteryPopupAdManager.getInstance(getApplicationContext()).getCachedAd(getApplicationContext());
                if(nativeAd == null)
                    nativeAd = FacebookAdManager.getInstance(getApplicationContext()).getLoadedAd(); //fall back to the Facebook ad manager

                j fbAdData = null;
                boolean fbAdShown = false;
                if (nativeAd != null)
                    fbAdData = nativeAd.c();

                // An ad is shown only when data is obtained from the ad object; otherwise the
                // result falls through to the "nothing" view.
                if (fbAdData != null) {
                    FacebookAdRecommendView adRecommendView = (FacebookAdRecommendView) LayoutInflater.from(this)
                            .inflate(R.layout.charging_facebook_ad_recommend, dialogContainer, false);
                    adRecommendView.bindFacebookAd(fbAdData, this);
                    adRecommendView.setStyle(1);
                    adRecommendView.setMargins(0, Utilities.pxFromDp(5, getResources().getDisplayMetrics()));
                    adRecommendView.setInnerPadding(Utilities.pxFromDp(5, getResources().getDisplayMetrics()));
                    adRecommendView.setAdClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventLogger.logEvent(getApplicationContext(), "ad_boost_click_para", "fb");
                            MobiOfferService.reportClick(getApplicationContext(), "", "shuffer", "", "fb", "fb_sdk_click");
                            EventLogger.logEvent(getApplicationContext(), "jackpot_click_go_show_open_para", "ad");

                        }
                    });

                    // Checks child 0 again by id so that at most one ad view sits in front of the
                    // result container.
                    if (dialogContainer.getChildAt(0).getId() != R.id.turntable_result_container)
                        dialogContainer.removeViewAt(0);

                    // Index 0 puts the ad before the result container, which is then hidden so
                    // only the ad is visible in the dialog.
                    dialogContainer.addView(adRecommendView, 0);
                    turntableResultContainer.setVisibility(View.GONE);

                    fbAdShown = true;

                    EventLogger.logEvent(getApplicationContext(), "jackpot_click_go_show_para", "ad");
                    MobiOfferService.reportShow(getApplicationContext(), "", "shuffer", "", "fb");
                }

                if(!fbAdShown)
                    showNoSpinResult();
                break;
            case 2:
                // The flags are set before loading so the rotation listener spins linearly and
                // keeps repeating until imageLoaded becomes true.
                spinsOrNothingContainer.setVisibility(View.GONE);
                themeOrWallpaperContainer.setVisibility(View.VISIBLE);
                isTheme = true;
                isWallpaper = false;
                imageLoaded = false;

                if(!themes.isEmpty()) {
                    // Random index in 0..size-1, e.g. 5 themes and random 0.63 give (int) 3.15 =
                    // 3; it is kept for the open button.
                    themeIndex = (int) (themes.size() * Math.random());
                    final ThemeInfo theme = themes.get(themeIndex);

                    if(!theme.previewUrl.isEmpty()) {
                        themeName.setVisibility(View.VISIBLE);
                        themePreview.setVisibility(View.VISIBLE);
                        themeName.setText(theme.name);
                        themeOrWallpaperMsg.setText(R.string.get_theme);
                        // Clears the previous image so the blurred backdrop appears only once this
                        // theme's preview has loaded.
                        wallpaperPreview.setImageDrawable(null);
                        wallpaperPreview.setVisibility(View.INVISIBLE);

                        Picasso.with(this).load(theme.previewUrl).placeholder(R.drawable.theme_default_background).into(themePreview, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The loaded preview is blurred into wallpaperPreview as a
                                // backdrop; imageLoaded turns true only when a bitmap was
                                // obtained, otherwise the wheel runs out its repeats and the end
                                // listener falls back to "nothing".
                                if(themePreview.getDrawable() != null) {
                                    Bitmap bitmap = ((BitmapDrawable)themePreview.getDrawable()).getBitmap();
                                    if(bitmap != null) {
                                        BlurFilter.applyBlur(bitmap, wallpaperPreview);
                                        wallpaperPreview.setVisibility(View.VISIBLE);
                                        imageLoaded = true;
                                    }
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    } else
                        showNoSpinResult();
                } else
                    showNoSpinResult();

                break;
            case 3:
                spinsOrNothingContainer.setVisibility(View.GONE);
                themeOrWallpaperContainer.setVisibility(View.VISIBLE);
                isTheme = false;
                isWallpaper = true;
                imageLoaded = false;

                if(!wallpapers.isEmpty()) {
                    // Same random pick as for themes, e.g. 4 wallpapers and random 0.5 give index
                    // 2.
                    wallpaperIndex = (int) (wallpapers.size() * Math.random());
                    final WallpaperInfo wallpaper  = wallpapers.get(wallpaperIndex);

                    if(!wallpaper.thumbUrl.isEmpty()) {
                        themeName.setVisibility(View.GONE);
                        themePreview.setVisibility(View.INVISIBLE);
                        wallpaperPreview.setVisibility(View.VISIBLE);

                        String text = getResources().getString(R.string.get_wallpaper);
                        SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
                        // Offsets 25 and length-2 bound the highlighted part of the get_wallpaper
                        // text, so they depend on that resource's wording; setSpan rejects a range
                        // whose start passes its end.
                        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5151")),25,text.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanStr.setSpan(new AbsoluteSizeSpan(Utilities.pxFromDp(15,getResources().getDisplayMetrics())), 25, text.length()-2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        themeOrWallpaperMsg.setText(spanStr);

                        // Loads the full wallpaper url; thumbUrl is only checked for emptiness
                        // above.
                        Picasso.with(this).load(wallpaper.url).placeholder(R.drawable.ic_images).into(wallpaperPreview, new Callback() {
                            @Override
                            public void onSuccess() {
                                imageLoaded = true;
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    } else
                        showNoSpinResult();
                }
                break;
            case 4:
                getSpinCount++;
                // Grants 1 to 3 spins, e.g. random 0.8 gives (int)(1 + 2.4) = 3; they join
                // spinsLeft at once, so the label refreshed at rotation end already includes them.
                int extraSpin =  (int)(1+3*Math.random());
                extraSpinCount += extraSpin;
                spinsLeft += extraSpin;

                giftBoxImage.setImageResource(giftBoxColors[giftBoxIndex]);
                spinBonusText.setText(String.format(getResources().getString(R.string.get_spin_num),extraSpin));
                spinMessageText.setText(String.format(getResources().getString(R.string.spin_num_text),extraSpin,spinsLeft));

                // Each counter is stored immediately so a bonus survives leaving the screen before
                // the dialog is closed.
                lotteryPrefs.edit().putInt(extraSpinNumKey,extraSpinCount).apply();
                lotteryPrefs.edit().putInt(getSpinKey, getSpinCount).apply();
                lotteryPrefs.edit().putInt(spinNumKey, spinsLeft).apply();

                spinsOrNothingContainer.setVisibility(View.VISIBLE);
                themeOrWallpaperContainer.setVisibility(View.GONE);
                break;
            // Reached by resultType 5.
            default:
                showNoSpinResult();
                break;
        }
    }

    boolean isPrimeUser = false;

    /**
     * Order matters: the daily reset runs before any view shows spinsLeft, and resultDialog and
     * both animators must exist before the first press or the first run of idleSpinRunnable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lottery);

        lotteryPrefs = getSharedPreferences("lottery_spin", Context.MODE_PRIVATE);

        // A missing value means a fresh day's full allowance.
        spinsLeft = lotteryPrefs.getInt(spinNumKey,dailySpinLimit);
        getSpinCount = lotteryPrefs.getInt(getSpinKey, getSpinCount);
        extraSpinCount = lotteryPrefs.getInt(extraSpinNumKey, 0);

        // A full count marks the start of a day's use, so the current time is stored; the reset
        // below only runs once at least one spin has been used.
        if(spinsLeft == dailySpinLimit){
            lotteryPrefs.edit().putLong(spinTimeKey, System.currentTimeMillis()).apply();
        }

        // Once spins have been used, the count resets when the stored date (year and day of the
        // year) differs from today. The reset also clears the bonus counters.
        if(spinsLeft != dailySpinLimit) {
            // If no time has been stored, 0 is used, which gives the date of the epoch.
            long lastTime = lotteryPrefs.getLong(spinTimeKey, 0);
            Calendar calendar = Calendar.getInstance();
            // Year times 1000 plus day of year gives one number per calendar day, since day of
            // year never exceeds 366; e.g. day 45 of year Y becomes Y * 1000 + 45.
            int currentDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(lastTime);
            int lastDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            if(currentDay != lastDay) {
                lotteryPrefs.edit().putLong(spinTimeKey, System.currentTimeMillis()).apply();
                spinsLeft = dailySpinLimit;
                lotteryPrefs.edit().putInt(spinNumKey, spinsLeft).apply();
                getSpinCount = 0;
                lotteryPrefs.edit().putInt(getSpinKey, getSpinCount).apply();
                extraSpinCount = 0;
                lotteryPrefs.edit().putInt(extraSpinNumKey, extraSpinCount).apply();
            }
        }

        turntableImage = (ImageView)findViewById(R.id.iv_lottery_turntable);
        goButton = (ImageView)findViewById(R.id.iv_lottery_go_btn);
        spinLeftText = (TextView)findViewById(R.id.tv_spin_left);

        // Offsets 8 and length-10 bound the highlighted part of the formatted text; they depend on
        // the resource's wording, and the text must be at least 18 characters long for the span to
        // be valid.
        String text = String.format(getResources().getString(R.string.text_lottery_spin_left), spinsLeft);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ffeb3b")),8,text.length()-10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spinLeftText.setText(spanStr);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(getApplicationContext(),"jackpot_click_go");
                // Presses during a spin are still logged but otherwise ignored.
                if(!isSpinning) {
                    if(!Utilities.isNetworkConnected(LotteryActivity.this))
                        Toast.makeText(LotteryActivity.this, R.string.no_network_text, Toast.LENGTH_SHORT).show();
                    else if(spinsLeft == 0)
                        Toast.makeText(LotteryActivity.this, getResources().getString(R.string.no_spin_today),Toast.LENGTH_SHORT).show();
                    else {
                        isSpinning = true;
                        isWallpaper = false;
                        isTheme = false;
                        imageLoaded = true;
                        spinsLeft--;
                        // commit writes synchronously, so the spent spin is stored before any
                        // result is shown, even if the app closes mid-spin.
                        lotteryPrefs.edit().putInt(spinNumKey, spinsLeft).commit();
                        // Gives 0 to 3, one per gift box image.
                        giftBoxIndex = (int)(Math.random()*giftBoxColors.length);
                        // Prime users draw 2 to 5, e.g. random 0.1 gives (int)(2 + 0.4) = 2, so
                        // they never get the ad result 1; others draw 1 to 5.
                        if(isPrimeUser)
                            resultType = (int)(2+Math.random()*4);
                        else
                            resultType = (int)(1+Math.random()*5);

                        // E.g. giftBoxIndex 1 gives 1080 + 90 = 1170 degrees.
                        targetRotation = fullRotation + giftBoxIndex * 90;

                        // Runs before any animation so the theme and wallpaper flags and image
                        // loading are in place when the rotation listener reads them.
                        showResult();

                        //click animation
                        final AnimatorSet tmpAnimation = new AnimatorSet();
                        tmpAnimation.playTogether(
                                ObjectAnimator.ofFloat(goButton, ViewAnimator.SCALE_X, 1f, 0.5f, 1f),
                                ObjectAnimator.ofFloat(goButton, ViewAnimator.SCALE_Y,1f, 1.5f, 1f)
                        );
                        tmpAnimation.setDuration(200);

                        // The turntable only starts once this 200 ms press animation ends.
                        tmpAnimation.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                goButton.setScaleY(1f);
                                goButton.setScaleX(1f);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if(rotationAnimator != null) {
                                    // Each spin sets the rotation from 0 to this spin's
                                    // targetRotation, 2 seconds per pass.
                                    rotationAnimator.setFloatValues(0, targetRotation);
                                    rotationAnimator.setDuration(2000);
                                    // Theme and wallpaper spins turn at constant speed for up to
                                    // four passes (repeat count 3), giving the image time to load;
                                    // other results make one decelerating pass that stops at
                                    // targetRotation.
                                    if(isTheme || isWallpaper) {
                                        rotationAnimator.setInterpolator(new LinearInterpolator());
                                        rotationAnimator.setRepeatCount(3);
                                    } else {
                                        rotationAnimator.setInterpolator(new DecelerateInterpolator());
                                        rotationAnimator.setRepeatCount(0);
                                    }
                                    rotationAnimator.start();
                                }
                            }
                        });

                        (new Runnable() {
                            // Invoked directly rather than posted, so the press animation starts
                            // at once on the click thread.
                            @Override
                            public void run() {
                                if(tmpAnimation != null)
                                    tmpAnimation.start();
                            }
                        }).run();
                    }
                }
            }
        });


        // Inflated once and reused for every result; showResult only toggles and refills its
        // parts.
        View turntableResultView = getLayoutInflater().inflate(R.layout.lottery_result_dialog, null);

        dialogContainer = (ViewGroup)turntableResultView.findViewById(R.id.dialog_container);
        turntableResultContainer = turntableResultView.findViewById(R.id.turntable_result_container);
        spinsOrNothingContainer = turntableResultView.findViewById(R.id.spins_or_nothing_container);
        themeOrWallpaperContainer = turntableResultView.findViewById(R.id.theme_or_wallpaper_container);
        buttonContainer = turntableResultView.findViewById(R.id.button_container);

        giftBoxImage = (ImageView)turntableResultView.findViewById(R.id.iv_gift_box_color);
        spinBonusText = (TextView)turntableResultView.findViewById(R.id.tv_spin_bonus);
        spinMessageText = (TextView)turntableResultView.findViewById(R.id.tv_spin_message);
        dismissButton = (Button)turntableResultView.findViewById(R.id.btn_dismiss_dialog);
        openButton = (Button)turntableResultView.findViewById(R.id.btn_open_theme_or_wallpaper);
        wallpaperPreview = (ImageView)turntableResultView.findViewById(R.id.iv_wallpaper_preview_or_blur_theme);
        themePreview = (ImageView)turntableResultView.findViewById(R.id.iv_theme_preview);
        themeName = (TextView)turntableResultView.findViewById(R.id.tv_theme_name);
        themeOrWallpaperMsg = (TextView)turntableResultView.findViewById(R.id.tv_theme_or_wallpaper_msg);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(resultDialog.isShowing())
                    resultDialog.dismiss();
            }
        });

        //result dialog
        resultDialog = new MaterialDialog(this); //custom one
        // While the dialog shows, idleSpinRunnable stops rescheduling itself, so closing it clears
        // any pending post and restarts the loop five seconds later.
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(idleSpinRunnable);
                handler.postDelayed(idleSpinRunnable, 5000);
            }
        });
        resultDialog.setBackground(new ColorDrawable(Color.TRANSPARENT));
        resultDialog.setView(turntableResultView);

        // Opens the store tab for the last result, passing the drawn theme name or wallpaper file
        // name; the index checks cover presses before any theme or wallpaper was drawn.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTheme) {
                    if(!themes.isEmpty()) {
                        if(themeIndex != -1) {
                            Intent intent = KKStoreTabHostActivity.createTabIntent(LotteryActivity.this, "THEME");
                            intent.putExtra("theme_name", themes.get(themeIndex).name);
                            startActivity(intent);
                            EventLogger.logEvent(getApplicationContext(), "jackpot_click_go_show_open_para", "theme");
                        }
                    }
                } else if(isWallpaper) {
                    if(!wallpapers.isEmpty()) {
                        if(wallpaperIndex != -1) {
                            Intent intent = KKStoreTabHostActivity.createTabIntent(LotteryActivity.this, "WALLPAPER");
                            intent.putExtra("wallpaper_name", wallpapers.get(wallpaperIndex).fileName);
                            startActivity(intent);
                            EventLogger.logEvent(getApplicationContext(), "jackpot_click_go_show_open_para", "wallpaper");
                        }
                    }
                }
            }
        });

        // Builds the idle bounce once: squash X while stretching Y, then the reverse.
        if(goButton != null) {
            if(goAnimator != null) {
                goAnimator.cancel();
                goAnimator = null;
            }
            goAnimator = new AnimatorSet();
            AnimatorSet tmpAnimation1 = new AnimatorSet();
            tmpAnimation1.playTogether(
                    ObjectAnimator.ofFloat(goButton, ViewAnimator.SCALE_Y, 1f, 0.5f, 1f),
                    ObjectAnimator.ofFloat(goButton, ViewAnimator.SCALE_X, 1f, 1.5f, 1f)
            );
            tmpAnimation1.setDuration(100);

            AnimatorSet tmpAnimation2 = new AnimatorSet();
            tmpAnimation2.playTogether(
                    ObjectAnimator.ofFloat(goButton, ViewAnimator.SCALE_X,1f, 0.5f, 1f),
                    ObjectAnimator.ofFloat(goButton, ViewAnimator.SCALE_Y,1f, 1.5f, 1f)
            );
            tmpAnimation2.setDuration(100);
            goAnimator.playSequentially(tmpAnimation2, tmpAnimation1);
            // Setting the outer set's duration applies to its children, so each phase runs 200 ms
            // instead of the 100 ms set on it, 400 ms in total.
            goAnimator.setDuration(200);
            goAnimator.addListener(new AnimatorListenerAdapter() { //reset the button's scale factor on cancel
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    goButton.setScaleX(1f);
                    goButton.setScaleY(1f);
                }
            });

        }

        if(turntableImage != null) {
            if(rotationAnimator != null) {
                rotationAnimator.cancel();
                rotationAnimator = null;
            }

            // End value, duration, interpolator and repeat count are replaced on each press; only
            // this listener is kept across spins.
            rotationAnimator = ObjectAnimator.ofFloat(turntableImage,ViewAnimator.ROTATION,0,fullRotation);
            rotationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Also stops the idle bounce so it does not play over the turning wheel.
                    isSpinning = true;
                    if(goAnimator != null)
                        goAnimator.cancel();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    // Stops repeating as soon as the theme or wallpaper image is ready; cancel
                    // also triggers onAnimationEnd, which shows the dialog.
                    if(imageLoaded)
                        rotationAnimator.cancel();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    isSpinning = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs both after a natural end and after the cancel from onAnimationRepeat.
                    isSpinning = false;

                    if(resultDialog != null) {
                        if(resultDialog.getDialog() != null) { //keeps the soft keyboard hidden
                            resultDialog.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        }

                        // Image still missing after all passes: the dialog shows the "nothing"
                        // result instead and the pending load into wallpaperPreview is dropped.
                        if((isTheme || isWallpaper) && !imageLoaded) {
                            showNoSpinResult();
                            Picasso.with(LotteryActivity.this).cancelRequest(wallpaperPreview);
                        }
                        if(isTheme && imageLoaded) { //theme or wallpaper image loaded completely, log which one was shown
                            EventLogger.logEvent(getApplicationContext(), "jackpot_click_go_show_para", "theme");
                        } else if (isWallpaper && imageLoaded){
                            EventLogger.logEvent(getApplicationContext(), "jackpot_click_go_show_para", "wallpaper");
                        }
                        resultDialog.show();
                    }
                    // Refreshed here rather than at press time, so the label changes when the
                    // result appears and includes any bonus spins.
                    String text = String.format(getResources().getString(R.string.text_lottery_spin_left), spinsLeft);
                    SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
                    spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ffeb3b")),8,text.length()-10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spinLeftText.setText(spanStr);
                }
            });
        }

        // Runs synchronously; an empty list makes every theme result fall back to "nothing".
        loadThemes();

        String result = WpaperConfigService.getConfig();
        // Wallpapers stay an empty list when no config is available.
        if(result != null && result.length() != 0)
            wallpapers = WpaperConfigService.getWallpapers(null);

        //request the cached ad ahead of the first spin
        LotteryPopupAdManager lotteryPopupAdManager = LotteryPopupAdManager.getInstance(getApplicationContext());
        lotteryPopupAdManager.getCachedAd(getApplicationContext());
        // Read before any press can happen and used only to narrow the result range.
        isPrimeUser = AppUtil.isPrimeUser(getApplicationContext());
    }

    /**
     * Switches the dialog to the "better luck" view and logs "none" on every call, including
     * repeated calls for the same spin.
     */
    final void showNoSpinResult() {
        EventLogger.logEvent(getApplicationContext(), "jackpot_click_go_show_para", "none");
        spinsOrNothingContainer.setVisibility(View.VISIBLE);
        themeOrWallpaperContainer.setVisibility(View.GONE);
        giftBoxImage.setImageResource(R.drawable.ic_luck_next_time);
        spinBonusText.setText(R.string.no_spin);
        spinMessageText.setText(R.string.luck_next_time);
    }

    List<ThemeInfo> themes = new ArrayList<>();
    List<WallpaperInfo> wallpapers = new ArrayList<>();
    /**
     * Stays -1 until a theme result is drawn; the open button checks this before reading the list.
     */
    int themeIndex = -1;
    int wallpaperIndex = -1;

    //open this activity from drawer's lottery icon
    public static void launch(Context context) {
        // No flags are added to the intent, so the context should be an activity.
        EventLogger.logEvent(context, "jackpot_click_from_drawer_icon");
        context.startActivity(new Intent(context, LotteryActivity.class));
    }

    /**
     * Fills themes from the online config, keeping entries whose min_version does not exceed this
     * app's version code and whose file is not already in the theme download folder. Entries are
     * gathered in a local list and copied only after the whole array parses, so any exception
     * leaves themes unchanged.
     */
    private void loadThemes() {
        String onlineData = null;

        try {
            // Any failure reading the config leaves onlineData null, so no themes are added.
            onlineData = ThemeConfigService.getConfig();
        } catch (Exception e) {}

        if(onlineData!= null) {
            ArrayList<ThemeInfo> onLineThemeDataBeansList = new ArrayList<ThemeInfo>();
            try {
                JSONObject json = new JSONObject(onlineData);
                JSONArray themeList = json.getJSONArray("themes");
                int len = themeList.length();
                int position = 0;
                for(int i = 0; i < len; i++) {
                    JSONObject jsonobj = themeList.getJSONObject(i);
                    // optInt yields 0 when the key is absent, so such entries always pass the
                    // version check.
                    int minVersion = jsonobj.optInt("min_version");
                    int versionCode = AppUtil.getVersionCode(this);
                    if(minVersion <= versionCode) {

                        ThemeInfo bean = new ThemeInfo();
                        bean.packageName = jsonobj.optString("package_name");
                        // The name chosen here is what the dialog shows and what the open button
                        // passes to the store.
                        if(AppUtil.isChineseLang()) {
                            bean.name = jsonobj.optString("theme_name_cn");
                        } else {
                            bean.name = jsonobj.optString("theme_name_en");
                        }

                        bean.downloadDir = FileUtil.THEME_FILE_PATH;
                        // A theme without previews keeps "" and gives the "nothing" result when drawn.
                        JSONArray previews = jsonobj.optJSONArray("theme_preview");
                        bean.previewUrl = previews != null ? previews.optString(0) : "";
                        bean.newHot = jsonobj.optInt("new_hot_tag");
                        bean.downloadUrl = jsonobj.optString("apk_url");
                        bean.downloadable = true;
                        // A package name shorter than 19 characters throws here, and the catch
                        // below then drops every theme from this load.
                        String packagePathName = bean.packageName.substring(19); //strip the common package prefix
                        File file = new File(bean.downloadDir + packagePathName);
                        // Themes already in the download folder are skipped; position counts only
                        // kept themes, e.g. three candidates with the second on disk give
                        // positions 0 and 1.
                        if(!file.exists()) {
                            bean.position = position++;
                            onLineThemeDataBeansList.add(bean);
                        }
                    }
                }
                for(ThemeInfo themeDataBeans :onLineThemeDataBeansList)
                    themes.add(themeDataBeans);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
