package com.nl.switchwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.welrovan.nl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchWidgetHostViewTest {
    private Activity activity;
    private FrameLayout desktop;
    private SwitchWidgetHostView widget;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        desktop = new FrameLayout(activity);
        activity.setContentView(desktop);
        widget = new SwitchWidgetHostView(activity, 8089);
        desktop.addView(widget);
    }

    @Test
    public void theFourSwitchesChangeTheDeviceSettings() throws Exception {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        wifi.setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().disable();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0x40);

        widget.findViewById(R.id.position_1).performClick();
        widget.findViewById(R.id.position_2).performClick();
        widget.findViewById(R.id.position_3).performClick();
        widget.findViewById(R.id.position_4).performClick();

        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(0x80, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void moreOpensTheSettingsOfThisWidget() {
        widget.findViewById(R.id.more).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingSwitchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(8089, started.getIntExtra("WidgetId", -1));
    }

    @Test
    public void switchesStillWorkAfterTheWidgetIsMovedToAnotherPage() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        desktop.removeView(widget);
        desktop.addView(widget);
        widget.findViewById(R.id.position_1).performClick();
        assertTrue(wifi.isWifiEnabled());
    }
}
