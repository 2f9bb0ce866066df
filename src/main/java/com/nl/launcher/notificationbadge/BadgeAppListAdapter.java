/*
 * RecyclerView adapter that lists apps with a checkbox and toggles each app in the badge-apps
 * setting when its row is tapped. The setting is one string of package names, each followed by
 * ';'. It is read fresh on every bind and tap, so the boxes follow what is stored. Until
 * notification-listener access is on, a tap toggles nothing and instead opens the system settings
 * with whichever guide the host set.
 */
package com.nl.launcher.notificationbadge;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nl.launcher.AppInfo;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.SystemUIUtils;
import com.welrovan.nl.R;

import java.util.ArrayList;

/**
 * The apps whose icons show notification badges, each with a box that adds it to or takes it off
 * the badge apps (SettingData's show-badge list). Without notification access, a tap first opens
 * the system's access screen (request 1234) with the access guide over it.
 */
public class BadgeAppListAdapter extends RecyclerView.Adapter<BadgeAppListAdapter.Holder> {
    private final Activity mActivity;
    private final ArrayList<AppInfo> mApps;
    private NotificationAccessGuideAnimManager mGuideAnimManager;
    /**
     * Either helper may stay null, in which case requestAccess only opens the settings screen.
     */
    private CustomToast mCustomToast;

    /** The second argument is false for the default apps' list, the one use there is. */
    public BadgeAppListAdapter(Activity activity, boolean showAll, ArrayList<AppInfo> apps) {
        mActivity = activity;
        mApps = apps;
    }

    public void setGuideAnimManager(NotificationAccessGuideAnimManager manager) {
        mGuideAnimManager = manager;
    }

    public void setCustomToast(CustomToast toast) {
        mCustomToast = toast;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final CheckBox check;

        Holder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.badge_app_icon);
            title = (TextView) v.findViewById(R.id.badge_app_title);
            check = (CheckBox) v.findViewById(R.id.badge_app_check);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mActivity).inflate(R.layout.badge_app_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final AppInfo app = mApps.get(position);
        final String pkg = app.componentName.getPackageName();
        holder.icon.setImageBitmap(app.iconBitmap);
        holder.title.setText(app.title);
        // The box is checked when pkg followed by ';' appears in the stored string.
        holder.check.setChecked(SettingData.getShowBadgeApps(mActivity).contains(pkg + ";"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SystemUIUtils.isNotificationListenerServiceEnabled(mActivity)) {
                    requestAccess();
                    return;
                }
                String apps = SettingData.getShowBadgeApps(mActivity);
                // A tap flips the stored state: with "a.b;c.d;" stored and pkg c.d, the result is
                // "a.b;" and the box is unchecked, and a second tap appends it back.
                boolean on = !apps.contains(pkg + ";");
                SettingData.setShowBadgeApps(mActivity, on ? apps + pkg + ";" : apps.replace(pkg + ";", ""));
                holder.check.setChecked(on);
            }
        });
    }

    private void requestAccess() {
        // Same action string as Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try {
            mActivity.startActivityForResult(intent, 1234);
        } catch (RuntimeException e) {
            return;
        }
        // The guide goes over the settings screen just opened; the animated guide wins over the
        // toast when both are set.
        if (mGuideAnimManager != null) {
            mGuideAnimManager.startAddGuideView();
        } else if (mCustomToast != null) {
            mCustomToast.startAddGuideView();
        }
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }
}
