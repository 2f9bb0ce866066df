/*
 * Shows the sidebar's tool shortcuts and runs the matching action when one is tapped. The
 * RecyclerView asks getItemViewType and onCreateViewHolder for a holder. onBindViewHolder then
 * copies the icon and label from the BubbleTextView at that position and installs a click listener
 * chosen by position alone: 0 torch, 1 camera, 2 calculator, 3 alarm, 4 eye protection, and any
 * later position launches the item's own app component. The torch and camera rows share the
 * "is_flashlight_on" flag in the TorchActivity.prefsName preferences with the static
 * BubbleTextView.torchOn. Every click first logs "sidebar_click_tools", and the five fixed rows
 * can then log a second event naming the tool.
 */
package com.welrovan.sidebar.adapter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nl.analytics.EventLogger;
import com.welrovan.sidebar.BubbleTextView;
import com.welrovan.sidebar.R;
import com.welrovan.sidebar.holder.ToolViewHolder;
import com.welrovan.sidebar.torch.TorchActivity;

import java.util.List;

public final class ToolsAdapter extends RecyclerView.Adapter {
    /**
     * Package-private; when it is set, the camera row's click stops it, releases it and nulls it
     * before the camera is opened.
     */
    Camera camera;
    Context context;
    /**
     * Row source, where a null list shows no rows; for positions 0 to 4 the click action depends
     * on the item's index, not on its contents.
     */
    List<BubbleTextView> items;
    LayoutInflater inflater;

