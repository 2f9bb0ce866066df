// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
// No settings come from a server: night hours are off.
package com.obrivio.impl.settings;

import android.content.Context;

public class SettingsManager {
    private static SettingsManager instance;
    private final NightSettings settings = new NightSettings();

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public NightSettings getSettings() {
        return settings;
    }
}
