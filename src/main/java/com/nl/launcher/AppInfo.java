/*
 * Holds one drawer entry: the intent that launches an activity, along with its icon, install time,
 * drawer page and edit-panel markers. It can be built from a launcher ResolveInfo, which builds
 * the launch intent, reads the install time and lets the icon cache fill in the title and icon. It
 * can also be copied from another AppInfo, or left empty as a special edit-panel entry.
 * setActivity is the step that turns an entry into the application type.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

/**
 * An app in the drawer: a launchable activity of an installed package.
 */
public class AppInfo extends ItemInfo {

    /** The intent that starts the app. */
    public Intent intent;

    public Bitmap iconBitmap;

    /** True while iconBitmap is a low-resolution placeholder. */
    public boolean usingLowResIcon;

    public long firstInstallTime;

    /** Index of the drawer page the app sits on. */
    public int cellLayoutIndex;

    public boolean isInEditMode;

    /** Marks the special entries of the edit panel (folders: 256 to 261). */
    public int specialTag;

    /** An entry not yet bound to an app (setActivity makes it one): the edit panel's special
     *  entries, told apart by their type 1 and specialTag. */
    public AppInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    public AppInfo(AppInfo info) {
        super(info);
        // The intent is copied, so changing the copy's intent leaves the source's intent as it
        // was; the bitmap on the next line is the same object, shared by both.
        intent = info.intent == null ? null : new Intent(info.intent);
        iconBitmap = info.iconBitmap;
        usingLowResIcon = info.usingLowResIcon;
        firstInstallTime = info.firstInstallTime;
        cellLayoutIndex = info.cellLayoutIndex;
        isInEditMode = info.isInEditMode;
        specialTag = info.specialTag;
    }

    /** An app for the activity of a launcher ResolveInfo, with its label and icon from the cache. */
    public AppInfo(ResolveInfo info, IconCache iconCache) {
        this();
        String packageName = info.activityInfo.applicationInfo.packageName;
        componentName = new ComponentName(packageName, info.activityInfo.name);
        // NO_ID: the new app is not inside any container.
        container = ItemInfo.NO_ID;
        setActivity(componentName,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // If the package lookup fails, firstInstallTime stays 0 and the entry is still built.
        try {
            PackageManager pm = iconCache.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            firstInstallTime = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("AppInfo", "PackageManager.getPackageInfo failed for " + packageName);
        }
        // This comes last, after componentName and the intent are set on this object.
        iconCache.getTitleAndIcon(this, info);
    }

    final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        // This replaces the shortcut type set by the no-argument constructor, so any entry built
        // from a ResolveInfo ends up as an application.
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }

    public static void dumpApplicationInfoList(String tag, ArrayList<AppInfo> list) {
        Log.d(tag, "size=" + list.size());
        for (AppInfo info : list) {
            Log.d(tag, "   title=\"" + info.title + "\" iconBitmap=" + info.iconBitmap
                    + " firstInstallTime=" + info.firstInstallTime);
        }
    }
}
