/*
 * Reads another launcher's home-screen database and copies it into this app. Subclasses give an
 * authority, package name and label. doImport queries that provider's favorites and
 * workspaceScreens tables and hands the cursors to a fresh ImportManager, which rewrites this
 * app's own tables.
 */
package com.nl.launcher.importdb;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.welrovan.nl.R;

public abstract class ImportDesktopDb {
    public abstract String getAuthority();

    public abstract String getPackageName();

    public abstract String getAppName();

    /**
     * Any failure of the package-manager lookup, such as the package not being installed, leaves
     * the icon null and falls back to the bundled launcher icon.
     */
    public final Drawable getAppIcon(Context context) {
        Drawable appIcon = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            appIcon = packageManager.getApplicationIcon(getPackageName());
        } catch (Exception localException) {
        }
        if (appIcon == null)
            appIcon = context.getResources().getDrawable(
                    R.mipmap.ic_launcher_application);
        return appIcon;
    }

    /**
     * Returns false only when the favorites query or parsing throws. A null favorites cursor still
     * returns true and writes nothing, because the manager then has no rows to move.
     */
    public final boolean doImport(Context context, ImportDesktopDb item) {
        ContentResolver cr = context.getContentResolver();
        ImportManager manager = new ImportManager();
        try {
            Cursor cursor = cr
                    .query(Uri.parse("content://" + getAuthority()
                            + "/favorites?notify=true"), null, null, null, null);
            manager.setupFavoritesData(context, cursor, item);
        } catch (Exception localException) {
            return false;
        }
        // Only a throwing query reaches the fallback, because setupWorkspaceScreensData catches
        // its own errors. The fallback rebuilds the screens from the favorites already read.
        try {
            Cursor cursor = cr.query(
                    Uri.parse("content://" + getAuthority()
                            + "/workspaceScreens?notify=true"), null, null, null, null);
            manager.setupWorkspaceScreensData(cursor);
        } catch (Exception localException) {
            manager.setupWorkspaceScreensDataByFavorites();
        }
        manager.moveData(context, cr);
        return true;
    }
}
