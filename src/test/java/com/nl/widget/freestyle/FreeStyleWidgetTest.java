package com.nl.widget.freestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nl.widget.freestyle.util.FreeStyleAppInfo;
import com.nl.widget.freestyle.util.FreeStyleAppInfoStore;
import com.nl.widget.freestyle.util.FreeStyleWidgetHelper;
import com.welrovan.nl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeStyleWidgetTest {
    private static final int WIDGET_ID = 21;
    private Intent settingsRequest;

    /** Picks a style on the first screen and returns the settings screen it opens. */
    private FreeStyleSettingActivity pickStyle(FreeStyleSelectStyleActivity select, int styleId) {
        select.findViewById(styleId).performClick();
        settingsRequest = shadowOf(select).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FreeStyleSettingActivity.class, settingsRequest).setup().get();
    }

    private FreeStyleSelectStyleActivity startSelect() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        FreeStyleSelectStyleActivity.launch(launcher, WIDGET_ID, true);
        return Robolectric.buildActivity(FreeStyleSelectStyleActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void ringStyleKeepsItsAppCountInBoundsAndCreatesTheDroppedWidget() {
        FreeStyleSelectStyleActivity select = startSelect();
        FreeStyleSettingActivity settings = pickStyle(select, R.id.ring_style);
        assertEquals("4", ((TextView) settings.findViewById(R.id.count_min)).getText().toString());
        assertEquals("12", ((TextView) settings.findViewById(R.id.count_max)).getText().toString());
        SeekBar count = (SeekBar) settings.findViewById(R.id.application_count);
        count.setProgress(count.getMax());
        settings.findViewById(R.id.ok).performClick();
        assertEquals(12, FreeStyleWidgetHelper.getAppsCount(settings, WIDGET_ID));
        assertEquals(101, FreeStyleWidgetHelper.getSwitchPattern(settings, WIDGET_ID));

        shadowOf(select).receiveResult(settingsRequest, shadowOf(settings).getResultCode(), null);
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent create = sent.get(sent.size() - 1);
        assertEquals("com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE", create.getAction());
        assertTrue(create.getBooleanExtra(FreeStyleWidgetHelper.EXTRA_IS_DROP_WIDGET, false));
    }

    @Test
    public void heartStyleStartsWithItsFullShape() {
        FreeStyleSettingActivity settings = pickStyle(startSelect(), R.id.heart_style);
        assertEquals("12", ((TextView) settings.findViewById(R.id.count_min)).getText().toString());
        assertEquals("14", ((TextView) settings.findViewById(R.id.count_max)).getText().toString());
        settings.findViewById(R.id.ok).performClick();
        assertEquals(14, FreeStyleWidgetHelper.getAppsCount(settings, WIDGET_ID));
        assertEquals(102, FreeStyleWidgetHelper.getSwitchPattern(settings, WIDGET_ID));
    }

    @Test
    public void aFilledSlotLaunchesItsApp() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName app = new ComponentName(launcher.getPackageName(), Activity.class.getName());
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(app, main);
        FreeStyleWidgetHelper.setSwitchPattern(launcher, WIDGET_ID, 101);
        FreeStyleWidgetHelper.setAppsCount(launcher, WIDGET_ID, 4);
        FreeStyleWidgetView widget = new FreeStyleWidgetView(launcher, WIDGET_ID);
        launcher.setContentView(widget);

        widget.findViewById(2).performClick();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.nl.launcher.AppsSelectActivity", picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("intent_widget_onclick_position", -1));
        // The app picker stores the chosen app for the slot and tells the widget.
        ArrayList<FreeStyleAppInfo> chosen = new ArrayList<FreeStyleAppInfo>();
        chosen.add(new FreeStyleAppInfo(2, app));
        FreeStyleAppInfoStore.saveAppInfos(launcher, WIDGET_ID, chosen, false);
        launcher.sendBroadcast(new Intent("com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE")
                .putExtra("intent_widget_id", WIDGET_ID));
        ShadowLooper.idleMainLooper();

        widget.findViewById(2).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(app, started.getComponent());
    }
}
