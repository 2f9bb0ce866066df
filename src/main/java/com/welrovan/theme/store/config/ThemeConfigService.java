/*
 * Locates the theme list file under FileUtils.rootPath, reads it back, and starts a background
 * refresh of it through ConfigFetcher. Readers always get the last list that was stored, never a
 * partial one.
 */
package com.welrovan.theme.store.config;

import android.content.Context;

import com.welrovan.theme.store.ThemeActions;
import com.welrovan.theme.store.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The store's theme list (JSON: "themes" and "third_party_themes"): fetched from the config
 * server and kept in a file, so the store pages read the last list that came.
 */
public final class ThemeConfigService {
    public static final String CONFIG_URL = "http://config.example/theme_store_cloud_cfg.txt";

    private ThemeConfigService() {
    }

    static File configFile() {
        // Stored next to wallpaper_config.txt in the same root folder.
        return new File(FileUtils.rootPath, "theme_config.txt");
    }

    /** The last theme list fetched; null when none came yet. */
    public static String getConfig() throws IOException {
        File file = configFile();
        // A read error is thrown to the caller as an IOException, unlike the wallpaper service,
        // which returns null.
        return file.isFile() ? ConfigFetcher.readFile(file) : null;
    }

    /**
     * Fetches the list in the background and keeps it when it came and is JSON; either way, once
     * done, tells the store pages (action_installed_theme) to read it again (with no list they
     * show their loading and time-out state).
     */
    public static void requestConfig(Context context) {
        // Passing true means the action is broadcast even when the fetch fails, so pages waiting
        // for a list always get a signal.
        ConfigFetcher.fetchToFile(context, CONFIG_URL, configFile(), ThemeActions.installedThemeAction, true);
    }
}
