/*
 * Tests for the clock widget. Picking kind 8090 in the edit panel opens ClockSettingActivity. pick
 * gives that screen window focus, fills its theme grid, taps a theme, and takes the focus away
 * again. The test then checks the saved theme key, the last broadcast sent, and the kind of view
 * inside the clock host. Tapping the clock opens the same screen again for a second pick.
 */
package com.nl.widget.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.AnalogClock;
import android.widget.GridView;
import android.widget.TextClock;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.nl.launcher.setting.data.SettingData;
import com.nl.widget.Home;
import com.welrovan.nl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingActivityTest {
    @Rule
    public final Home home = new Home();

    /** Shows the themes (three: two built in and "more"), taps one and leaves the screen. */
    private static void pick(ClockSettingActivity activity, int position) {
        // Window focus is given by hand, and the main looper is idled so the screen can run what
        // it posts.
        activity.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.kk_clock_grid_view);
        // populateItems makes the grid create its item views, which performItemClick needs; the
        // grid holds three themes.
        shadowOf(grid).populateItems();
        assertEquals(3, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(position);
        // Idles the main looper for 100 ms after the tap, so delayed work from the pick has run
        // before focus is taken away.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.onWindowFocusChanged(false);
        LauncherStart.idle();
    }

    @Test
    public void addedClockShowsThePickedThemeAndATapChangesIt() {
        // AsyncTask work runs inline on the calling thread, so anything loaded in the background
        // is finished before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Launcher launcher = home.start();

        home.addFromEditPanel(8090);
        // Theme position 1 saves the key "kk_clock_theme_key_default_second" and puts a TextClock
        // in the host.
        pick(OpenSettings.next(launcher, ClockSettingActivity.class).get(), 1);

        assertEquals("kk_clock_theme_key_default_second", SettingData.getWidgetClockThemeKey(launcher));
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast recorded must be the clock update action.
        assertEquals("action_clock_view_update", sent.get(sent.size() - 1).getAction());
        ClockWidgetHostView clock = home.widget(ClockWidgetHostView.class);
        assertTrue(clock.getChildAt(0) instanceof TextClock);

        clock.performClick();
        // Picking theme position 0 from the reopened screen swaps the host's first child for an
        // AnalogClock.
        pick(OpenSettings.next(launcher, ClockSettingActivity.class).get(), 0);
        assertTrue(clock.getChildAt(0) instanceof AnalogClock);
    }
}
