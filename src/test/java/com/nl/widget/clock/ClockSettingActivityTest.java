package com.nl.widget.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.nl.launcher.setting.data.SettingData;
import com.welrovan.nl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingActivityTest {

    @Test
    public void pickingTheSecondThemeSavesItAndUpdatesTheClock() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ClockSettingActivity.launch(launcher, 101, true);
        ActivityController<ClockSettingActivity> controller = Robolectric.buildActivity(
                ClockSettingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        ClockSettingActivity activity = controller.get();
        activity.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();

        GridView grid = (GridView) activity.findViewById(R.id.kk_clock_grid_view);
        shadowOf(grid).populateItems();
        assertEquals(3, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onWindowFocusChanged(false);

        assertEquals("kk_clock_theme_key_default_second", SettingData.getWidgetClockThemeKey(activity));
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals("action_clock_view_update", update.getAction());
        assertTrue(update.getBooleanExtra("extra_is_drop_widget", false));
    }
}
