/*
 * Handles a tap on a settings row's toggle icon. For the position captured at bind time it reads
 * the row's flag from its preference file, commits the opposite value, restyles the row and has
 * SettingsAdapter rebind every row. Positions 0 to 3 use the same files and keys SidebarAdapter
 * reads when binding its cards; other positions write nothing but still restyle and notify.
 */
package com.welrovan.sidebar.adapter;

import android.view.View;

import com.welrovan.sidebar.SidebarContainerView;

/**
 * Click listener for toggle button
 */
final class ToggleClickListener implements View.OnClickListener {

    final SettingsAdapter adapter;
    final int position;
    /**
     * Holder and position are fixed when the row is bound; each bind creates a fresh listener.
     */
    final SettingsAdapter.SettingViewHolder viewHolder;

    ToggleClickListener(SettingsAdapter adapter, int position, SettingsAdapter.SettingViewHolder viewHolder) {
        this.adapter = adapter;
        this.position = position;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        boolean enabled = false;

        if (position == 0) {
            adapter.prefs = adapter.context.getSharedPreferences("ShowMemoryClean", 0);
            enabled = adapter.prefs.getBoolean("showMemoryClean", true);
            // commit stores the flipped value before returning, so the rebind triggered below
            // reads it.
            if (enabled) {
                // Disable the feature
                adapter.prefs.edit().putBoolean("showMemoryClean", false).commit();
            } else {
                adapter.prefs.edit().putBoolean("showMemoryClean", true).commit();
            }
        } else if (position == 1) {
            adapter.prefs = adapter.context.getSharedPreferences("ShowBatteryManage", 0);
            enabled = adapter.prefs.getBoolean("showBatteryManage", true);
            if (enabled) {
                // Disable the feature
                adapter.prefs.edit().putBoolean("showBatteryManage", false).commit();
            } else {
                adapter.prefs.edit().putBoolean("showBatteryManage", true).commit();
            }
        } else if (position == 2) {
            adapter.prefs = adapter.context.getSharedPreferences("ShowStorageManage", 0);
            enabled = adapter.prefs.getBoolean("showStorageManage", true);
            if (enabled) {
                // Disable the feature
                adapter.prefs.edit().putBoolean("showStorageManage", false).commit();
            } else {
                adapter.prefs.edit().putBoolean("showStorageManage", true).commit();
            }
        } else if (position == 3) {
            adapter.prefs = adapter.context.getSharedPreferences("LoadNews", 0);
            // News loading defaults to SidebarContainerView.defaultLoadNews here as in both
            // adapters, so an unset flag reads the same everywhere.
            enabled = adapter.prefs.getBoolean("load_news", SidebarContainerView.defaultLoadNews);
            if (enabled) {
                // Disable the feature
                adapter.prefs.edit().putBoolean("load_news", false).commit();
            } else {
                adapter.prefs.edit().putBoolean("load_news", true).commit();
            }
        }

        adapter.updateToggleStyle(enabled, viewHolder.title, viewHolder.toggleIcon);
        // Rebinding every row makes SettingsAdapter reread each stored flag and restyle its toggle
        // from it.
        adapter.notifyDataSetChanged();
    }
}
