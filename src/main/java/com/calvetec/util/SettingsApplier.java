/*
 * Turns a ModeSettings into system changes. Brightness and timeout go to Settings.System, and the
 * flags drive ringer mode, Wi-Fi, Bluetooth, sync and haptic feedback. saveSettings copies the
 * same values into a preferences editor the caller supplies. Settings.System writes fail without
 * the permission that ModeChecks.isRestricted tests, so that check has to pass before apply runs.
 */
package com.calvetec.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.calvetec.model.ModeSettings;

/** Puts a power mode's settings on the device, and keeps them in the battery prefs. */
public final class SettingsApplier {
    public static void apply(Context context, ModeSettings settings) {
        ContentResolver resolver = context.getContentResolver();
        ModeSettings.ThrottleLevel throttle = settings.getThrottle();
        // AUTO only switches the brightness mode and leaves the stored brightness untouched. Any
        // other level switches to manual first and then writes the level's 0..255 value, for
        // example 128 for PERCENT_50.
        if (throttle == ModeSettings.ThrottleLevel.AUTO) {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, throttle.getValue());
        }
        // Every timeout fits in an int; the largest is 1,800,000 ms.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, (int) settings.getScreen().getValue());
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Option 1 chooses between vibrate and normal ringer, so a false flag also takes the phone
        // out of silent mode.
        audio.setRingerMode(settings.isOption1() ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) wifi.setWifiEnabled(settings.isOption2());
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth != null) {
            if (settings.isOption3()) bluetooth.enable();
            else bluetooth.disable();
        }
        // Sync is a device-wide switch, so it is set without a context.
        ContentResolver.setMasterSyncAutomatically(settings.isOption4());
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, settings.isOption5() ? 1 : 0);
    }

    public static void saveSettings(ModeSettings settings, SharedPreferences.Editor editor) {
        // Brightness is saved as the raw level value, so AUTO is stored as -1, and the timeout is
        // saved in milliseconds.
        editor.putInt("screen_brightness", settings.getThrottle().getValue())
                .putLong("screen_timeout", settings.getScreen().getValue())
                .putBoolean("is_vibrate", settings.isOption1())
                .putBoolean("is_wifi_on", settings.isOption2())
                .putBoolean("is_bluetooth_on", settings.isOption3())
                .putBoolean("is_sync_on", settings.isOption4())
                .putBoolean("is_haptic_feedback_on", settings.isOption5())
                .commit();
    }
}
