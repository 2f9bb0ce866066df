/*
 * Builds a launcher home-screen search bar widget whose look is fixed at construction from stored
 * settings. The background style, color and logo index choose one of three content layouts and
 * which logo, microphone and box images they show. Taps open the launcher's search, the all-apps
 * view, a calendar view or voice search. Long clicks on child views are not consumed, so the whole
 * widget can still be dragged. For the two date styles, updateDateText fills the day and year
 * lines, and a receiver registered while the view is attached posts a refresh whenever the date,
 * time or time zone changes.
 */
package com.nl.widget.search;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nl.ripple.layout.RippleView;
import com.welrovan.nl.R;
import com.nl.analytics.EventLogger;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherKKWidgetHostView;
import com.nl.launcher.Utilities;
import com.nl.launcher.setting.SearchDrawable;
import com.nl.launcher.setting.data.SettingData;

import java.util.Calendar;

public final class IntentExtras extends LauncherKKWidgetHostView {

    public static String EXTRA_IS_DROP_WIDGET = "is_drop_widget";

    ImageView logoView;

    ImageView voiceView;

    ImageView boxView;

    private RippleView buttonContainer;

    private View voiceButtonContainer;
    /**
     * Handler bound to the looper of the thread that constructs the view; date refreshes are
     * posted to it, so updateDateText runs on that thread.
     */
    private Handler handler;
    private DateRefresher dateRefresher;

    /**
     * Background style from settings: 3 and 4 show the date box, 5 shows the separate logo,
     * microphone and box images, and any other value shows the default bar.
     */
    private int searchBarBg;

    private int searchBarColor;

    /**
     * Shared index into logoResIds and micResIds, which are parallel arrays.
     */
    private int logoIndex;

    private int[] logoResIds;

    private int[] micResIds;

    public TextView dayView;

    public TextView yearView;

    /**
     * Constructor context, kept for the click handlers and intent launches that run after
     * construction; each handler checks that it is a Launcher before calling into it.
     */
    private Context hostContext;

    public IntentExtras(final Context context) {
        super(context);
        hostContext = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.search_bar_layout_widget, this);

        // this will prevent the widget's long-click listener to be cancelled
        // after mouse down on the child view, so that the dragging on the
        // widget could be
        // triggered by long-clicking on the child view.
        final RippleView dateContainer = (RippleView) findViewById(R.id.search_widget_date);
        dateContainer.setOnLongClickListener(emptyLongClickListener);

        // open the calendar app
        dateContainer
                .setOnRippleCompleteListener(new RippleView.RippleListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Any failure, including no app handling this view intent, is only
                        // printed, so the tap then does nothing visible.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(
                                    Uri.parse("content://com.android.calendar/"),
                                    "time/epoch");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        final RippleView shortContainer = (RippleView) findViewById(R.id.search_widget_short);
        shortContainer.setOnLongClickListener(emptyLongClickListener);

