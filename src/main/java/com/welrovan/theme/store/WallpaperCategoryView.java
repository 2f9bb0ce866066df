/*
 * Switches one grid between two modes. category is null while the category adapter is shown, and
 * holds the chosen label while that category's wallpapers are listed. Tapping a tile enters list
 * mode, tapping the title returns, refresh reloads only in list mode, and init builds the category
 * adapter once. onLoad must run before init, since showing categories uses the views onLoad looks
 * up.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welrovan.theme.R;
import com.welrovan.theme.store.config.WpaperConfigService;
import com.welrovan.theme.store.model.WallpaperInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallpapers tab, category page: the category tiles; a tile lists the online wallpapers of its
 * category (each row opens the preview that sets it), and the title above leads back.
 */
public class WallpaperCategoryView extends TabView implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final Activity activity;
    private GridView gridView;
    private TextView titleView;
    private StaticThemeAdapter categoryAdapter;
    private WallpaperListAdapter listAdapter;
    private final List<WallpaperInfo> wallpapers = new ArrayList<>();
    private String category;
    private boolean firstLoad = true;

    public WallpaperCategoryView(Context context) {
        super(context);
        // The context must be an Activity; it is kept for the adapters and to close the store.
        activity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.theme_wallpaper_category, this, true);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        gridView = (GridView) findViewById(R.id.theme_wallpaper_grid);
        titleView = (TextView) findViewById(R.id.theme_wallpaper_category_title);
        gridView.setNumColumns(getResources().getInteger(R.integer.a));
        gridView.setOnItemClickListener(this);
        titleView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        if (firstLoad) {
            categoryAdapter = new StaticThemeAdapter(activity);
            showCategories();
            firstLoad = false;
        }
    }

    private void showCategories() {
        category = null;
        titleView.setVisibility(View.GONE);
        gridView.setAdapter(categoryAdapter);
    }

    private void showCategory(String label) {
        category = label;
        wallpapers.clear();
        // The list is refilled in place, not replaced, so an adapter built on it keeps seeing
        // current data.
        wallpapers.addAll(WpaperConfigService.getWallpapers(label));
        titleView.setText(label);
        titleView.setVisibility(View.VISIBLE);
        listAdapter = new WallpaperListAdapter(activity, wallpapers);
        gridView.setAdapter(listAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only tiles react; in list mode this listener ignores taps. The tapped tile's tag must
        // hold its category label as a String.
        if (category == null) {
            showCategory((String) view.getTag());
        }
    }

    @Override
    public void onClick(View v) {
        showCategories();
    }

    @Override
    public void refresh() {
        if (category != null) {
            wallpapers.clear();
            // Reloads the same list the list adapter holds, then tells the adapter the data
            // changed.
            wallpapers.addAll(WpaperConfigService.getWallpapers(category));
            listAdapter.notifyDataSetChanged();
        }
    }

    /** A wallpaper was set ("order" = "finish"): the store closes. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled results and missing data are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null
                && "finish".equals(data.getStringExtra("order"))) {
            activity.finish();
        }
    }
}
