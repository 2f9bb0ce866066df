/*
 * Exercises the boost on the battery home screen, with StoppingActivityManager recording the
 * packages that get stopped. One press stops the running apps, shows a result card and stores the
 * minutes gained exactly once. A second boost in the same minute stops nothing and reports through
 * a toast instead.
 */
package com.calvetec;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calvetec.activities.CleanJunkActivity;
import com.calvetec.battery.BatteryActivity;
import com.calvetec.battery.R;
import com.calvetec.data.PreferenceHelper;
import com.nl.launcher.LauncherStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoppingActivityManager.class)
public class BoostTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void boostStopsTheRunningAppsAndTheResultCardCountsThem() throws Exception {
        TestDevice.runApps("com.test.mail", "com.test.game");
        PreferenceHelper.putInt(TestDevice.context(), "battery_level", 50);
        final BatteryActivity activity = TestDevice.openBatteryHome();

        activity.findViewById(R.id.B).performClick();
        // The assertions run only after a fragment tagged card_fragment is present.
        LauncherStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("card_fragment") != null);

        // Set equality: exactly these two packages were stopped, no more.
        assertEquals(new HashSet<>(Arrays.asList("com.test.mail", "com.test.game")), StoppingActivityManager.stopped);
        // 2 apps at 15 minutes a percent: 2 * 15 / 4 = 7 minutes gained
        String result = ((TextView) activity.findViewById(R.id.J)).getText().toString();
        // Integer arithmetic: 2 * 15 = 30 and 30 / 4 = 7 with the half dropped; the spaces around
        // 7 keep it from matching inside another number such as 17.
        assertTrue(result, result.contains(" 7 "));
        assertEquals(7, PreferenceHelper.getInt(activity, "add_clean_lifetime", 0));

        // A follow-up card and back: the result card is shown again, its minutes are not added twice.
        TestDevice.tap(((RecyclerView) activity.findViewById(R.id.s)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, PreferenceHelper.getInt(activity, "add_clean_lifetime", 0));

        TestDevice.tap(((RecyclerView) activity.findViewById(R.id.s)).getChildAt(1));
        // Only the started intent is checked; the junk cleaner activity itself is not run.
        assertEquals(CleanJunkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appsStartedAgainInTheSameMinuteAreNotBoostedTwice() throws Exception {
        // Both boosts must fall in one minute, as the rule compares to the minute.
        while (java.time.LocalTime.now().getSecond() > 45) Thread.sleep(500);
        TestDevice.runApps("com.test.mail", "com.test.game");
        final BatteryActivity first = TestDevice.openBatteryHome();
        first.findViewById(R.id.B).performClick();
        LauncherStart.waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("card_fragment") != null);

        TestDevice.runApps("com.test.mail", "com.test.game");
        final BatteryActivity again = TestDevice.openBatteryHome();
        again.findViewById(R.id.B).performClick();
        LauncherStart.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("card_fragment") != null);

        // The second press ends in the toast with string T instead of a result.
        assertEquals(again.getString(R.string.T), ShadowToast.getTextOfLatestToast());
        // No package is stopped on the second press.
        assertTrue(StoppingActivityManager.stopped.isEmpty());
    }
}