        // open the launcher search
        shortContainer
                .setOnRippleCompleteListener(new RippleView.RippleListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        rippleView
                                .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // Outside a Launcher the tap gives only haptic feedback.
                        if (context instanceof Launcher) {
                            ((Launcher) context).setRecentAppsToSearchPage();
                            ((Launcher) context).startSearch(null, false, null,
                                    true);
                            EventLogger.logEvent(context,
                                    "new_click_search_bar");
                        }
                    }
                });

        buttonContainer = (RippleView) findViewById(R.id.search_widget_button_container);
        buttonContainer.setOnLongClickListener(emptyLongClickListener);

        // open the launcher search
        buttonContainer
                .setOnRippleCompleteListener(new RippleView.RippleListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {

                        rippleView
                                .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // Same action as the short container, so either area opens the launcher
                        // search.
                        if (context instanceof Launcher) {
                            ((Launcher) context).setRecentAppsToSearchPage();
                            ((Launcher) context).startSearch(null, false, null,
                                    true);
                            EventLogger.logEvent(context,
                                    "new_click_search_bar");
                        }
                    }
                });

        voiceButtonContainer = findViewById(R.id.voice_widget_button_container);
        voiceButtonContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                startVoiceSearch();
            }
        });

        dateRefresher = new DateRefresher();
        handler = new Handler();

        View searchWidgetNoBg = findViewById(R.id.search_widget);
        View searchWidgetRoundBoxContent = findViewById(R.id.search_widget_g_content);
        View noBgContent = findViewById(R.id.search_widget_no_bg_content);
        View contentView = findViewById(R.id.search_widget_g);

        dayView = (TextView) findViewById(R.id.day);
        yearView = (TextView) findViewById(R.id.year);

        ImageView buttonView = (ImageView) buttonContainer
                .findViewById(R.id.search_widget_button);
        ImageView microphoneView = (ImageView) voiceButtonContainer
                .findViewById(R.id.voice_widget_button);

        logoView = (ImageView) findViewById(R.id.search_no_bg_logo);
        voiceView = (ImageView) findViewById(R.id.search_no_bg_voice);
        boxView = (ImageView) findViewById(R.id.search_no_bg_box);

        // The settings are read once here, and these fields are not reassigned later in this
        // class; onAttachedToWindow reads the style again on its own.
        searchBarBg = SettingData.getSearchBarBg(getContext());

        // The fixed night color replaces the stored color only when both the night-mode search bar
        // option and night mode itself are enabled.
        if (SettingData.getNightModeSearchBar(getContext())
                && SettingData.getNightModeEnable(getContext())) {
            searchBarColor = ContextCompat.getColor(getContext(),
                    R.color.setting_item_color);
        } else {
            searchBarColor = SettingData.getSearchBarColor(getContext());
        }
        logoIndex = SettingData.getSearchBarLogo(getContext());

        // Entry i of each array holds the logo or microphone image for logo index i; entries that
        // are not resource references become 0.
        logoResIds = resolveResourceIds(R.array.pref_search_logo);
        micResIds = resolveResourceIds(R.array.pref_mic_logo);

        // All three layouts start hidden, and the branch taken below shows only its own container.
        searchWidgetRoundBoxContent.setVisibility(View.GONE);
        noBgContent.setVisibility(View.GONE);
        searchWidgetNoBg.setVisibility(View.GONE);
        // Built once from style, color and logo index, and used as the background in the
        // date-style branch and the default branch.
        SearchDrawable d = new SearchDrawable(getContext(), searchBarBg,
                searchBarColor, logoIndex);
        if (searchBarBg == 3 || searchBarBg == 4) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // The cast requires contentView's parent to give it RelativeLayout params; other
            // params would throw ClassCastException here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
            // Logo indices 2 through 5 narrow the date box to 100 dp, converted to pixels for this
            // display.
            if (logoIndex >= 2 && logoIndex <= 5) {
                params.width = Utilities.pxFromDp(100, getResources()
                        .getDisplayMetrics());
            }

            // Fills the date text once now; onAttachedToWindow and the date receiver refresh it
            // later.
            updateDateText();

            contentView.setBackgroundDrawable(d);
            searchWidgetRoundBoxContent.setVisibility(View.VISIBLE);
        } else if (searchBarBg == 5) {
            // Both arrays are checked, so a stored index beyond either leaves the images unset
            // while the container below is still shown.
            if (logoIndex < logoResIds.length && logoIndex < micResIds.length) {
                Drawable logo = ContextCompat.getDrawable(hostContext,
                        logoResIds[logoIndex]);
                Drawable mic = ContextCompat.getDrawable(hostContext,
                        micResIds[logoIndex]);
                Drawable box = null;
                // Indices 0, 2 and 4 use the colored box and leave logo and mic untinted; every
                // other index uses the plain box and tints all three with searchBarColor.
                if (logoIndex == 0 || logoIndex == 2 || logoIndex == 4) {
                    box = ContextCompat.getDrawable(hostContext,
                            R.drawable.search_no_bg_color_box);
                    logoView.setBackgroundDrawable(logo);
                    voiceView.setBackgroundDrawable(mic);
                    boxView.setBackgroundDrawable(box);
                } else {
                    box = ContextCompat.getDrawable(hostContext,
                            R.drawable.search_no_bg_box);
                    logo = tintDrawable(logo, searchBarColor);
                    mic = tintDrawable(mic, searchBarColor);
                    box = tintDrawable(box, searchBarColor);
                    logoView.setBackgroundDrawable(logo);
                    voiceView.setBackgroundDrawable(mic);
                    boxView.setBackgroundDrawable(box);
                }
            }

            noBgContent.setVisibility(View.VISIBLE);
        } else {
            if (searchWidgetNoBg != null) {

                searchWidgetNoBg.setVisibility(View.VISIBLE);
                searchWidgetNoBg.setBackgroundDrawable(d);
            }
            if (buttonView != null) {
                // Index 6 uses the small logo instead of logoResIds, but the microphone below
                // still reads micResIds at the same index, so logoIndex must lie within that
                // array.
                if (logoIndex == 6) {
                    buttonView.setImageResource(R.drawable.search_logo_small);
                } else {
                    buttonView.setImageResource(logoResIds[logoIndex]);
                }
            }
            if (microphoneView != null) {
                microphoneView.setImageResource(micResIds[logoIndex]);
            }
        }
        // The box image opens the all-apps view when the host is a Launcher.
        if (boxView != null) {
            boxView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (hostContext instanceof Launcher) {
                        ((Launcher) hostContext).showAllApps(true, true);
                    }
                }
            });
        }
        if (logoView != null) {
            // Same search action as the two search containers.
            logoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (hostContext instanceof Launcher) {
                        ((Launcher) hostContext).setRecentAppsToSearchPage();
                        ((Launcher) hostContext).startSearch(null, false, null,
                                true);
                        EventLogger.logEvent(hostContext,
                                "new_click_search_bar");
                    }
                }
            });
        }
        if (voiceView != null) {
            voiceView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the voice button container, this path gives no haptic feedback.
                    startVoiceSearch();
                }
            });
        }

    }

    /**
     * Reads the resource ids of the given array resource.
     */
    private int[] resolveResourceIds(int id) {
        // Copies each entry's resource id into a plain int array so later lookups need no
        // TypedArray; getResourceId returns 0 for an entry that is not a reference.
        TypedArray array = getResources().obtainTypedArray(id);
        int[] newIds = new int[array.length()];
        for (int i = 0; i < newIds.length; i++) {
            int resId = array.getResourceId(i, 0);
            newIds[i] = resId;
        }
        return newIds;
    }

    /**
     * Wraps the drawable and tints it with the given color.
     */
    private static Drawable tintDrawable(Drawable drawable, int color) {
        // The wrapper returned by DrawableCompat.wrap is what accepts the tint on older platforms,
        // so callers must use the returned drawable, not the argument.
        final Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * Style 3 formats month name with day and weekday with year; style 4 formats short weekday
     * with day and year with short month; any other style sets both texts to null, clearing them.
     */
    private void updateDateText() {
        String dayText = null;
        String yearText = null;
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March gives 2, month becomes 3 and months[month - 1]
        // reads months[2]; each months array therefore needs twelve entries.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weeks[weekDay - 1] maps Sunday
        // to index 0 and each weeks array needs seven entries.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (searchBarBg == 3) {
            String[] weeks = getResources().getStringArray(R.array.weeks);
            String[] months = getResources().getStringArray(R.array.months);

            String dayFormat = getResources().getString(R.string.month_and_day);
            dayText = String.format(dayFormat, months[month - 1], day);

            String yearFormat = getResources()
                    .getString(R.string.week_and_year);
            yearText = String.format(yearFormat, weeks[weekDay - 1], year);

        } else if (searchBarBg == 4) {
            String[] weeks = getResources()
                    .getStringArray(R.array.first_weeks);
            String[] months = getResources().getStringArray(
                    R.array.short_months);

            String dayFormat = getResources().getString(R.string.week_and_day);
            dayText = String.format(dayFormat, weeks[weekDay - 1], day);

            String yearFormat = getResources().getString(
                    R.string.year_and_month);
            yearText = String.format(yearFormat, year, months[month - 1]);
        }
        dayView.setText(dayText);
        yearView.setText(yearText);
    }

    /**
     * Starts the intent as a new task and returns true only if startActivity returns normally; a
     * SecurityException shows a toast and is logged, while ActivityNotFoundException is not caught
     * here and passes to the caller.
     */
    private boolean launchIntent(Intent intent, Object tag) {
        boolean success = false;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            hostContext.startActivity(intent);
            success = true;
        } catch (SecurityException e) {
            Toast.makeText(hostContext, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
            Log.e("SearchWidgetView",
                    "Launcher does not have the permission to launch "
                            + intent
                            + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                            + "or use the exported attribute for this activity. "
                            + "tag=" + tag + " intent=" + intent, e);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns false and shows a toast both when launchIntent reports failure and when it throws
     * ActivityNotFoundException.
     */
    private boolean launchIntentOrToast(Intent intent, Object tag) {
        boolean launched;
        try {
            launched = launchIntent(intent, tag);
        } catch (ActivityNotFoundException e) {
            launched = false;
        }
        if (!launched) {
            // also provide a toast to notify that the launch failed.
            Toast.makeText(hostContext, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
        }
        return launched;
    }

    /**
     * The first attempt is limited to the global search activity's package when one exists; if
     * nothing there handles the intent, the catch retries with no package and toasts if that also
     * fails.
     */
    public void startVoiceSearch() {
        try {
            // Send the voice search to the global search activity's package, if there is one.
            SearchManager searchManager = (SearchManager) hostContext
                    .getSystemService(Context.SEARCH_SERVICE);
            ComponentName globalSearchActivity = searchManager
                    .getGlobalSearchActivity();
            Intent intent = new Intent("android.speech.action.WEB_SEARCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (globalSearchActivity != null) {
                intent.setPackage(globalSearchActivity.getPackageName());
            }
            // The result is ignored; an ActivityNotFoundException from inside launchIntent lands
            // in the catch below.
            launchIntent(intent, "onClickVoiceButton");
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent("android.speech.action.WEB_SEARCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntentOrToast(intent, "onClickVoiceButton");
        }
    }

    /**
     * A long-click listener which returns false, so that a long click on a
     * child view is not consumed and can still start dragging the
     * {@link IntentExtras}.
     */
    View.OnLongClickListener emptyLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    /**
     * Records whether dateChangeReceiver is currently registered, pairing each registration with
     * exactly one unregistration.
     */
    private boolean registered;

    /**
     * Delivered on the view's handler passed at registration, it then posts the refresh to
     * handler, so updateDateText runs on handler's thread.
     */
    private final BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(dateRefresher);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        // The style is read from settings again rather than from searchBarBg, so the receiver
        // follows the stored value at attach time.
        if (SettingData.getSearchBarBg(getContext()) == 3
                || SettingData.getSearchBarBg(getContext()) == 4) {
            if (handler != null && dateRefresher != null) {
                // Refreshes immediately because the date may have changed while detached, when no
                // broadcast was received.
                handler.post(dateRefresher);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            // The guard keeps a second attach without a detach from registering the receiver
            // twice.
            if (!registered) {
                getContext().registerReceiver(dateChangeReceiver, filter, null,
                        getHandler());
                registered = true;
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Only a registered receiver is unregistered, since unregistering an unknown receiver
        // throws IllegalArgumentException.
        if (registered) {
            getContext().unregisterReceiver(dateChangeReceiver);
            registered = false;
        }
        if (handler != null && dateRefresher != null) {
            // Drops any refresh still queued so none runs after detaching.
            handler.removeCallbacks(dateRefresher);
        }
        super.onDetachedFromWindow();
    }

    /**
     * One shared instance, so the same Runnable that is posted can later be removed from handler.
     */
    final class DateRefresher implements Runnable {

        @Override
        public void run() {
            updateDateText();
        }
    }
}
