/*
 * Tests for creating the free-style widget. Picking kind 8091 in the edit panel opens the style
 * screen, and tapping a style starts the settings screen for a result. Robolectric does not start
 * that screen, so the test builds it from the recorded intent and presses OK. It then hands the
 * result back to the style screen, which creates the widget and stores the new id in its own
 * intent. The helpers share launcher, select and settingsRequest, so they must be called in order:
 * startSelect, then pickStyle, then confirm.
 */
package com.nl.widget.freestyle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nl.launcher.AppsSelectActivity;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.nl.launcher.PagedView;
import com.nl.widget.Home;
import com.nl.widget.freestyle.util.FreeStyleWidgetHelper;
import com.welrovan.nl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeStyleWidgetTest {
    @Rule
    public final Home home = new Home();
    private Launcher launcher;
    private FreeStyleSelectStyleActivity select;
    /**
     * Kept from pickStyle so that confirm can return the result for that same request.
     */
    private Intent settingsRequest;

    /** The free-style widget picked in the edit panel opens the style screen. */
    private void startSelect() {
        launcher = home.start();
        home.addFromEditPanel(8091);
        select = OpenSettings.next(launcher, FreeStyleSelectStyleActivity.class).get();
    }

    /** Picks a style on the first screen and returns the settings screen it opens. */
    private FreeStyleSettingActivity pickStyle(int styleId) {
        select.findViewById(styleId).performClick();
        // The style screen's start-for-result request is read from its shadow, and its intent is
        // used to build the settings screen.
        settingsRequest = shadowOf(select).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FreeStyleSettingActivity.class, settingsRequest).setup().get();
    }

    /** Confirms the settings, whose result makes the style screen create the widget. */
    private int confirm(FreeStyleSettingActivity settings) {
        settings.findViewById(R.id.ok).performClick();
        // Only the result code is delivered, with null data; after the launcher idles, the new
        // widget id is read from the style screen's intent.
        shadowOf(select).receiveResult(settingsRequest, shadowOf(settings).getResultCode(), null);
        LauncherStart.idle();
        // Returns -1 if no widget id was stored.
        return select.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    @Test
    public void ringWidgetKeepsItsAppCountInBoundsAndAFilledSlotLaunchesItsApp() {
        ComponentName app = new ComponentName("com.example.mail", "com.example.mail.Main");
        // A launchable activity labelled "Mail" is registered before the launcher starts, so the
        // app picker can list it.
        shadowOf(home.context.getPackageManager()).addActivityIfNotPresent(app).nonLocalizedLabel = "Mail";
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.context.getPackageManager()).addIntentFilterForActivity(app, main);
        startSelect();
        FreeStyleSettingActivity settings = pickStyle(R.id.ring_style);
        // The ring style allows from 4 to 12 apps. Moving the bar to its maximum saves 12 apps
        // with switch pattern 101.
        assertEquals("4", ((TextView) settings.findViewById(R.id.count_min)).getText().toString());
        assertEquals("12", ((TextView) settings.findViewById(R.id.count_max)).getText().toString());
        SeekBar count = (SeekBar) settings.findViewById(R.id.application_count);
        count.setProgress(count.getMax());
        int widgetId = confirm(settings);
        assertEquals(12, FreeStyleWidgetHelper.getAppsCount(settings, widgetId));
        assertEquals(101, FreeStyleWidgetHelper.getSwitchPattern(settings, widgetId));
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Creating the widget sends the create broadcast last.
        assertEquals("com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE", sent.get(sent.size() - 1).getAction());
        // The slots of the shape (the widget's own view id is its item's).
        View shape = home.widget(FreeStyleWidgetView.class).findViewById(R.id.shape);

        // An empty slot opens the app picker for it; the app chosen there fills it.
        shadowOf(launcher).clearNextStartedActivities();
        // Slot view 2 is still empty, so the tap opens the app picker, which receives position 2
        // as "intent_widget_onclick_position".
        shape.findViewById(2).performClick();
        AppsSelectActivity picker = OpenSettings.next(launcher, AppsSelectActivity.class).get();
        assertEquals(2, picker.getIntent().getIntExtra("intent_widget_onclick_position", -1));
        // Idling lets the picker fill its pages before page 0 is searched.
        LauncherStart.idle();
        ViewGroup page = (ViewGroup) ((PagedView) picker.findViewById(R.id.apps_content)).getPageAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            View item = page.getChildAt(i);
            // Every item on the first page whose title is "Mail" is tapped.
            if ("Mail".equals(String.valueOf(((com.nl.launcher.AppInfo) item.getTag()).title))) {
                item.performClick();
            }
        }
        // Pressing OK and idling write the chosen app into slot 2.
        picker.findViewById(R.id.button_ok).performClick();
        LauncherStart.idle();

        // Once filled, slot 2 starts the Mail activity instead of the picker.
        shape.findViewById(2).performClick();
        assertEquals(app, shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void heartStyleStartsWithItsFullShape() {
        startSelect();
        FreeStyleSettingActivity settings = pickStyle(R.id.heart_style);
        // The heart style allows from 12 to 14 apps; with the bar left untouched it saves 14 apps
        // with switch pattern 102.
        assertEquals("12", ((TextView) settings.findViewById(R.id.count_min)).getText().toString());
        assertEquals("14", ((TextView) settings.findViewById(R.id.count_max)).getText().toString());
        int widgetId = confirm(settings);
        assertEquals(14, FreeStyleWidgetHelper.getAppsCount(settings, widgetId));
        assertEquals(102, FreeStyleWidgetHelper.getSwitchPattern(settings, widgetId));
        // widget() throws when no view of the type is on page 1, so this call checks that the
        // widget was placed.
        home.widget(FreeStyleWidgetView.class);
    }
}
