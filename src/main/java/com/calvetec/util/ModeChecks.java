/*
 * Wraps Settings.System reads of brightness, screen timeout and haptic feedback, each falling back
 * to a fixed default when the setting is absent. It also wraps the write-settings permission check
 * that exists from API 23.
 */
package com.calvetec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** Reads the device settings a power mode changes, and the permission to change them. */
public final class ModeChecks {
    /** True when the app may not write system settings. */
    public static boolean isRestricted(Context context) {
        // Before API 23 the permission is granted at install time, so the check always passes
        // there. canWrite exists only from API 23, and the version test keeps it from being called
        // earlier.
        return Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context);
    }

    /** Opens the system screen that grants the write permission when it is missing; true then. */
    public static boolean requestPermissionIfNeeded(Activity activity) {
        if (!isRestricted(activity)) return false;
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        // The grant happens on that system screen, so the caller learns the outcome only later,
        // for example by calling isRestricted again on return.
        activity.startActivity(intent);
        return true;
    }

    public static boolean isAutoBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static int getBrightnessPercent(Context context) {
        // The raw brightness 0..255 maps to a percent by integer division, so 128 gives 50 and 13
        // gives 5. A missing setting counts as full brightness, which is 100.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
    }

    public static long getScreenTimeout(Context context) {
        // The value is in milliseconds and defaults to 30000 when the setting is unset.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    public static boolean isHapticFeedbackEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }
}
