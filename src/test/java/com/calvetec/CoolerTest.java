/*
 * Exercises the cooler from the battery home screen. Its list shows the running launchable apps,
 * and pressing K stops all of them. Opened again right after cooling, it skips the list and shows
 * the result card.
 */
package com.calvetec;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calvetec.battery.BatteryActivity;
import com.calvetec.battery.R;
import com.nl.launcher.LauncherStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoppingActivityManager.class)
public class CoolerTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void coolerListsTheRunningAppsAndCoolStopsThem() throws Exception {
        TestDevice.runApps("com.test.video", "com.test.map");
        final BatteryActivity activity = TestDevice.openBatteryHome();
        // In this test, the first child of the home list opens the cooler.
        TestDevice.tap(((RecyclerView) activity.findViewById(R.id.T)).getChildAt(0));
        // No top on the test device: the cooler falls back to the running launchable apps.
        LauncherStart.waitFor(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.as);
            // Waits until both running apps are listed, not merely until the list view exists.
            return list != null && list.getAdapter().getItemCount() == 2;
        });

        activity.findViewById(R.id.K).performClick();

        // Exactly the two listed packages were stopped.
        assertEquals(new HashSet<>(Arrays.asList("com.test.video", "com.test.map")), StoppingActivityManager.stopped);
    }

    @Test
    public void withinAnHourOfCoolingTheCoolerGoesStraightToTheCooledCard() throws Exception {
        TestDevice.runApps("com.test.video");
        final BatteryActivity first = TestDevice.openBatteryHome();
        TestDevice.tap(((RecyclerView) first.findViewById(R.id.T)).getChildAt(0));
        // Only one app runs this time, so the list is ready at one item.
        LauncherStart.waitFor(() -> first.findViewById(R.id.as) != null
                && ((RecyclerView) first.findViewById(R.id.as)).getAdapter().getItemCount() == 1);
        first.findViewById(R.id.K).performClick();

        // The app runs again, so a list could be shown, yet the card is expected instead.
        TestDevice.runApps("com.test.video");
        final BatteryActivity again = TestDevice.openBatteryHome();
        TestDevice.tap(((RecyclerView) again.findViewById(R.id.T)).getChildAt(0));
        // No list wait here: the card fragment is expected directly.
        LauncherStart.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("card_fragment") != null);

        // The card text must be the string ah.
        assertEquals(again.getString(R.string.ah), ((TextView) again.findViewById(R.id.J)).getText().toString());
    }
}
