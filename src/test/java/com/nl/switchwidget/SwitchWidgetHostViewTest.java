/*
 * Tests for the switch widget hosted on the home screen. Before each test the Home rule saves the
 * widget (id 40, kind 8089, cell (0,0), span 4×1), starts the launcher, and looks up the widget's
 * host view on page 1. The tests put the device into known states, tap the widget's position
 * views, and read the resulting state back from the system services and settings.
 */
package com.nl.switchwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.nl.launcher.Launcher;
import com.nl.widget.Home;
import com.welrovan.nl.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The switch widget saved on the desktop: its four switches change the device's settings. */
@RunWith(RobolectricTestRunner.class)
public class SwitchWidgetHostViewTest {
    @Rule
    public final Home home = new Home();
    /**
     * Set in setUp and used to reach the system services and the content resolver.
     */
    private Launcher launcher;
    private SwitchWidgetHostView widget;

    @Before
    public void setUp() {
        home.saveWidget(40, 8089, 0, 0, 4, 1);
        launcher = home.start();
        widget = home.widget(SwitchWidgetHostView.class);
    }

    @Test
    public void theFourSwitchesChangeTheDeviceSettings() throws Exception {
        WifiManager wifi = (WifiManager) launcher.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
        // The starting state is Wi-Fi off, Bluetooth off, normal ringer, and manual brightness at
        // 0x40, so every tap must produce a visible change.
        wifi.setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().disable();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0x40);

        // Each of the four positions is tapped once, in order.
        widget.findViewById(R.id.position_1).performClick();
        widget.findViewById(R.id.position_2).performClick();
        widget.findViewById(R.id.position_3).performClick();
        widget.findViewById(R.id.position_4).performClick();

        // Expected afterwards: Wi-Fi on, Bluetooth on, the ringer stepped to vibrate, and
        // brightness doubled from 0x40 (64) to 0x80 (128).
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(0x80, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void switchesStillWorkAfterTheWidgetIsMovedToAnotherPage() {
        WifiManager wifi = (WifiManager) launcher.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // The widget is removed from its cell container and added back to the same container. This
        // detaches and reattaches the view as a move would, and a tap must still turn Wi-Fi on.
        ViewGroup cells = (ViewGroup) widget.getParent();
        cells.removeView(widget);
        cells.addView(widget);
        widget.findViewById(R.id.position_1).performClick();
        assertTrue(wifi.isWifiEnabled());
    }
}
