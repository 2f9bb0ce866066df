/*
 * Edits the fourth power mode through ModeEditActivity with its name cleared and then applies it.
 * The test checks that the editor closes, the mode's wifi setting takes effect, and the mode is
 * stored as selected. It also checks that the row shows the empty name after the battery screen
 * resumes.
 */
package com.calvetec;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvetec.activities.ModeEditActivity;
import com.calvetec.battery.BatteryActivity;
import com.calvetec.battery.R;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModeEditTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void theCustomModeIsEditedWithAnEmptyNameKeptAndApplied() {
        Context context = TestDevice.context();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wifi starts off, so finding it on afterwards shows the mode applied it.
        wifi.setWifiEnabled(false);
        // Started from the intent of a sidebar battery card tap; the controller is kept for the
        // pause and resume below.
        ActivityController<BatteryActivity> battery = OpenSettings.start(BatteryActivity.class, TestDevice.tapSidebarCard(TestDevice.BATTERY_CARD));
        TestDevice.tap(((RecyclerView) battery.get().findViewById(R.id.T)).getChildAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView modes = (RecyclerView) battery.get().findViewById(R.id.ar);
        // The ac control in the fourth mode row starts the editor, and its intent is read next.
        modes.getChildAt(3).findViewById(R.id.ac).performClick();
        Intent edit = shadowOf(battery.get()).getNextStartedActivity();

        ModeEditActivity editor = OpenSettings.start(ModeEditActivity.class, edit).get();
        ((EditText) editor.findViewById(R.id.Q)).setText("");
        editor.findViewById(R.id.aC).performClick();
        editor.findViewById(R.id.p).performClick();
        // Idling runs what the two clicks queued before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        assertTrue(wifi.isWifiEnabled());
        // With a default of 0, a missing preference fails instead of passing; mode 0 is the
        // private preferences mode.
        assertEquals(-1004, context.getSharedPreferences("battery_pref", 0).getInt("selected_mode_id", 0));
        // The activity goes through pause and back to resume before the same modes view is read
        // again.
        battery.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) modes.getChildAt(3).findViewById(R.id.ao)).getText().toString());
    }
}
