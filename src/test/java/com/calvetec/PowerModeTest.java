/*
 * Applies the first preset power mode through its dialog, then checks every system setting it
 * changes, the stored mode id and the toast. Each toggle starts in the opposite state, so the
 * assertions show that the mode changed it.
 */
package com.calvetec;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;

import com.calvetec.battery.BatteryActivity;
import com.calvetec.battery.R;
import com.nl.launcher.LauncherStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PowerModeTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void applyingThePresetSuperSaverSetsBrightnessTimeoutAndToggles() throws Exception {
        Context context = TestDevice.context();
        ContentResolver resolver = context.getContentResolver();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wifi, Bluetooth, automatic sync and haptic feedback all start on, and the mode is
        // expected to turn each one off.
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        BatteryActivity activity = TestDevice.openBatteryHome();
        // Item 3 of the home list opens the modes list, which the next assertion expects to have
        // four entries.
        TestDevice.tap(((RecyclerView) activity.findViewById(R.id.T)).getChildAt(3));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView modes = (RecyclerView) activity.findViewById(R.id.ar);
        assertEquals(4, modes.getAdapter().getItemCount());
        // The tap opens a DialogFragment found under the empty tag, and its aG control is clicked.
        TestDevice.tap(modes.getChildAt(0));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.aG).performClick();
        // Idling runs the queued work before the settings are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(13, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        // SCREEN_OFF_TIMEOUT is in milliseconds, so 15000 is 15 seconds.
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        // The ringer is expected to stay normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED));
        // The same preference file and key that ModeEditTest reads.
        assertEquals(-1001, context.getSharedPreferences("battery_pref", 0).getInt("selected_mode_id", 0));
        assertEquals(activity.getString(R.string.O) + " " + activity.getString(R.string.I), ShadowToast.getTextOfLatestToast());
    }
}
