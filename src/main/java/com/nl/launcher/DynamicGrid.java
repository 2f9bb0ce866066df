/*
 * Builds one DeviceProfile from the display's full pixel width and height. It applies the saved
 * settings to the profile before any caller can read it.
 */
package com.nl.launcher;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Holds the device profile made from the screen's metrics.
 */
public class DynamicGrid {

    private DeviceProfile mProfile;

    public DynamicGrid(Context context, DisplayMetrics dm) {
        mProfile = new DeviceProfile(context, dm, dm.widthPixels, dm.heightPixels);
        mProfile.applySettings(context);
    }

    public DeviceProfile getDeviceProfile() {
        return mProfile;
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Utilities.pxFromDp(size, metrics);
    }
}
