/*
 * Shows a popup activity in one of three modes, chosen by intent extras, after a memory cleanup or
 * on request, and tries to fill it with one native ad. onCreate picks the layout and window
 * placement for the mode. onAttachedToWindow walks a six-slot rotation of ad sources through the
 * static sChannelIndex until one show method returns true. It then logs the channel and registers
 * a click listener, or finishes the popup when an ad-only or charging popup got nothing.
 * CleanupTask kills background apps off the main thread, builds the launch intent from the memory
 * figures and starts this activity; onDestroy logs the stay time and detaches the listener.
 */
package com.nl.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtanix.ads.BoostAdManager;
import com.galtanix.model.MobiOfferService;
import com.galtanix.model.AdStateManager;
import com.galtanix.views.FacebookAdRecommendView;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.MultiAdsEventListener;
import com.facebook.ads.j;
import com.facebook.ads.m;
import com.welrovan.nl.R;
import com.lib.ch.ChargingVersionService;
import com.lib.facebookad.FacebookAdManager;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mopub.nativeads.NativeAd;
import com.nl.analytics.EventLogger;
import com.nl.ad.DuAdManager;
import com.nl.ad.DuChargingAdManager;
import com.nl.ad.NativeAdItem;
import com.nl.ad.AdListManager;
import com.nl.ad.ChargingPopupAdManager;
import com.nl.ad.ProPopupAdManager;
import com.nl.ad.MopubNativeAdManager;
import com.nl.ad.MobvistaChargingAdManager;
import com.nl.ad.MobvistaAdManager;
import com.nl.ad.AdStatusManager;
import com.nl.ad.AdLoader;
import com.nl.cleanupwidget.CleanupWidgetHelper;
import com.calvetec.activities.CleanJunkActivity;
import com.nl.launcher.LauncherApplication;
import com.nl.launcher.PagedView;
import com.nl.launcher.Utilities;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AppUtil;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ClearAdDialogActivity extends Activity {
    private static final String                         TAG = ClearAdDialogActivity.class.getName();
    /**
     * Static, so it outlives each popup: the next popup starts its rotation at the slot after the
     * last one tried, e.g. a popup that ended with the index at 10 starts the next one at slot 10
     * % 6 = 4.
     */
    private static int                                  sChannelIndex = 0;

    private ViewGroup                                   adContainer;
    private ClearViewIconCircle circleIcon;
    private TextView                                    messageView;
    private View                                        rootLayout;
    private View                                        closeView;
    private View                                        moreBoostView;
    /**
     * True only in the boost mode (neither extra set), where moreBoostView exists; every show
     * method touches moreBoostView only under the same !onlyAd && !chargingAd test.
     */
    private boolean                                     boostAd;
    private boolean                                     adShownFlag = false;
    private FacebookAdRecommendView                     fbRecommendView;
    private AdLoader startAppAdHelper;
    /**
     * Assigned whenever showMopubAd runs, even when it finds no ad, so onDestroy refreshes that
     * manager after any attempt on that slot.
     */
    private MopubNativeAdManager                        nativeAdHelper;
    private boolean                                     onlyAd;
    private boolean                                     chargingAd;
    private String                                      popupAdParam;
    /**
     * Set in onCreate and read in onDestroy to log how many whole seconds the popup stayed open.
     */
    long                                                startTimeMillis;

    /**
     * Picks the mode from the intent, with "extra_only_ad" taking precedence over
     * "extra_charging_ad" and the boost layout as the fallback. Views that exist only in some
     * layouts (circle icon, message, more-boost, close) stay null in the others, which is why
     * later code null-checks them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView, since the theme only applies to views
        // inflated after it.
        if(ChargingVersionService.isPopupClickBlankNotClose(getApplicationContext())){
            setTheme(R.style.ClearAdDialog);
        }
        Intent intent = getIntent();
        onlyAd = intent.getBooleanExtra("extra_only_ad", false);
        chargingAd = intent.getBooleanExtra("extra_charging_ad", false);
        popupAdParam = intent.getStringExtra("extra_popup_ad_param");
        if(onlyAd){
            setContentView(R.layout.pro_popup_ad);
        } else if(chargingAd){
            setContentView(R.layout.charging_popup_ad);
            circleIcon = (ClearViewIconCircle) findViewById(R.id.clear_circle_icon);
            circleIcon.initViews();
            circleIcon.startAnimation();
            messageView = (TextView) findViewById(R.id.clean_circle_message);
        } else{
            setContentView(R.layout.clear_loading);
            boostAd = true;
            circleIcon = (ClearViewIconCircle) findViewById(R.id.clear_circle_icon);
            circleIcon.initViews();
            circleIcon.startAnimation();
            moreBoostView = findViewById(R.id.more_boost);
            TextView gotoDeepClean = (TextView)findViewById(R.id.tv_try_deep_clean);
            String gotoDeepCleanContent = getResources().getString(R.string.deep_clean_release_more);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(gotoDeepCleanContent);
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            // The span bounds are fixed character offsets into the localized string, so that
            // string must be at least 6 characters in Chinese and 15 otherwise, or setSpan throws.
            if("zh".equals(language)){
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#76ff03")), 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#76ff03")), 4, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            gotoDeepClean.setText(stringBuilder);
            messageView = (TextView) findViewById(R.id.clean_circle_message);
            TextView gotoClear = (TextView) findViewById(R.id.goto_clear);
            gotoClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ClearAdDialogActivity.this, CleanJunkActivity.class));
                    finish();
                }
            });
            String message = intent.getStringExtra("message");
            // The colored tail depends on which phrase the message holds: from offset 15 for the
            // "Release memory" text, from 3 for the Chinese text, the whole string for "in the
            // best", and no color for any other message.
            if(!TextUtils.isEmpty(message)){
                SpannableStringBuilder stringbuilder = new SpannableStringBuilder(message);
                if(message.contains("Release memory")){
                    stringbuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#229aff")), 15, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if(message.contains("释放")){
                    stringbuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#229aff")), 3, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if(message.contains("in the best")){
                    stringbuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#229aff")), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                messageView.setText(stringbuilder);
            }
        }
        rootLayout = findViewById(R.id.root_layout);
        adContainer = (ViewGroup) findViewById(R.id.container);
        // Stretches the dialog window to the full screen width while keeping the height from its
        // current attributes.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setLayout(dm.widthPixels, getWindow().getAttributes().height);
        // The close button may be missing from a layout; onAttachedToWindow re-binds the same
        // listener after moving the button.
        startTimeMillis = System.currentTimeMillis();
        closeView = findViewById(R.id.close);
        if(closeView != null){
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // In the ad-only mode the popup is either pinned to the top of the screen or has its root
        // top margin cleared, depending on the stored setting.
        if(onlyAd && getWindow() != null){
            boolean upperShow = ChargingVersionService.isPopupShowUpper(getApplicationContext());
            if(upperShow){
                WindowManager.LayoutParams windowParams = getWindow().getAttributes();
                if(windowParams != null){
                    windowParams.gravity = Gravity.TOP;
                    getWindow().setAttributes(windowParams);
                }
            } else{
                if(rootLayout != null){
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
                    if(lp != null){
                        lp.topMargin = 0;
                        rootLayout.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    /**
     * Ad selection runs here rather than in onCreate, after the window is attached. A failed
     * ad-only or charging popup returns before super.onAttachedToWindow.
     */
    @Override
    public void onAttachedToWindow() {
        boolean shouldShowAd = true;
        // Any orientation other than portrait suppresses ads for the ad-only and charging modes.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
            shouldShowAd = false;
        }
        boolean onlyShowFb = ChargingVersionService.isOnlyShowFBAd(getApplicationContext());
        boolean result = false;
        String adChannel = "no";
        String param = "";
        // param is checked with contains() below: the "fb" slot needs "fb" in it and the "yeah"
        // slot needs "yeah".
        if(onlyAd){
            param = ChargingVersionService.getPopupAdCtr(getApplicationContext());
        } else if(!chargingAd){
            param = ChargingVersionService.getBoostAdCtr(getApplicationContext());
            // In the boost mode this setting replaces the orientation check above, so a landscape
            // boost popup can still show an ad.
            shouldShowAd = SettingData.shouldShowAd(getApplicationContext(), "ad_boost_afthour_0100");
        } else{
            // The charging mode uses a fixed string; it contains "yeah", but slot 2 is still
            // skipped there because of the !chargingAd test.
            param = "fb_our_yeah_bat";
        }
        // When the user is prime or ads are suppressed, nothing is tried or logged, result stays
        // false and the failure branch below runs.
        if(!AppUtil.isPrimeUser(getApplicationContext()) && shouldShowAd){
            if(onlyAd || chargingAd){
                // Makes at most six counted attempts, moving sChannelIndex one slot per attempt,
                // so each slot is tried once per popup unless one succeeds. Example: the index
                // starts at 7, so slot 1 runs showDuAd; if that fails, i becomes 1 and the index
                // 8, and slot 2 is tried next. A slot whose source is excluded (slot 0 without
                // "fb" in param, slot 2 in the charging mode or without "yeah") still uses up an
                // attempt.
                for(int i = 0; i < 6 && !result;){
                    // With onlyShowFb set, the first pass tries the Facebook source whatever the
                    // slot. After a failure the flag is cleared and the same slot is re-run
                    // without counting, so it gets its normal source; when that slot is 0, this
                    // means a second try of the same source.
                    if((sChannelIndex % 6 == 0 || onlyShowFb) && param.contains("fb")){
                        result = showFacebookAd();
                        if(result) {
                            adChannel = "fb";
                        }
                        if(!result){
                            if(onlyShowFb){
                                onlyShowFb = false;
                                // retry the same slot without counting an attempt
                                continue;
                            }
                        }
                    } else if(sChannelIndex % 6 == 1){
                        result = showDuAd();
                        if(result){
                            adChannel = "du";
                        }
                    } else if(sChannelIndex % 6 == 2){
                        if(!chargingAd && param.contains("yeah")){
                            result = showYeahAd();
                            if(result){
                                adChannel = "yeah";
                            }
                        }
                    } else if(sChannelIndex % 6 == 3){
                        result = showMopubAd();
                        if(result){
                            adChannel = "mopub";
                        }
                    } else if(sChannelIndex % 6 == 4){
                        result = showMobvistaAd();
                        if(result){
                            adChannel = "mobvista";
                        }
                    } else if(sChannelIndex % 6 == 5){
                        result = showStartAppAd();
                        if(result){
                            adChannel = "startApp";
                        }
                    }
                    // Incremented together, so the static index ends just past the slot that
                    // succeeded, or six slots further on when all failed.
                    i++;
                    sChannelIndex++;
                }
            } else{
                // The boost mode runs the same rotation as the loop above, with the same slot
                // order and the same onlyShowFb handling.
                for(int i = 0; i < 6 && !result;){
                    if((sChannelIndex % 6 == 0 || onlyShowFb) && param.contains("fb")){
                        result = showFacebookAd();
                        if(result){
                            adChannel = "fb";
                        }
                        if(!result){
                            if(onlyShowFb){
                                onlyShowFb = false;
                                // retry the same slot without counting an attempt
                                continue;
                            }
                        }
                    } else if(sChannelIndex % 6 == 1){
                        result = showDuAd();
                        if(result){
                            adChannel = "du";
                        }
                    } else if(sChannelIndex % 6 == 2){
                        if(!chargingAd && param.contains("yeah")){
                            result = showYeahAd();
                            if(result){
                                adChannel = "yeah";
                            }
                        }
                    } else if(sChannelIndex % 6 == 3){
                        result = showMopubAd();
                        if(result){
                            adChannel = "mopub";
                        }
                    } else if(sChannelIndex % 6 == 4){
                        result = showMobvistaAd();
                        if(result){
                            adChannel = "mobvista";
                        }
                    } else if(sChannelIndex % 6 == 5){
                        result = showStartAppAd();
                        if(result){
                            adChannel = "startApp";
                        }
                    }
                    i++;
                    sChannelIndex++;
                }
            }
            // adChannel stays "no" when every attempt failed, so the logged events also count
            // empty popups.
            Context context = getApplicationContext();
            if(boostAd){
                EventLogger.logEvent(context, "newad_boost_pop_para", adChannel);
            } else if(chargingAd){
                EventLogger.logEvent(context, "newad_enter_launcher_pop_para", adChannel);
            } else if(onlyAd){
                if(TextUtils.equals(popupAdParam, "sidebar_open")){
                    EventLogger.logEvent(context, "newad_sidebar_pop_para", adChannel);
                } else{
                    EventLogger.logEvent(context, "newad_setting_pro_pop_para", adChannel);
                }
            }
            EventLogger.logEvent(context, "new_pop_ad_show_channel_para", adChannel);
        }
        // The stored show records are written only when an ad actually showed, for the ad-only and
        // charging modes.
        if(result){
            if(onlyAd){
                ChargingVersionService.savePopupAdShow(getApplicationContext());
            }
            if(chargingAd){
                ChargingVersionService.saveLastShowChargingTime(getApplicationContext());
            }
            // Only clicks reported through this listener count as the "yeah" channel. It is set on
            // the shared AdStateManager and cleared in onDestroy so it does not outlive this
            // popup.
            MultiAdsEventListener multiAdsEventListener = new MultiAdsEventListener() {
                @Override
                public void onAdviewClicked(CTNative ctNative) {
                    super.onAdviewClicked(ctNative);
                    EventLogger.logEvent(getApplicationContext(), "new_pop_ad_click_channel_para", "yeah");
                    if(onlyAd) {
                        ChargingVersionService.savePopupAdClick(getApplicationContext());
                        if(!TextUtils.isEmpty(popupAdParam)) {
                            EventLogger.logEvent(getApplicationContext(), "ad_popup_ad_click_para", popupAdParam);
                        }
                        MobiOfferService.reportClick(getApplicationContext(), "", "pro_popup", "","yeah_sdk", "yeah_sdk_click");
                    } else if(chargingAd){
                        EventLogger.logSimpleEvent(getApplicationContext(), "ad_unlock_enter_launcher_click");
                        MobiOfferService.reportClick(getApplicationContext(), "", "charging_popup", "","yeah_sdk", "yeah_sdk_click");
                    } else{
                        EventLogger.logEvent(getApplicationContext(), "ad_boost_click_para", "yeah");
                        MobiOfferService.reportClick(getApplicationContext(), "", "boost", "","yeah_sdk", "yeah_sdk_click");
                    }
                }
            };
            AdStateManager.getInstance(getApplicationContext()).setEventListener(multiAdsEventListener);
        } else{
            // An ad-only or charging popup with no ad is hidden and closed at once. A boost popup
            // stays open to show the cleanup result, only without its close button.
            if(onlyAd || chargingAd){
                if(rootLayout != null){
                    rootLayout.setVisibility(View.INVISIBLE);
                }
                finish();
                return;
            } else{
                if(closeView != null){
                    closeView.setVisibility(View.GONE);
                }
            }
        }
        // The ad container is made visible only when a circle icon exists, so in the ad-only mode
        // the container keeps its visibility from the layout.
        if(circleIcon != null){
            circleIcon.showResult(chargingAd?messageView : null);
            if(result){
                adContainer.setVisibility(View.VISIBLE);
            }
        }
        // The close button is moved from its own parent into the ad container and brought to the
        // front so it is drawn over the ad view added to that container. The listener is bound
        // again after the move.
        if(closeView != null){
            if(adContainer != null){
                ((ViewGroup)closeView.getParent()).removeView(closeView);
                adContainer.addView(closeView);
            }
            closeView.bringToFront();
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        super.onAttachedToWindow();
    }

    /**
     * Reuses the caller's intent, keeping its extras, and only points it at this activity.
     */
    public static void launch(Context context, Intent intent){
        intent.setClass(context, ClearAdDialogActivity.class);
        context.startActivity(intent);
    }

    /**
     * executeOnExecutor with THREAD_POOL_EXECUTOR lets the cleanup run alongside other AsyncTasks
     * instead of waiting behind them in the default serial queue.
     */
    public static void runCleanupTask(){
        new CleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the ad-only mode; param is kept as popupAdParam, where "sidebar_open" selects the
     * sidebar show event and a non-empty value is logged on clicks.
     */
    public static void startPopupAd(Context context, String param){
        Intent intent = new Intent();
        intent.setClass(context, ClearAdDialogActivity.class);
        intent.putExtra("extra_only_ad", true);
        intent.putExtra("extra_popup_ad_param", param);
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, such as an
        // application or service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Integer division drops the fraction, e.g. 12,800 ms open logs "12".
     */
    @Override
    protected void onDestroy() {
        int timeSeconds = (int) ((System.currentTimeMillis() - startTimeMillis) / 1000);
        EventLogger.logEvent(getApplicationContext(), "boost_fbad_stay_time_para", String.valueOf(timeSeconds));
        // Non-null only if the rotation reached showMopubAd during this popup.
        if(nativeAdHelper != null){
            nativeAdHelper.refreshAd(getApplicationContext());
        }
        // Drops the click listener registered in onAttachedToWindow, so later clicks on that
        // shared manager no longer refer to this finished activity.
        AdStateManager.getInstance(getApplicationContext()).setEventListener((MultiAdsEventListener) null);
        super.onDestroy();
    }

    /**
     * Looks first in the cache for the current mode, then falls back to FacebookAdManager. It
     * returns true only after a view is bound, added to the container and its show events
     * reported.
     */
    private boolean showFacebookAd() {
        m ad = null;
        if(onlyAd){
            ad = ProPopupAdManager.getInstance(getApplicationContext()).getCachedAd(getApplicationContext(), true);
        } else if(chargingAd){
            ad = ChargingPopupAdManager.getInstance(getApplicationContext()).getCachedAd(getApplicationContext());
        } else{
            ad = BoostAdManager.getInstance(getApplicationContext()).getBoostAd();
        }
        if (ad == null) {
            ad = FacebookAdManager.getInstance(getApplicationContext()).getAd();
        }
        // The value bound to the view comes from the cached object's c(); if the object is null or
        // c() returns null, the method returns false without adding anything.
        j nativeAd = null;
        if(ad != null){
            nativeAd = ad.c();
        }
        if (nativeAd != null) {
            FacebookAdRecommendView recommendView = (FacebookAdRecommendView) LayoutInflater.from(this).inflate(R.layout.charging_facebook_ad_recommend, adContainer, false);
            recommendView.bindFacebookAd(nativeAd, this);
            recommendView.setStyle(1);
            recommendView.setContainerMargins(Utilities.pxFromDp(5, getResources().getDisplayMetrics()),Utilities.pxFromDp(5, getResources().getDisplayMetrics()));// 设置容器的margin
            recommendView.setActionButtonWidth(Utilities.pxFromDp(40, getResources().getDisplayMetrics()));// 设置安装按钮的宽度
            recommendView.setAdClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String position = "unknown";
                    // Maps the clicked child to a position label for the click event; any id not
                    // listed here is logged as "unknown".
                    switch (v.getId()) {
                        case R.id.fb_detail_icon:
                            position = "logo";
                            break;
                        case R.id.fb_ad_title:
                            position = "title";
                            break;
                        case R.id.fb_ad_summary_textview:
                            position = "desc";
                            break;
                        case R.id.fb_ad_summary_textview_1:
                            position = "desc1";
                            break;
                        case R.id.fb_ad_summary_textview_2:
                            position = "desc2";
                            break;
                        case R.id.cover_image:
                            position = "bigpic";
                            break;
                        case R.id.fb_ad_action_call_small:
                        case R.id.fb_ad_action_call:
                            position = "cta";
                            break;
                    }
                    EventLogger.logEvent(getApplicationContext(), "new_pop_fb_click_view_para", position);
                    EventLogger.logEvent(getApplicationContext(), "new_pop_ad_click_channel_para", "fb");
                    if(onlyAd) {
                        ChargingVersionService.savePopupAdClick(getApplicationContext());
                        if(!TextUtils.isEmpty(popupAdParam)) {
                            EventLogger.logEvent(getApplicationContext(), "new_pop_fb_click_place_para", popupAdParam);
                        }
                        MobiOfferService.reportClick(getApplicationContext(), "", "pro_popup", "","fb", "fb_sdk_click");
                    } else if(chargingAd){
                        EventLogger.logEvent(getApplicationContext(), "new_pop_fb_click_place_para", "enter_launcher");
                        MobiOfferService.reportClick(getApplicationContext(), "", "charging_popup", "","fb", "fb_sdk_click");
                    } else{
                        EventLogger.logEvent(getApplicationContext(), "new_pop_fb_click_place_para", "boost");
                        MobiOfferService.reportClick(getApplicationContext(), "", "boost", "","fb", "fb_sdk_click");
                    }
                }
            });
            adContainer.addView(recommendView);
            // In the boost mode a shown ad replaces the more-boost prompt.
            if(!onlyAd && !chargingAd){
                moreBoostView.setVisibility(View.GONE);
            }
            if(!onlyAd && !chargingAd){
                EventLogger.logEvent(getApplicationContext(), "ad_boost_show_para", "fb");
            }
            if(onlyAd){
                EventLogger.logEvent(getApplicationContext(), "new_pop_fb_show_place_para", popupAdParam);
                MobiOfferService.reportShow(getApplicationContext(), "", "pro_popup", "","fb");
            } else if(chargingAd){
                EventLogger.logEvent(getApplicationContext(), "new_pop_fb_show_place_para", "enter_launcher");
                MobiOfferService.reportShow(getApplicationContext(), "", "charging_popup", "","fb");
            } else{
                EventLogger.logEvent(getApplicationContext(), "new_pop_fb_show_place_para", "boost");
                MobiOfferService.reportShow(getApplicationContext(), "", "boost", "","fb");
            }
            return true;
        }
        return false;
    }

    /**
     * Creates the ad view, renders it and registers the inner container for clicks when the layout
     * has one. It records which popup mode the later click belongs to and logs whether there was
     * content.
     */
    private boolean showMopubAd() {
        nativeAdHelper = MopubNativeAdManager.getInstance(getApplicationContext());
        NativeAd nativeAd = nativeAdHelper.getNativeAd();
        if (nativeAd != null) {
            View view = nativeAd.createAdView(this, adContainer);
            // Looked up before renderAdView, and prepare is called only when that id exists in the
            // created view.
            View fbContainer = view.findViewById(R.id.fb_recommend_container);
            nativeAd.renderAdView(view);
            if (fbContainer != null) {
                nativeAd.prepare(fbContainer);
            }
            // These layout tweaks apply only when the view created for the ad is a
            // FacebookAdRecommendView.
            if (view instanceof FacebookAdRecommendView) {
                ((FacebookAdRecommendView) view).alignSponsoredLeft();
                ((FacebookAdRecommendView) view).showContainer();
                ((FacebookAdRecommendView) view).setSponsoredRightMargin(Utilities.pxFromDp(5, getResources().getDisplayMetrics()));
            }
            adContainer.addView(view);
            if(!onlyAd && !chargingAd){
                moreBoostView.setVisibility(View.GONE);
            }
            if (closeView != null) {
                closeView.setVisibility(View.VISIBLE);
            }
            // The ad-only mode keeps the default "setting", because only the boost and charging
            // modes override it.
            String place = "setting";
            if(boostAd){
                place = "boost";
            } else if(chargingAd){
                place = "enter_launcher";
            }
            nativeAdHelper.setClickPlacement(place);
            EventLogger.logEvent(getApplicationContext(), "new_mopub_show_para", "has_content");
            return true;
        } else {
            EventLogger.logEvent(getApplicationContext(), "new_mopub_show_para", "no_content_skip");
        }
        return false;
    }

    /**
     * Succeeds when AdStateManager holds an advance native ad. Clicks on it reach the listener
     * registered in onAttachedToWindow, not one set here.
     */
    private boolean showYeahAd() {
        CTAdvanceNative advanceNative = AdStateManager.getInstance(getApplicationContext()).getAdvanceNative();
        if(advanceNative != null){
            // Inflated with the application context and kept in a field; only advanceNative is
            // added to the container below, not this view.
            fbRecommendView = (FacebookAdRecommendView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.charging_facebook_ad_recommend, adContainer, false);
            fbRecommendView.bindAdvanceNative(advanceNative, "boost");
            adContainer.addView(advanceNative);
            fbRecommendView.showContainer();
            fbRecommendView.showActionText();
            if(!onlyAd && !chargingAd){
                moreBoostView.setVisibility(View.GONE);
            }
            fbRecommendView.setSponsoredRightMargin(Utilities.pxFromDp(5, getResources().getDisplayMetrics()));
            if(!onlyAd && !chargingAd){
                EventLogger.logEvent(getApplicationContext(), "ad_boost_show_para", "yeah");
            }
            // Every mode reports the show with "yeah_sdk_click" as its last argument.
            if(onlyAd){
                MobiOfferService.reportShow(getApplicationContext(), "", "pro_popup", "","yeah_sdk_click");
            } else if(chargingAd){
                MobiOfferService.reportShow(getApplicationContext(), "", "charging_popup", "","yeah_sdk_click");
            } else{
                MobiOfferService.reportShow(getApplicationContext(), "", "boost", "","yeah_sdk_click");
            }
            return true;
        }
        return false;
    }

    /**
     * Each mode reads its own ad list, and a random item is shown. Only the first item after
     * shuffling is checked, so a null item or a null ad there returns false even when later items
     * are usable.
     */
    private boolean showDuAd(){
        ArrayList<NativeAdItem> dxAds = null;
        if(onlyAd){
            dxAds = AdListManager.getInstance(getApplicationContext()).getAds();
        } else if(chargingAd){
            dxAds = DuChargingAdManager.getInstance(getApplicationContext()).getAds();
        } else{
            dxAds = DuAdManager.getInstance(getApplicationContext()).getAds();
        }
        if(dxAds != null && dxAds.size() != 0){
            // Collections.shuffle reorders the returned list in place, so taking index 0 picks a
            // random ad from it.
            Collections.shuffle(dxAds);
            final NativeAdItem dxNativeAdWrapper = dxAds.get(0);
            if(dxNativeAdWrapper != null && dxNativeAdWrapper.nativeAd != null){
                com.nl.ad.FacebookAdRecommendView facebookAdRecommendView = (com.nl.ad.FacebookAdRecommendView)LayoutInflater.from(this).inflate(R.layout.facebook_ad_recommend, null);
                // The view was inflated without a parent, so it gets explicit match-parent (-1,
                // -1) params before being added.
                facebookAdRecommendView.setLayoutParams(new PagedView.LayoutParams(-1, -1));
                facebookAdRecommendView.bindNativeAd(dxNativeAdWrapper.nativeAd);
                facebookAdRecommendView.setContainerMargins(10, 10);
                facebookAdRecommendView.alignSponsoredLeft();
                facebookAdRecommendView.setAdClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(getApplicationContext(), "new_pop_ad_click_channel_para", "du");
                        if(onlyAd) {
                            ChargingVersionService.savePopupAdClick(getApplicationContext());
                            if(!TextUtils.isEmpty(popupAdParam)) {
                                EventLogger.logEvent(getApplicationContext(), "ad_popup_ad_click_para", popupAdParam);
                            }
                            MobiOfferService.reportClick(getApplicationContext(), "", "pro_popup", "","fb", "fb_sdk_click");
                        } else if(chargingAd){
                            EventLogger.logEvent(getApplicationContext(), "ad_unlock_enter_launcher_click", popupAdParam);
                            MobiOfferService.reportClick(getApplicationContext(), "", "charging_popup", "","fb", "fb_sdk_click");
                        } else{
                            EventLogger.logEvent(getApplicationContext(), "ad_boost_click_para", "fb");
                            MobiOfferService.reportClick(getApplicationContext(), "", "boost", "","fb", "fb_sdk_click");
                        }
                    }
                });
                // Registered before the view is added to the container; on a click the listener
                // above logs the "du" channel.
                dxNativeAdWrapper.nativeAd.registerViewForInteraction(facebookAdRecommendView);
                adContainer.addView(facebookAdRecommendView);
                if(!onlyAd && !chargingAd){
                    moreBoostView.setVisibility(View.GONE);
                }
                if(!onlyAd && !chargingAd){
                    EventLogger.logEvent(getApplicationContext(), "ad_boost_show_para", "du");
                }
                if(onlyAd){
                    MobiOfferService.reportShow(getApplicationContext(), "", "pro_popup", "","du");
                } else if(chargingAd){
                    MobiOfferService.reportShow(getApplicationContext(), "", "charging_popup", "","du");
                } else{
                    MobiOfferService.reportShow(getApplicationContext(), "", "boost", "","du");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The manager is chosen with the charging mode tested before the ad-only mode, and both a
     * campaign and a native handler are needed to show anything.
     */
    private boolean showMobvistaAd(){
        Context context = getApplicationContext();
        Campaign campaign = null;
        MvNativeHandler nativeHandler = null;
        if(chargingAd){
            MobvistaChargingAdManager manager = MobvistaChargingAdManager.getInstance(context);
            campaign = manager.nextCampaign(context);
            nativeHandler = manager.getNativeHandler();
        } else if(onlyAd){
            AdStatusManager manager = AdStatusManager.getInstance(context);
            campaign = manager.nextCampaign(context);
            nativeHandler = manager.getNativeHandler();
        } else{
            MobvistaAdManager manager = MobvistaAdManager.getInstance(context);
            campaign = manager.nextCampaign(context);
            nativeHandler = manager.getNativeHandler();
        }
        // nextCampaign is called on every attempt, so a campaign may be taken from the manager
        // even when the handler is null and nothing is shown.
        if (campaign != null && nativeHandler != null) {
            com.nl.ad.FacebookAdRecommendView facebookAdRecommendView = (com.nl.ad.FacebookAdRecommendView) LayoutInflater.from(context).inflate(R.layout.facebook_ad_recommend, adContainer, false);
            facebookAdRecommendView.bindCampaign(campaign);
            facebookAdRecommendView.setLayoutParams(new PagedView.LayoutParams(-1, -1));
            facebookAdRecommendView.setContainerMargins(10, 10);
            adContainer.addView(facebookAdRecommendView);
            // Registration happens after the view is in the container, tying clicks on it to the
            // campaign.
            nativeHandler.registerView(facebookAdRecommendView, campaign);
            if(!onlyAd && !chargingAd){
                moreBoostView.setVisibility(View.GONE);
            }
            if(!onlyAd && !chargingAd){
                EventLogger.logEvent(getApplicationContext(), "ad_boost_show_para", "mobvista");
            }
            if(onlyAd){
                MobiOfferService.reportShow(getApplicationContext(), "", "pro_popup", "","mobvista");
            } else if(chargingAd){
                MobiOfferService.reportShow(getApplicationContext(), "", "charging_popup", "","mobvista");
            } else{
                MobiOfferService.reportShow(getApplicationContext(), "", "boost", "","mobvista");
            }
            return true;
        }
        return false;
    }

    /**
     * Takes one native ad from AdLoader and shows it, sending the click and impression calls
     * itself. Unlike the other sources, it reports nothing to MobiOfferService.
     */
    private boolean showStartAppAd(){
        startAppAdHelper = AdLoader.getInstance(this);
        final NativeAdDetails nativeAdDetails = startAppAdHelper.takeNativeAd(this);
        if (nativeAdDetails != null) {
            com.nl.ad.FacebookAdRecommendView facebookAdRecommendView = (com.nl.ad.FacebookAdRecommendView) LayoutInflater.from(this).inflate(R.layout.facebook_ad_recommend, adContainer, false);
            facebookAdRecommendView.bindNativeAdDetails(nativeAdDetails);
            // The click listener is set on the whole view, and each click sends the click for this
            // ad.
            facebookAdRecommendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeAdDetails.sendClick(ClearAdDialogActivity.this);
                }
            });
            facebookAdRecommendView.setLayoutParams(new PagedView.LayoutParams(-1, -1));
            facebookAdRecommendView.setContainerMargins(10, 10);
            adContainer.addView(facebookAdRecommendView);
            // The impression is sent only after the view has been added to the container.
            nativeAdDetails.sendImpression(this);
            if(!onlyAd && !chargingAd){
                moreBoostView.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Measures free memory around killBackgroundApps on a pool thread, then starts this activity
     * on the main thread in the charging mode with the result in the intent.
     */
    static final class CleanupTask extends AsyncTask <Void, Void, Void>{

        /**
         * Filled in doInBackground and read in onPostExecute, so the task must run in that order
         * and each instance runs only once.
         */
        private Intent resultIntent;

        public CleanupTask(){
            resultIntent = new Intent();
        }

        /**
         * Uses the application context from LauncherApplication because the task holds no
         * activity.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Context context = LauncherApplication.getContext();
            long before = CleanupWidgetHelper.getAvailableMemory(context);
            long total = CleanupWidgetHelper.getTotalMemory();
            CleanupWidgetHelper.killBackgroundApps(context);
            long after = CleanupWidgetHelper.getAvailableMemory(context);
            long vol = after - before;
            // The share of memory still in use, as degrees of a circle: total 4,000 and after
            // 1,000 give 0.75 × 360 = 270.
            resultIntent.putExtra("sweepAngle",((float)(total - after)/(float)total) * 360);
            // Shifting right by 20 divides by 1,048,576 and drops the remainder, e.g. 300,000,000
            // gives 286. The absolute value keeps the figure non-negative even when free memory
            // fell.
            int temp = (int)(Math.abs(vol) >> 20);
            String message;
            // Only a rise in free memory counts as released; zero or a drop gives the
            // nothing-to-release text.
            if(vol > 0) {
                message = context.getString(R.string.cleaner_widget_toast_have_release, temp);
            } else {
                message = context.getResources().getString(R.string.cleaner_widget_toast_have_nothing_to_release);
            }
            resultIntent.putExtra("message", message);
            // "extra_charging_ad" opens the charging layout, where onCreate does not read the
            // "message" extra put above.
            resultIntent.setClass(context, ClearAdDialogActivity.class);
            resultIntent.putExtra("extra_charging_ad", true);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An exception from startActivity is caught and ignored, so in that case no popup
            // appears and nothing is reported.
            try{
                LauncherApplication.getContext().startActivity(resultIntent);
            } catch(Exception e){

            }
        }
    }
}
