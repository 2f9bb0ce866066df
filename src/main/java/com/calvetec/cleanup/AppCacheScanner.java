/*
 * Runs one background pass over the installed apps, adding up each app's cache folders and keeping
 * those with a non-zero total. Callers set the listener, set running to true and then execute
 * scanTask. With running false the loop stops before the first app, and clearing it later stops
 * the scan early. clearCache empties the same folders for every app found, then clears the list.
 */
package com.calvetec.cleanup;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.calvetec.clean.CleanFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sums the cache folders of every installed app (its data cache and its cache on external
 * storage, where this app may read them), reporting progress through CleanFragment's
 * packageCacheSize and currentAppName, and clears them on request.
 */
public final class AppCacheScanner {
    public interface ScanListener {
        void onAppsLoaded(List<AppItem> apps);

        void onCacheCleared();
    }

    public boolean running;
    /**
     * Built once in the constructor, and an AsyncTask runs only once, so each scanner scans a
     * single time.
     */
    public AsyncTask<Void, Void, List<AppItem>> scanTask;

    private final PackageManager packageManager;
    private final SizeFormatter sizeFormatter = SizeFormatter.getInstance();
    private final List<AppItem> apps = new ArrayList<AppItem>();
    private ScanListener listener;

    public AppCacheScanner(PackageManager packageManager) {
        this.packageManager = packageManager;
        scanTask = new AsyncTask<Void, Void, List<AppItem>>() {
            @Override
            protected List<AppItem> doInBackground(Void... params) {
                for (ApplicationInfo app : AppCacheScanner.this.packageManager.getInstalledApplications(0)) {
                    // Checked before each app, so a stop takes effect between apps, not inside a
                    // folder walk.
                    if (!running || isCancelled()) break;
                    String label = app.loadLabel(AppCacheScanner.this.packageManager).toString();
                    CleanFragment.currentAppName = label;
                    long size = 0;
                    for (File dir : cacheDirs(app)) size += sizeFormatter.sizeOf(dir);
                    if (size > 0) {
                        AppItem item = new AppItem();
                        item.size = size;
                        item.label = label;
                        item.packageName = app.packageName;
                        item.icon = app.loadIcon(AppCacheScanner.this.packageManager);
                        // Locked because getApps may copy the list from another thread while the
                        // scan adds to it.
                        synchronized (apps) {
                            apps.add(item);
                        }
                        CleanFragment.packageCacheSize += size;
                    }
                }
                return getApps();
            }

            @Override
            protected void onPostExecute(List<AppItem> result) {
                running = false;
                // Runs on the main thread. A cancelled task gets no onPostExecute, so then the
                // listener hears nothing and running keeps its value.
                if (listener != null) listener.onAppsLoaded(result);
            }
        };
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public List<AppItem> getApps() {
        synchronized (apps) {
            // Returns a copy, so callers can iterate while the background scan keeps adding.
            return new ArrayList<AppItem>(apps);
        }
    }

    /** Empties the cache folders of the apps found; size is what the scan counted for them. */
    public void clearCache(long size) {
        for (AppItem item : getApps()) {
            try {
                // Only the contents are deleted; the cache folders themselves remain. A package
                // removed since the scan is skipped.
                for (File dir : cacheDirs(packageManager.getApplicationInfo(item.packageName, 0))) {
                    File[] files = dir.listFiles();
                    if (files == null) continue;
                    for (File file : files) sizeFormatter.deleteFile(file);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since the scan
            }
        }
        synchronized (apps) {
            apps.clear();
        }
        if (listener != null) listener.onCacheCleared();
    }

    private static List<File> cacheDirs(ApplicationInfo app) {
        List<File> dirs = new ArrayList<File>();
        // The internal cache is included only when the app has a data directory; the external path
        // is always built, even when it does not exist.
        if (app.dataDir != null) dirs.add(new File(app.dataDir, "cache"));
        dirs.add(new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.packageName + "/cache"));
        return dirs;
    }
}
