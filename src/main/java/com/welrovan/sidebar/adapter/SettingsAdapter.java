/*
 * Lists the sidebar's settings as RecyclerView rows, each with a title and an on/off toggle icon
 * backed by its own SharedPreferences file. Positions 0 to 3 stand for memory clean, battery,
 * storage and news loading. onBindViewHolder rereads the stored flag for its row on every bind and
 * restyles it through updateToggleStyle. A ToggleClickListener made for each bound row flips that
 * flag and calls notifyDataSetChanged, so every row rebinds from storage.
 */
package com.welrovan.sidebar.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SidebarContainerView;

import java.util.ArrayList;

public final class SettingsAdapter extends RecyclerView.Adapter  {

    /**
     * Row titles. A row's index also picks its setting in onBindViewHolder and ToggleClickListener
     * (0 to 3), so the list order must match that mapping; rows from 4 on get a title but no
     * stored state applied.
     */
    private ArrayList<String> items = new ArrayList<String>();
    Context context;
    private RecyclerView recyclerView;
    private boolean loadNewsEnabled;
    private boolean memoryCleanEnabled;//默认开关开启
    private boolean batteryEnabled;//默认开关开启
    private boolean storageEnabled;//默认开关开启
    /**
     * Package-visible and reassigned to whichever preference file was opened last, both here and
     * in ToggleClickListener; read it only right after assigning it.
     */
    SharedPreferences prefs;
    /**
     * Read once in the constructor, so a change to the night setting shows only in a newly built
     * adapter.
     */
    private boolean nightMode = false;

    public static final class SettingViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
        public TextView title;
        public ImageView toggleIcon;

        public SettingViewHolder(View view) {
            super(view);

            // Define click listener for the ViewHolder's View.
            view.setOnClickListener(this);

            title = (TextView) view.findViewById(R.id.aP);
            toggleIcon = (ImageView) view.findViewById(R.id.G);
        }

        /**
         * Taps on the row itself do nothing; only the toggle icon gets a working listener, set in
         * onBindViewHolder.
         */
        @Override
        public final void onClick(View v) {
        }//onClick
    }//SettingViewHolder

    public SettingsAdapter(Context context, ArrayList<String> settingsArray,
                           RecyclerView rv) {

        nightMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sidebar_night_key", false);

        items = settingsArray;
        
        prefs = context.getSharedPreferences("LoadNews", 0);
        // Mode 0 is Context.MODE_PRIVATE. News loading defaults to
        // SidebarContainerView.defaultLoadNews, while the other three flags default to true, the
        // same defaults SidebarAdapter uses for these keys.
        loadNewsEnabled = prefs.getBoolean("load_news", SidebarContainerView.defaultLoadNews);
        
        prefs = context.getSharedPreferences("ShowMemoryClean", 0);
        memoryCleanEnabled = prefs.getBoolean("showMemoryClean", true);
        
        prefs = context.getSharedPreferences("ShowBatteryManage", 0);
        batteryEnabled = prefs.getBoolean("showBatteryManage", true);
        prefs = context.getSharedPreferences("ShowStorageManage", 0);
        storageEnabled = prefs.getBoolean("showStorageManage", true);

        recyclerView = rv;
        this.context = context;
    }//SettingsAdapter

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.z, viewGroup, false);

        return new SettingViewHolder(v);
    }//onCreateViewHolder

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Get element from your dataset at this position and replace
        // the contents of the view with that element

        ((SettingViewHolder) viewHolder).title.setText(items.get(position));
        ((SettingViewHolder) viewHolder)
        .toggleIcon
        .setOnClickListener(
        new ToggleClickListener(
        this, position, (SettingViewHolder) viewHolder)
        );
        
        // Each bind rereads the row's flag from storage instead of trusting the cached field, so
        // after a toggle commits and notifyDataSetChanged runs, the row shows the stored state.
        if (position == 0) {
        	prefs = context.getSharedPreferences("ShowMemoryClean", 0);
        	memoryCleanEnabled = prefs.getBoolean("showMemoryClean", true);
        	updateToggleStyle(memoryCleanEnabled,((SettingViewHolder) viewHolder).title, ((SettingViewHolder) viewHolder).toggleIcon);
        } else if (position == 1) {
        	prefs = context.getSharedPreferences("ShowBatteryManage", 0);
        	batteryEnabled = prefs.getBoolean("showBatteryManage", true);
            updateToggleStyle(batteryEnabled,((SettingViewHolder) viewHolder).title, ((SettingViewHolder) viewHolder).toggleIcon);
        } else if (position == 2) {
            prefs = context.getSharedPreferences("ShowStorageManage", 0);
        	storageEnabled = prefs.getBoolean("showStorageManage", true);
            updateToggleStyle(storageEnabled,((SettingViewHolder) viewHolder).title, ((SettingViewHolder) viewHolder).toggleIcon);
        } else if (position == 3) {
            prefs = context.getSharedPreferences("LoadNews", 0);
            loadNewsEnabled = prefs.getBoolean("load_news", SidebarContainerView.defaultLoadNews);
            updateToggleStyle(loadNewsEnabled,((SettingViewHolder) viewHolder).title, ((SettingViewHolder) viewHolder).toggleIcon);
        }
    }//onBindViewHolder

    @Override
    public final int getItemCount() {
        return items.size();
    }//getItemCount

    /**
     * Enabled rows get text #ff666666 (white at night) and drawable n; disabled rows get #ffcccccc
     * (#999999 at night) and drawable o.
     */
    public final void updateToggleStyle(boolean enabled, TextView text, ImageView toggle) {
        if (enabled) {
            text.setTextColor(Color.parseColor(nightMode ? "#ffffff" : "#ff666666"));
            toggle.setImageResource(R.drawable.n);
        } else {
            text.setTextColor(Color.parseColor(nightMode ? "#999999" : "#ffcccccc"));
            toggle.setImageResource(R.drawable.o);
        }
    }

}//SettingsAdapter
