package com.nl.switchwidget.util;

import android.app.Activity;

import com.nl.switchwidget.SwitchBase;
import com.nl.switchwidget.toggles.AirplaneModeSwitch;
import com.nl.switchwidget.toggles.AutoSyncSwitch;
import com.nl.switchwidget.toggles.BluetoothSwitch;
import com.nl.switchwidget.toggles.BrightnessSwitch;
import com.nl.switchwidget.toggles.FlashlightSwitch;
import com.nl.switchwidget.toggles.GpsSwitch;
import com.nl.switchwidget.toggles.NetworkSwitch;
import com.nl.switchwidget.toggles.ScreenTimeoutSwitch;
import com.nl.switchwidget.toggles.SoundSwitch;
import com.nl.switchwidget.toggles.TiltlockToggle;
import com.nl.switchwidget.toggles.WifiToggle;

/**
 * Builds a switch from the key SwitchOrderStore keeps for it; an unknown key gives null.
 */
public final class SwitchFactory {
    public static final String WIFI = "wifi";
    public static final String BLUETOOTH = "bluetooth";
    public static final String SOUND = "sound";
    public static final String BRIGHTNESS = "brightness";
    public static final String SCREEN_TIMEOUT = "screen_timeout";
    public static final String NETWORK = "network";
    public static final String AIRPLANE = "airplane";
    public static final String AUTO_SYNC = "auto_sync";
    public static final String AUTO_ROTATE = "auto_rotate";
    public static final String GPS = "gps";
    public static final String FLASHLIGHT = "flashlight";

    public static SwitchBase createSwitch(Activity activity, String key) {
        switch (key) {
            case WIFI:
                return new WifiToggle(activity);
            case BLUETOOTH:
                return new BluetoothSwitch(activity);
            case SOUND:
                return new SoundSwitch(activity);
            case BRIGHTNESS:
                return new BrightnessSwitch(activity);
            case SCREEN_TIMEOUT:
                return new ScreenTimeoutSwitch(activity);
            case NETWORK:
                return new NetworkSwitch(activity);
            case AIRPLANE:
                return new AirplaneModeSwitch(activity);
            case AUTO_SYNC:
                return new AutoSyncSwitch(activity);
            case AUTO_ROTATE:
                return new TiltlockToggle(activity);
            case GPS:
                return new GpsSwitch(activity);
            case FLASHLIGHT:
                return new FlashlightSwitch(activity);
            default:
                return null;
        }
    }
}
