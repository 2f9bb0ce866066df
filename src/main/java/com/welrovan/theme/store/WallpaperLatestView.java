/*
 * Shows every wallpaper of the last fetched online list in a grid, and opens the set screen for
 * the one that is tapped. onLoad wires the grid and the broadcast receiver. The first init fills
 * the list and builds the adapter, refresh reloads the list whenever a new one arrives, and
 * onRelease undoes the registration and the adapter. The grid adapter and the click handler share
 * the same wallpapers list instance, so a position in the grid always indexes the item it shows.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrovan.theme.R;
import com.welrovan.theme.store.config.WpaperConfigService;
import com.welrovan.theme.store.model.WallpaperInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallpapers tab, latest page: every wallpaper of the online list; a tap opens the preview that
 * sets it.
 */
public class WallpaperLatestView extends TabView implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private GridView gridView;
    private WallpaperGridAdapter adapter;
    /**
     * The adapter gets this same list, so refresh changes it in place and then tells the adapter.
     */
    private final List<WallpaperInfo> wallpapers = new ArrayList<>();
    /**
     * Makes sure init builds the adapter only once, however often the tab is shown.
     */
    private boolean firstLoad = true;

    /**
     * Fires when ConfigFetcher has stored a new wallpaper list, and reloads the grid from it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public WallpaperLatestView(Context context) {
        super(context);
        activity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.theme_wallpaper_grid, this, true);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        gridView = (GridView) findViewById(R.id.theme_wallpaper_grid);
        gridView.setNumColumns(getResources().getInteger(R.integer.a));
        gridView.setOnItemClickListener(this);
        // Registered here and unregistered in onRelease; the two calls must stay paired.
        activity.registerReceiver(receiver, new IntentFilter(WpaperConfigService.ACTION_WALLPAPER_ONLINE));
    }

    @Override
    protected void init() {
        super.init();
        if (firstLoad) {
            wallpapers.addAll(WpaperConfigService.getWallpapers(null));
            adapter = new WallpaperGridAdapter(activity, wallpapers);
            gridView.setAdapter(adapter);
            firstLoad = false;
        }
    }

    @Override
    public void refresh() {
        wallpapers.clear();
        wallpapers.addAll(WpaperConfigService.getWallpapers(null));
        // The adapter is null before the first init and after onRelease; in that case only the
        // list is updated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, WallpaperSetActivity.class);
        intent.putExtra("wallpaper_data", wallpapers.get(position));
        // Request code 1 is the one onActivityResult checks for.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when onRelease runs without onLoad or runs twice.
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        if (adapter != null) {
            adapter.release();
            // Clearing the field makes a later refresh skip notifying a released adapter.
            adapter = null;
        }
    }

    /** A wallpaper was set ("order" = "finish"): the store closes. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null
                && "finish".equals(data.getStringExtra("order"))) {
            activity.finish();
        }
    }
}
