/*
 * Lists every activity that appears in the launcher, with its icon and label, and opens the system
 * app-details page for its package when a row is tapped. The list is queried once in onCreate and
 * the adapter keeps it as a fixed snapshot, so apps installed or removed while the screen is open
 * show up only after it is recreated. An app with several launcher activities gives several rows,
 * and they all open the same details page.
 */
package com.welrovan.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The app manager of the storage screen: the launchable apps; a tap opens the app's system
 * details page, where it can be uninstalled or its data cleared.
 */
public class CleanerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidebar_cleaner_activity);
        final PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags 0 returns the matching activities without extra metadata: one entry per launcher
        // activity, not per package.
        final List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        RecyclerView list = (RecyclerView) findViewById(R.id.sidebar_cleaner_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass. Rows need no fields
                // because binding looks the views up each time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(CleanerActivity.this)
                        .inflate(R.layout.sidebar_cleaner_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Icon and label are loaded through the PackageManager on every bind, on the main
                // thread.
                final ResolveInfo app = apps.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.sidebar_cleaner_icon)).setImageDrawable(app.loadIcon(pm));
                ((TextView) holder.itemView.findViewById(R.id.sidebar_cleaner_label)).setText(app.loadLabel(pm));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + app.activityInfo.packageName));
                        // Caught so that a device with no handler for the details action logs the
                        // error instead of crashing.
                        try {
                            startActivity(details);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return apps.size();
            }
        });
    }
}
