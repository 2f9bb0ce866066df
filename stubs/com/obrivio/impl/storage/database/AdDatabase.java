// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
// Keeps nothing.
package com.obrivio.impl.storage.database;

import android.content.ContentValues;
import android.content.Context;

public class AdDatabase {
    private static AdDatabase instance;

    public static synchronized AdDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AdDatabase();
        }
        return instance;
    }

    public long insert(ContentValues values) {
        return -1L;
    }
}
