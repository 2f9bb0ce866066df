/*
 * Keeps the online wallpaper list in a file and turns it into WallpaperInfo objects. start
 * refreshes the file in the background and broadcasts ACTION_WALLPAPER_ONLINE only when a new list
 * was stored. getWallpapers reads the file on every call and builds fresh objects each time, so
 * callers always see the last list that was stored.
 */
package com.welrovan.theme.store.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.util.CrashReporter;
import com.welrovan.theme.store.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The online wallpaper list (JSON: "wallpapers", each with name, url, thumb_url, category):
 * fetched from the config server and kept in a file; "_WALLPAPER_ONLINE_ACTION" tells its readers
 * a new list came.
 */
public final class WpaperConfigService {
    public static final String CONFIG_URL = "http://config.example/wallpaper_cloud_cfg.txt";
    public static final String ACTION_WALLPAPER_ONLINE = "_WALLPAPER_ONLINE_ACTION";

    private WpaperConfigService() {
    }

    static File configFile() {
        return new File(FileUtils.rootPath, "wallpaper_config.txt");
    }

    /** The last wallpaper list fetched; null when none came yet. */
    public static String getConfig() {
        try {
            File file = configFile();
            return file.isFile() ? ConfigFetcher.readFile(file) : null;
        } catch (IOException e) {
            // A read error is treated the same as having no list.
            return null;
        }
    }

    /** Fetches the list in the background. */
    public static void start(Context context) {
        // Passing false means the broadcast goes out only after a successful fetch.
        ConfigFetcher.fetchToFile(context, CONFIG_URL, configFile(), ACTION_WALLPAPER_ONLINE, false);
    }

    /** The wallpapers of the last list, those of one category (any case) or all for null. */
    public static List<WallpaperInfo> getWallpapers(String category) {
        List<WallpaperInfo> list = new ArrayList<>();
        String config = getConfig();
        if (config == null) {
            // With no stored list the result is an empty list, never null.
            return list;
        }
        try {
            JSONArray array = new JSONObject(config).getJSONArray("wallpapers");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The filter is trimmed and compared ignoring case, so " Nature " matches
                // "nature". Items without a category count as "", so only a blank filter matches
                // them.
                if (category != null && !category.trim().equalsIgnoreCase(item.optString("category"))) {
                    continue;
                }
                WallpaperInfo info = new WallpaperInfo();
                info.fileName = item.optString("name");
                info.url = item.optString("url");
                // When there is no thumbnail URL, the full image URL is used instead.
                info.thumbUrl = item.optString("thumb_url", info.url);
                // The same storageDir/thumb/name.png place where FileUtils.saveBitmap and
                // listWallpapers keep thumbnails.
                info.filePath = FileUtils.storageDir + "thumb/" + info.fileName + ".png";
                list.add(info);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        return list;
    }

    /** Loads a thumbnail; blocks, so not on the main thread. Null when it cannot be had. */
    public static Bitmap loadThumbnail(Context context, Uri uri) {
        try {
            return Picasso.with(context).load(uri).get();
        } catch (IOException e) {
            CrashReporter.report(e);
            // Any IOException from Picasso, such as a failed download or decode, ends as null.
            return null;
        }
    }
}
