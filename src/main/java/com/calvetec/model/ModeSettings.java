/*
 * Holds one mode's brightness level, screen timeout and five on-off flags. Each flag has an
 * optionN getter and setter, plus a named setter that only forwards to it, so both naming schemes
 * write the same field. Because the class is Serializable, a whole instance, including its two
 * enum fields, is stored or passed as one object.
 */
package com.calvetec.model;

import android.content.Context;

import com.calvetec.battery.R;

import java.io.Serializable;

/**
 * What a power mode sets: brightness, screen timeout and five toggles. The list and the edit
 * screen name the toggles differently: option1..5 are vibrate, wifi, bluetooth, sync and haptic
 * feedback, in the order they are stored.
 */
public final class ModeSettings implements Serializable {

    /** Brightness levels; dialogs index values() by position, so the order is fixed. */
    public enum ThrottleLevel {
        /**
         * Each constant pairs a system brightness on the 0..255 scale with the percent it
         * displays. For example, PERCENT_50 is 128, which is 255 × 0.5 rounded up. SettingsApplier
         * switches to automatic mode instead of writing AUTO's -1 as a brightness.
         */
        AUTO(-1, 0), PERCENT_5(13, 5), PERCENT_10(26, 10), PERCENT_50(128, 50), PERCENT_80(204, 80), PERCENT_100(255, 100);

        private final int value;
        private final int percent;

        ThrottleLevel(int value, int percent) {
            this.value = value;
            this.percent = percent;
        }

        /** The system brightness 0..255, or -1 for automatic. */
        public int getValue() {
            return value;
        }

        public int getPercent() {
            return percent;
        }

        public String getLabel(Context context) {
            // Only AUTO uses a string resource. The others build their label from the percent, so
            // PERCENT_80 reads "80%".
            return this == AUTO ? context.getString(R.string.r) : percent + "%";
        }
    }

    /** Screen timeouts in ms; dialogs index values() by position, so the order is fixed. */
    public enum ScreenOption {
        SEC_15(15000L), SEC_30(30000L), MIN_01(60000L), MIN_02(120000L), MIN_05(300000L), MIN_10(600000L), MIN_30(1800000L);

        private final long value;

        ScreenOption(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        public String getLabel(Context context) {
            // Values under a minute are shown in seconds and the rest in whole minutes, so SEC_30
            // passes 30 to mode_seconds and MIN_02 passes 2 to mode_minutes.
            return value < 60000L ? context.getString(R.string.mode_seconds, (int) (value / 1000))
                    : context.getString(R.string.mode_minutes, (int) (value / 60000));
        }
    }

    /**
     * A new instance starts with automatic brightness and a 30-second timeout, and all five
     * boolean flags start false.
     */
    private ThrottleLevel throttle = ThrottleLevel.AUTO;
    private ScreenOption screen = ScreenOption.SEC_30;
    private boolean vibrate, wifiOn, bluetoothOn, syncOn, hapticFeedbackOn;

    public ThrottleLevel getThrottle() {
        return throttle;
    }

    public void setThrottle(ThrottleLevel throttle) {
        this.throttle = throttle;
    }

    public void setBrightness(ThrottleLevel throttle) {
        setThrottle(throttle);
    }

    public ScreenOption getScreen() {
        return screen;
    }

    public void setScreen(ScreenOption screen) {
        this.screen = screen;
    }

    public void setScreenTimeout(ScreenOption screen) {
        setScreen(screen);
    }

    public boolean isOption1() {
        return vibrate;
    }

    public void setOption1(boolean on) {
        vibrate = on;
    }

    public void setVibrate(boolean on) {
        setOption1(on);
    }

    public boolean isOption2() {
        return wifiOn;
    }

    public void setOption2(boolean on) {
        wifiOn = on;
    }

    public void setWifiOn(boolean on) {
        setOption2(on);
    }

    public boolean isOption3() {
        return bluetoothOn;
    }

    public void setOption3(boolean on) {
        bluetoothOn = on;
    }

    public void setBluetoothOn(boolean on) {
        setOption3(on);
    }

    public boolean isOption4() {
        return syncOn;
    }

    public void setOption4(boolean on) {
        syncOn = on;
    }

    public void setSyncOn(boolean on) {
        setOption4(on);
    }

    public boolean isOption5() {
        return hapticFeedbackOn;
    }

    public void setOption5(boolean on) {
        hapticFeedbackOn = on;
    }

    public void setHapticFeedbackOn(boolean on) {
        setOption5(on);
    }
}
