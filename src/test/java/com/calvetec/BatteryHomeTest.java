/*
 * Checks that the battery home screen fills its level, temperature and time-left views from the
 * current battery broadcast.
 */
package com.calvetec;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.calvetec.battery.BatteryActivity;
import com.calvetec.battery.R;
import com.nl.launcher.LauncherStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryHomeTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void homeShowsLevelTemperatureAndTimeLeftFromTheBatteryBroadcast() {
        // Sent sticky before the activity opens, so a receiver registered for it receives this
        // intent at once; temperature comes in tenths of a degree, so 312 shows as 31 whole
        // degrees.
        TestDevice.context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        BatteryActivity activity = TestDevice.openBatteryHome();
        // Runs the main-looper tasks queued during start-up, so the views are filled before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("50%", ((TextView) activity.findViewById(R.id.O)).getText().toString());
        assertEquals("31\u2103", ((TextView) activity.findViewById(R.id.aD)).getText().toString());
        // 50 % at 15 minutes a percent: 750 minutes
        assertEquals("12", ((TextView) activity.findViewById(R.id.Z)).getText().toString());
        // 750 minutes is 12 hours and 30 minutes, hence 12 in one view and 30 in the other.
        assertEquals("30", ((TextView) activity.findViewById(R.id.aj)).getText().toString());
    }
}
