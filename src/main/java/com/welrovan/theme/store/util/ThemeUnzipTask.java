/*
 * Extracts a zip archive into a destination folder on a background thread and, when every entry
 * was written, sends two broadcasts limited to the app's own package. doInBackground reads the
 * entries in order and writes each file through copy. Any exception reports the error, removes the
 * destination folder and yields false, so onPostExecute then broadcasts nothing. Only the
 * application context is kept, so the task holds no reference to the caller's context while it
 * runs.
 */
package com.welrovan.theme.store.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welrovan.theme.store.ThemeActions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded theme into its folder, then tells the store lists that a theme was
 * installed.
 */
public class ThemeUnzipTask extends AsyncTask<Void, Void, Boolean> {
    private final String zipPath;
    private final String destDir;
    private final Context context;

    public ThemeUnzipTask(String zipPath, String destDir, Context context) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File dest = new File(destDir);
        ZipInputStream zip = null;
        try {
            // The trailing separator makes the prefix test exact: with root "/data/t/" an entry
            // resolving to "/data/tx/a" does not match, while a bare "/data/t" would let it
            // through.
            String root = dest.getCanonicalPath() + File.separator;
            zip = new ZipInputStream(new FileInputStream(zipPath));
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dest, entry.getName());
                // Entries whose canonical path lands outside the destination, such as "../x", are
                // skipped rather than written.
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made first because an archive may list a file before its
                // directory entry, or without one.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(zip, out);
                } finally {
                    // Each output is closed per entry even if copy throws; the zip stream stays
                    // open for the next entry and is closed once in the outer finally.
                    StreamUtils.close(out);
                }
            }
            return true;
        } catch (Exception e) {
            CrashReporter.report(e);
            // A failed extraction removes the whole destination, including entries already
            // written.
            ThemeFiles.delete(destDir);
            return false;
        } finally {
            StreamUtils.close(zip);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        // On a ZipInputStream, read returns -1 at the end of the current entry, so the loop stops
        // there and does not cross into the next entry.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    @Override
    protected void onPostExecute(Boolean unzipped) {
        if (unzipped) {
            Intent intent = new Intent(ThemeActions.installedThemeAction);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            Intent update = new Intent("action_theme_install_update");
            update.setPackage(context.getPackageName());
            context.sendBroadcast(update);
        }
    }
}
