/*
 * Publishes the application context through a static and hands the same Application to
 * LauncherAppState when the process starts. On terminate it tears that state down, but only if the
 * state was ever created. For the search page it answers AppProvider calls. getAllApps reads the
 * model's drawer list, or falls back to asking the PackageManager directly. getRecentApps looks up
 * the launch manager's recent component names in that same list.
 */
package com.nl.launcher;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;

import com.example.search.AppProvider;
import com.example.search.model.AppInfo2;
import com.nl.launcher.data.DrawerSortByFavoriteManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher's Application: it keeps the app context for the static helpers, starts the
 * launcher's state, and gives the search page and the sidebar the installed apps.
 */
public class LauncherApplication extends Application implements AppProvider {

    /**
     * Stays null until onCreate runs, so getContext returns null before the Application has
     * started.
     */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        LauncherAppState.setApplicationContext(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // getInstanceNoCreate avoids building the launcher state only to shut it down again.
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app != null) {
            app.onTerminate();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The drawer's apps, as the model loaded them; before the model has loaded, the launchable
     * activities the PackageManager lists, sorted by name.
     */
    @Override
    public ArrayList<AppInfo2> getAllApps() {
        LauncherAppState app = LauncherAppState.getInstance();
        // Works on a copy of mBgAllAppsList.data, so the fallback below fills and sorts only this
        // local list and never the model's own.
        List<AppInfo> apps = new ArrayList<AppInfo>(app.getModel().mBgAllAppsList.data);
        if (apps.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo ri : getPackageManager().queryIntentActivities(main, 0)) {
                apps.add(new AppInfo(ri, app.getIconCache()));
            }
            Collections.sort(apps, LauncherModel.getAppNameComparator());
        }
        ArrayList<AppInfo2> result = new ArrayList<AppInfo2>(apps.size());
        for (AppInfo info : apps) {
            result.add(toAppInfo2(info));
        }
        return result;
    }

    /**
     * The apps launched last, newest first, as the launcher counts launches
     * (DrawerSortByFavoriteManager): one row of the search page's four.
     */
    @Override
    public ArrayList<AppInfo2> getRecentApps() {
        // Asks the launch-count manager for four recent entries. Each entry is matched by
        // component against the full app list, so an app that is no longer listed is skipped and
        // the result can hold fewer than four.
        List<String> recent = DrawerSortByFavoriteManager.getInstance(this).getRecentsFavoriteList(4);
        ArrayList<AppInfo2> all = getAllApps();
        ArrayList<AppInfo2> result = new ArrayList<AppInfo2>();
        for (String flattened : recent) {
            ComponentName cn = ComponentName.unflattenFromString(flattened);
            for (AppInfo2 app : all) {
                // An entry that cannot be unflattened gives a null cn and matches no app.
                if (cn != null && app.intent != null && cn.equals(app.intent.getComponent())) {
                    result.add(app);
                    break;
                }
            }
        }
        return result;
    }

    private AppInfo2 toAppInfo2(AppInfo info) {
        AppInfo2 app = new AppInfo2();
        // Each field becomes null when its source is null. The intent is copied with the Intent
        // copy constructor, so changes on the search side do not reach the model's intent.
        app.icon = info.iconBitmap == null ? null : new BitmapDrawable(getResources(), info.iconBitmap);
        app.label = info.title == null ? null : info.title.toString();
        app.packageName = info.componentName == null ? null : info.componentName.getPackageName();
        app.intent = info.intent == null ? null : new Intent(info.intent);
        return app;
    }
}
