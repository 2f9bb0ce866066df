package com.nl.switchwidget.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order of the switches of one switch widget, as SwitchFactory keys. The widget shows the first
 * four; the settings screen shows them all.
 */
public final class SwitchOrderStore {
    private static final String PREFS_NAME = "switch_widget_order";

    private static final String[] DEFAULT_ORDER = {
            SwitchFactory.WIFI, SwitchFactory.BLUETOOTH, SwitchFactory.SOUND, SwitchFactory.BRIGHTNESS,
            SwitchFactory.SCREEN_TIMEOUT, SwitchFactory.NETWORK, SwitchFactory.AIRPLANE,
            SwitchFactory.AUTO_SYNC, SwitchFactory.AUTO_ROTATE, SwitchFactory.GPS, SwitchFactory.FLASHLIGHT
    };

    /**
     * A new list each call, so callers may reorder it. A widget with no stored order gets all
     * switches in the default order.
     */
    public static List<String> loadOrder(Context context, int widgetId) {
        String stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(String.valueOf(widgetId), "");
        String[] keys = TextUtils.isEmpty(stored) ? DEFAULT_ORDER : stored.split(",");
        return new ArrayList<String>(Arrays.asList(keys));
    }
}
