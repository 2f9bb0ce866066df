/*
 * Two recursive walks feed it. scanDirectory sorts files by name into the four temp lists with
 * running counts and sizes, and findBigFiles collects large non-APK files. Both stop as soon as
 * running is false and keep what they found so far. The lists skip files already recorded, so
 * scanning the same tree twice does not double any total. runStep and clearTemp then delete from
 * those lists, and the public counters mirror them for display.
 */
package com.calvetec.cleanup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds junk files on storage and deletes them by kind. The temp rows are, in order: 0 temp files
 * (.tmp/.temp), 1 log files (.log), 2 APK files, 3 other junk (files under .thumbnails). Big files
 * are files of BIG_FILE_SIZE or more. runStep(i) deletes what the scans recorded for row i (4: the
 * big files) and zeroes its totals; before a scan it has nothing to delete. runStep(5) drops the
 * APKs whose files were deleted elsewhere.
 */
public final class CacheCleaner {
    static final long BIG_FILE_SIZE = 10L * 1024 * 1024;

    public boolean running = true;
    public List<File> bigFiles = new ArrayList<File>();
    public int tempCount, logCount, apkCount, otherCount;
    public long tempSize, logSize, apkSize, otherSize;

    private final PackageManager packageManager;
    private final List<File> tempFiles = new ArrayList<File>();
    private final List<File> logFiles = new ArrayList<File>();
    private final List<File> apkFiles = new ArrayList<File>();
    private final List<File> otherFiles = new ArrayList<File>();
    private final List<ApkFile> apks = new ArrayList<ApkFile>();

    public CacheCleaner(Context context) {
        packageManager = context.getPackageManager();
    }

    public List<ApkFile> getApks() {
        return apks;
    }

    /** Records the temp, log, APK and other junk files under dir. */
    public void scanDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable path or a non-directory, which ends this
        // branch.
        if (files == null) return;
        for (File file : files) {
            if (!running) return;
            if (file.isDirectory()) {
                scanDirectory(file);
                continue;
            }
            // Lower-cased so that .TMP or .Log match too.
            String name = file.getName().toLowerCase();
            long size = file.length();
            if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                // contains compares paths in a linear search, which keeps a rescan from counting a
                // file twice.
                if (tempFiles.contains(file)) continue;
                tempFiles.add(file);
                tempCount++;
                tempSize += size;
            } else if (name.endsWith(".log")) {
                if (logFiles.contains(file)) continue;
                logFiles.add(file);
                logCount++;
                logSize += size;
            } else if (name.endsWith(".apk")) {
                if (apkFiles.contains(file)) continue;
                apkFiles.add(file);
                apkCount++;
                apkSize += size;
                apks.add(readApk(file));
            } else if (".thumbnails".equals(dir.getName())) {
                // Reached only for files directly inside a folder named .thumbnails, since deeper
                // calls pass their own folder; .tmp, .log and .apk files there go to their own
                // rows first.
                if (otherFiles.contains(file)) continue;
                otherFiles.add(file);
                otherCount++;
                otherSize += size;
            }
        }
    }

    /** Records the big files on external storage. */
    public void scanExternal(File root) {
        findBigFiles(root);
    }

    /** Records the big files of the extra cache directory. */
    public void scanCustom(File dir) {
        findBigFiles(dir);
    }

    private void findBigFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (!running) return;
            if (file.isDirectory()) {
                findBigFiles(file);
            } else if (file.length() >= BIG_FILE_SIZE && !file.getName().toLowerCase().endsWith(".apk") && !bigFiles.contains(file)) {
                // At least 10 MiB (10485760 bytes) and not an APK. A large .log or .tmp file is
                // recorded both here and in its temp row.
                bigFiles.add(file);
            }
        }
    }

    private ApkFile readApk(File file) {
        String path = file.getAbsolutePath();
        String label = file.getName();
        Drawable icon = packageManager.getDefaultActivityIcon();
        boolean installed = false;
        String detail = SizeFormatter.format(file.length());
        PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo app = info.applicationInfo;
            // Pointing both source paths at the archive lets loadLabel and loadIcon read resources
            // from a package that is not installed.
            app.sourceDir = path;
            app.publicSourceDir = path;
            label = app.loadLabel(packageManager).toString();
            icon = app.loadIcon(packageManager);
            // The detail becomes the version name, two spaces, then the formatted size.
            detail = info.versionName + "  " + detail;
            try {
                // Installed means a package with the archive's package name is present, whatever
                // its version.
                packageManager.getPackageInfo(info.packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return new ApkFile(path, file.length(), icon, label, installed, detail);
    }

    /** Deletes all four temp rows. */
    public void clearTemp() {
        // Rows 0 to 3 only; big files (step 4) are left.
        for (int i = 0; i <= 3; i++) runStep(i);
    }

    public void runStep(int step) {
        switch (step) {
            case 0:
                delete(tempFiles);
                tempCount = 0;
                tempSize = 0;
                break;
            case 1:
                delete(logFiles);
                logCount = 0;
                logSize = 0;
                break;
            case 2:
                delete(apkFiles);
                // The ApkFile rows go with the files, so the APK list empties too.
                apks.clear();
                apkCount = 0;
                apkSize = 0;
                break;
            case 3:
                delete(otherFiles);
                otherCount = 0;
                otherSize = 0;
                break;
            case 4:
                // Big files have no counters to zero.
                delete(bigFiles);
                break;
            case 5:
                // Entries are dropped only for files that no longer exist; the count and size are
                // then rebuilt from the files that remain.
                List<ApkFile> gone = new ArrayList<ApkFile>();
                for (ApkFile apk : apks) {
                    if (!new File(apk.getPath()).exists()) gone.add(apk);
                }
                apks.removeAll(gone);
                List<File> goneFiles = new ArrayList<File>();
                for (File file : apkFiles) {
                    if (!file.exists()) goneFiles.add(file);
                }
                apkFiles.removeAll(goneFiles);
                apkCount = apkFiles.size();
                apkSize = 0;
                for (File file : apkFiles) apkSize += file.length();
                break;
            default:
                break;
        }
    }

    private static void delete(List<File> files) {
        for (File file : files) file.delete();
        // Cleared whatever delete returned, so a file that could not be removed is no longer
        // tracked.
        files.clear();
    }
}
