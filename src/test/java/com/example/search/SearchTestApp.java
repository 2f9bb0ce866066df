package com.example.search;

import com.example.search.model.AppInfo2;
import com.nl.launcher.LauncherApplication;

import java.util.ArrayList;

/** The launcher's Application with the apps a test installs, until LauncherApplication supplies them itself. */
public class SearchTestApp extends LauncherApplication implements AppProvider {
    static final ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();

    @Override
    public ArrayList<AppInfo2> getRecentApps() {
        return new ArrayList<AppInfo2>(apps.subList(0, Math.min(2, apps.size())));
    }

    @Override
    public ArrayList<AppInfo2> getAllApps() {
        return apps;
    }
}