    /**
     * Maps the two view types from getItemViewType to two layouts: type 1, used only for position
     * 0, inflates layout v, and any other type inflates layout w. attachToRoot is false because
     * the RecyclerView adds the view itself, while parent still supplies the layout params.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            return new ToolViewHolder(this.context,inflater.inflate(R.layout.v,parent,false));
        }else{
            return new ToolViewHolder(this.context,inflater.inflate(R.layout.w, parent, false));
        }
    }

    /**
     * Sets the icon, label and click listener on every bind, so a recycled holder takes on this
     * row's action; if the item at this position is null, the holder is left exactly as it was.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ToolViewHolder tool = (ToolViewHolder) holder;

        BubbleTextView item = items.get(position);
        if (item != null) {
            // Index 1 of getCompoundDrawables is the top drawable, so the tool's icon is the one
            // drawn above its text; the other three are ignored.
            tool.icon.setImageDrawable(item.getCompoundDrawables()[1]);
            tool.label.setText(item.getText());

            if(position == 0){
                // Looked up once per bind and captured by the listener; the flag itself is re-read
                // on each click, so it reflects the current stored value.
                final SharedPreferences sharedPreferences = this.context.getSharedPreferences(TorchActivity.prefsName, 0);
                //torch
                tool.clickView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        EventLogger.logEvent(ToolsAdapter.this.context, "sidebar_click_tools");
                        try {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Syncs the shared static with the stored flag before TorchActivity is
                            // started.
                            BubbleTextView.torchOn = sharedPreferences.getBoolean("is_flashlight_on", false);
                            ToolsAdapter.this.context.getPackageManager().getSystemAvailableFeatures();
                            // The torch screen opens only on devices that report the camera-flash
                            // feature; otherwise a short toast shows string C and no second event
                            // is logged.
                            if (ToolsAdapter.this.context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                                EventLogger.logEvent(ToolsAdapter.this.context, "new_click_sidebar_tools_bar_para", "torch");
                                TorchActivity.start(ToolsAdapter.this.context);
                            } else {
                                Toast.makeText(ToolsAdapter.this.context, ToolsAdapter.this.context.getString(R.string.C), 0).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else if(position == 1){
                //camera
                tool.clickView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        EventLogger.logEvent(ToolsAdapter.this.context, "sidebar_click_tools");
                        try {
                            SharedPreferences sharedPreferences = ToolsAdapter.this.context.getSharedPreferences(TorchActivity.prefsName, 0);
                            // If the stored flag says the torch is on, the flag is switched off in
                            // both the static and the preferences, committed synchronously, and
                            // every row is rebound through notifyDataSetChanged, all before the
                            // camera is opened.
                            BubbleTextView.torchOn = sharedPreferences.getBoolean("is_flashlight_on", false);
                            if (BubbleTextView.torchOn) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                BubbleTextView.torchOn = false;
                                editor.putBoolean("is_flashlight_on", BubbleTextView.torchOn);
                                editor.commit();
                                ToolsAdapter.this.notifyDataSetChanged();
                            }
                            // A held Camera is detached from its preview callback, stopped and
                            // released in that order, and the field is nulled so a later click
                            // does not release it twice.
                            if (ToolsAdapter.this.camera != null) {
                                ToolsAdapter.this.camera.setPreviewCallback(null);
                                ToolsAdapter.this.camera.stopPreview();
                                ToolsAdapter.this.camera.release();
                                ToolsAdapter.this.camera = null;
                            }
                            // Runs only after the torch flag and any held Camera have been
                            // cleared; an exception in those steps is printed and skips both this
                            // call and the event below.
                            BubbleTextView.openCamera(ToolsAdapter.this.context);
                            EventLogger.logEvent(ToolsAdapter.this.context, "new_click_sidebar_tools_bar_para", "camera");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else if(position == 2){
                //open calculator
                tool.clickView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        EventLogger.logEvent(ToolsAdapter.this.context, "sidebar_click_tools");
                        BubbleTextView.openCalculator(ToolsAdapter.this.context);
                        // The second event is logged only after openCalculator returns.
                        EventLogger.logEvent(ToolsAdapter.this.context, "new_click_sidebar_tools_bar_para", "calc");
                    }
                });
            }else if(position == 3){
                //open ring
                tool.clickView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        EventLogger.logEvent(ToolsAdapter.this.context, "sidebar_click_tools");
                        BubbleTextView.openAlarm(ToolsAdapter.this.context);
                        EventLogger.logEvent(ToolsAdapter.this.context, "new_click_sidebar_tools_bar_para", "ring");
                    }
                });
            }else if(position == 4){
                //open eyeprotection
                tool.clickView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        EventLogger.logEvent(ToolsAdapter.this.context, "sidebar_click_tools");
                        try {
                            // The eye protection screen (EyeProtectionActivity) answers the action.
                            Intent intent = new Intent("com.sidebar.launcher.setting.EyeProtectionActivity");
                            // Starts whatever activity answers the custom action string; any
                            // exception, such as no matching activity, is discarded, and the
                            // EyeProtect event is then not logged.
                            ToolsAdapter.this.context.startActivity(intent);
                            EventLogger.logEvent(ToolsAdapter.this.context, "new_click_sidebar_tools_bar_para", "EyeProtect");
                        } catch (Exception e) {
                        }
                    }
                });
            }else{
                //remaining items.
                final BubbleTextView tool1 = items.get(position);
                tool.clickView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        EventLogger.logEvent(ToolsAdapter.this.context, "sidebar_click_tools");
                        // Builds an explicit launcher intent from the item's appPackage and
                        // appClassName, so it opens that exact activity; these rows log no
                        // tool-specific second event.
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.LAUNCHER");
                        intent.setComponent(new ComponentName(tool1.appPackage, tool1.appClassName));
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // context that may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A missing package or class is printed and the click is dropped.
                        try {
                            ToolsAdapter.this.context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * The inflater is created once from the given context and reused for every holder; items may
     * be null.
     */
    public ToolsAdapter(Context context, List<BubbleTextView> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public final int getItemCount() {
        // A null list reports 0 rows, so no bind ever runs against it.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 1 and so the separate layout; for example, positions 0, 1 and
        // 2 give types 1, 2 and 2.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }
}
