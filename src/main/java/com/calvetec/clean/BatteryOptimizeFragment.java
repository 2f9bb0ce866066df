/*
 * Fills two index-aligned lists, apps and checked, from the running packages and shows them
 * through CheckableListAdapter; onItemChecked keeps checked in step. The button collects the
 * ticked apps and passes them to AppScanner.cleanApps. It then adds their bonus minutes to the
 * stored total, stamps the time and leaves the screen.
 */
package com.calvetec.clean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvetec.adapter.CheckableListAdapter;
import com.calvetec.battery.R;
import com.calvetec.data.PreferenceHelper;
import com.calvetec.model.AppInfo2;
import com.calvetec.util.AppScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * The deep saver: lists the running apps, all ticked, and stops the ticked ones. Each stopped app
 * adds battery_lifetime / 4 minutes to "add_advanced_time" (the rule CardFragment uses for a
 * boost), and "advanced_time" is stamped so HomeFragment drops the bonus after 3 hours.
 */
public final class BatteryOptimizeFragment extends Fragment implements CheckableListAdapter.CheckChangeListener {
    private final List<AppInfo2> apps = new ArrayList<>();
    /**
     * Same length and order as apps; the adapter's index picks the entry to flip.
     */
    private final List<Boolean> checked = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.battery_optimize, container, false);
        PackageManager pm = getActivity().getPackageManager();
        for (String pkg : AppScanner.getRunningPackages(getActivity())) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                AppInfo2 app = new AppInfo2();
                app.packageName = pkg;
                app.label = info.loadLabel(pm).toString();
                app.icon = info.loadIcon(pm);
                apps.add(app);
                // Added together with the app. A package that fails lookup joins neither list, so
                // the indexes stay aligned.
                checked.add(true);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed for this user
            }
        }
        CheckableListAdapter adapter = new CheckableListAdapter(getActivity());
        adapter.setDeepCleanLayout();
        adapter.setItems(apps);
        adapter.setListener(this);
        RecyclerView list = (RecyclerView) layout.findViewById(R.id.deep_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        layout.findViewById(R.id.deep_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AppInfo2> stop = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    if (checked.get(i)) stop.add(apps.get(i));
                }
                AppScanner.cleanApps(getActivity(), stop);
                long lifetime = PreferenceHelper.getLong(getActivity(), "battery_lifetime", 15L);
                // Integer maths after the multiply: 5 apps with a 20-minute lifetime give 25
                // minutes, and one app with the default 15 gives 3.
                int minutes = (int) (stop.size() * lifetime / 4);
                // Added to any bonus already stored, so repeated runs add up.
                PreferenceHelper.putInt(getActivity(), "add_advanced_time",
                        PreferenceHelper.getInt(getActivity(), "add_advanced_time", 0) + minutes);
                AppScanner.recordTime(getActivity(), "advanced_time");
                // Leaves through the activity's back handling once the work is done.
                getActivity().onBackPressed();
            }
        });
        return layout;
    }

    @Override
    public void onItemChecked(int index, boolean isChecked) {
        // Stores the tick for the row at index; the list keeps its length, so later rows keep
        // their positions.
        checked.set(index, isChecked);
    }
}
