/*
 * Keeps the list of launchable activities together with three change lists (added, removed,
 * modified) that callers read and clear between binds. add skips duplicates by component and
 * records each new entry. addPackage, removePackage and updatePackage ask the package manager for
 * a package's launcher activities and reconcile data with the result. They move dropped entries to
 * removed, put refreshed ones in modified and clear their cached icons. clear empties all four
 * lists together.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable activities of the installed apps, with the changes since the last bind
 * (added, removed, modified) for the model to pass on.
 */
public class AllAppsList {
    /**
     * Used only as the starting capacity of data and added; it is not a limit.
     */
    public static final int DEFAULT_APPLICATIONS_NUMBER = 42;

    /** The list off all apps. */
    public ArrayList<AppInfo> data = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
    /** The list of apps that have been added since the last notify() call. */
    public ArrayList<AppInfo> added = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
    /** The list of apps that have been removed since the last notify() call. */
    public ArrayList<AppInfo> removed = new ArrayList<AppInfo>();
    /** The list of apps that have been modified since the last notify() call. */
    public ArrayList<AppInfo> modified = new ArrayList<AppInfo>();

    private IconCache mIconCache;

    AllAppsList(IconCache iconCache) {
        mIconCache = iconCache;
    }

    /** Adds the app unless one with the same component is there already. */
    public void add(AppInfo info) {
        // A linear search on the full component, so adding a package twice changes neither data
        // nor added the second time.
        if (findActivity(data, info.componentName)) {
            return;
        }
        data.add(info);
        added.add(info);
    }

    public void clear() {
        data.clear();
        added.clear();
        removed.clear();
        modified.clear();
    }

    public int size() {
        return data.size();
    }

    public AppInfo get(int index) {
        return data.get(index);
    }

    /** Adds the launchable activities of the package. */
    public void addPackage(Context context, String packageName) {
        final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
        for (ResolveInfo info : matches) {
            add(new AppInfo(info, mIconCache));
        }
    }

    /** Removes all the activities of the package. */
    public void removePackage(String packageName) {
        final List<AppInfo> data = this.data;
        // The loop walks backwards so that remove(i) only shifts entries it has already visited.
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo info = data.get(i);
            final ComponentName component = info.intent.getComponent();
            if (packageName.equals(component.getPackageName())) {
                removed.add(info);
                data.remove(i);
            }
        }
        // The package's icons are dropped from the cache even when no entry matched it.
        mIconCache.removeIconsForPkg(packageName);
    }

    /** Brings the activities of the package up to date: removed, changed and new ones. */
    public void updatePackage(Context context, String packageName) {
        final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
        // An empty result means the package has no launcher activity left, so every entry for it
        // is removed.
        if (matches.size() > 0) {
            // Find disabled/removed activities and remove them from data and add them
            // to the removed list.
            for (int i = data.size() - 1; i >= 0; i--) {
                final AppInfo applicationInfo = data.get(i);
                final ComponentName component = applicationInfo.intent.getComponent();
                if (packageName.equals(component.getPackageName())) {
                    if (!findActivity(matches, component)) {
                        removed.add(applicationInfo);
                        mIconCache.remove(component);
                        data.remove(i);
                    }
                }
            }

            // Find enabled activities and add them to the adapter
            // Also updates existing activities with new labels/icons
            for (ResolveInfo info : matches) {
                // For example, a package that had activities A and B and now has A and C gives: B
                // in removed, A in modified (its cache entry cleared, then title and icon filled
                // again on the same object), and C in added.
                AppInfo applicationInfo = findApplicationInfoLocked(
                        info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                if (applicationInfo == null) {
                    add(new AppInfo(info, mIconCache));
                } else {
                    mIconCache.remove(applicationInfo.componentName);
                    mIconCache.getTitleAndIcon(applicationInfo, info);
                    modified.add(applicationInfo);
                }
            }
        } else {
            removePackage(packageName);
        }
    }

    /** The launchable activities of the package. */
    static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setPackage limits the query to this one package.
        mainIntent.setPackage(packageName);

        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        // A null result becomes an empty list, so callers can always iterate over it.
        return apps != null ? apps : new ArrayList<ResolveInfo>();
    }

    /**
     * This overload compares the class name alone against each ResolveInfo; the one below compares
     * the whole ComponentName.
     */
    private static boolean findActivity(List<ResolveInfo> apps, ComponentName component) {
        final String className = component.getClassName();
        for (ResolveInfo info : apps) {
            if (info.activityInfo.name.equals(className)) {
                return true;
            }
        }
        return false;
    }

    private static boolean findActivity(ArrayList<AppInfo> apps, ComponentName component) {
        for (AppInfo info : apps) {
            if (info.componentName.equals(component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A linear search on both package and class; it returns null when the activity is not in data
     * yet.
     */
    private AppInfo findApplicationInfoLocked(String packageName, String className) {
        for (AppInfo info : data) {
            final ComponentName component = info.intent.getComponent();
            if (packageName.equals(component.getPackageName())
                    && className.equals(component.getClassName())) {
                return info;
            }
        }
        return null;
    }
}
