/*
 * Provides a per-install id that is generated as a random UUID on first use and then read from the
 * "advertising_id" prefs. Clearing the app's data makes the next call create a new id.
 */
package com.galtanix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id the app sends as the user's advertising id. Play services are not part of the app, so it is an id made
 * once on this device and kept in the prefs "advertising_id".
 */
public final class AdvertisingIdUtil {
    private static final String PREFS = "advertising_id";
    private static final String KEY_ID = "gaid";

    private AdvertisingIdUtil() {
    }

    /**
     * Synchronized so two first calls cannot each create and save a different id. apply updates
     * the in-memory prefs at once, so the next call reads the same id even before the disk write
     * finishes.
     */
    public static synchronized String getGaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
