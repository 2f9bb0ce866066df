package com.nl.launcher;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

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
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    @Override
    public String toString() {
        return "-------- DYNAMIC GRID ------- \nWd: " + mProfile.widthPx + ", Hd: " + mProfile.heightPx
                + ", W: " + mProfile.numColumns + ", H: " + mProfile.numRows
                + ", Is: " + mProfile.iconSizePx;
    }
}
