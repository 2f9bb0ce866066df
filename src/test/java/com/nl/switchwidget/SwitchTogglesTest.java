/*
 * Unit tests for single toggles, each one hosted in a SwitchViewImageView on a plain activity,
 * with no launcher involved. Each test puts the device into a known state, gives the toggle to the
 * view with setItem, and taps the view. It then reads the result back from the matching system
 * service.
 */
package com.nl.switchwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.nl.switchwidget.toggles.GpsSwitch;
import com.nl.switchwidget.toggles.SoundSwitch;
import com.nl.switchwidget.toggles.WifiToggle;
import com.welrovan.nl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchTogglesTest {
    private Activity activity;
    private SwitchViewImageView view;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the view has a live
        // context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh view per test keeps one test's toggle off another test's view.
        view = new SwitchViewImageView(activity);
    }

    @Test
    public void wifiToggleTurnsWifiOnAndOff() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the first tap must turn it on and the second must turn it off
        // again.
        wifi.setWifiEnabled(false);
        view.setItem(new WifiToggle(activity));
        view.performClick();
        assertTrue(wifi.isWifiEnabled());
        view.performClick();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void soundSwitchStepsNormalVibrateSilent() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Ringer mode steps on each tap: from normal to vibrate, then from vibrate to silent.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        view.setItem(new SoundSwitch(activity));
        view.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        view.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void gpsIconFollowsTheGpsProvider() {
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before setItem, so the icon chosen when the item is set must
        // be the "on" image.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        view.setItem(new GpsSwitch(activity));
        // The shadow records which resource the drawable came from, so the check compares resource
        // ids rather than images.
        assertEquals(R.drawable.switch_gps_on, shadowOf(view.getDrawable()).getCreatedFromResId());
        // The toggle is detached from the view once the check is done.
        view.clearItem();
    }
}
