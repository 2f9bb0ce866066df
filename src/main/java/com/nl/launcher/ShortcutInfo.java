/*
 * The model of a launchable desktop item: its intent, its icon bitmap and the flags that tell
 * where the icon came from. The constructors build it from a component through the icon cache,
 * copy another shortcut, or copy a drawer app. The icon is fetched lazily from the cache by
 * component. onAddToDatabase writes the title and intent URI into a row, and, depending on the
 * icon flags, the bitmap and icon resource.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app or shortcut on the desktop, in the dock or in a folder.
 */
public class ShortcutInfo extends ItemInfo {

    /** The intent used to start the application. */
    public Intent intent;

    /** True when the icon was taken from the shortcut's own resource (iconResource). */
    boolean customIcon;

    /** True when the item uses the app's icon from the icon cache. */
    boolean usingFallbackIcon;

    /**
     * Set to false after updateIcon fetches from the cache; otherwise copied as is from the source
     * item.
     */
    public boolean usingLowResIcon;

    /** Where the icon came from, when it was given as a resource. */
    Intent.ShortcutIconResource iconResource;

    private Bitmap mIcon;

    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    /** A shortcut that starts the activity, titled and drawn as the icon cache has it. */
    public ShortcutInfo(ComponentName componentName, IconCache iconCache) {
        this();
        this.componentName = componentName;
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // These flags start the app in its own task and reset that task if needed when it is
        // brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Replaces the shortcut type set by this().
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        iconCache.getTitleAndIcon(this);
    }

    public ShortcutInfo(ShortcutInfo info) {
        super(info);
        // The title becomes a plain String copy and the intent is copied too, so later edits to
        // one item's intent leave the other alone.
        title = info.title == null ? null : info.title.toString();
        intent = info.intent == null ? null : new Intent(info.intent);
        if (info.iconResource != null) {
            iconResource = new Intent.ShortcutIconResource();
            iconResource.packageName = info.iconResource.packageName;
            iconResource.resourceName = info.iconResource.resourceName;
        }
        // The bitmap is shared by reference, not copied.
        mIcon = info.mIcon;
        customIcon = info.customIcon;
        usingFallbackIcon = info.usingFallbackIcon;
        usingLowResIcon = info.usingLowResIcon;
    }

    /** A desktop copy of a drawer app. */
    public ShortcutInfo(AppInfo info) {
        super(info);
        title = info.title == null ? null : info.title.toString();
        intent = info.intent == null ? null : new Intent(info.intent);
        mIcon = info.iconBitmap;
        usingLowResIcon = info.usingLowResIcon;
        customIcon = false;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    public void setIcon(Bitmap b) {
        mIcon = b;
    }

    /** The icon, fetched from the cache first when none is set. */
    public Bitmap getIcon(IconCache iconCache) {
        // If the intent names no component, updateIcon does nothing and null is returned.
        if (mIcon == null) {
            updateIcon(iconCache);
        }
        return mIcon;
    }

    public void updateIcon(IconCache iconCache) {
        if (intent != null && intent.getComponent() != null) {
            mIcon = iconCache.getIcon(intent.getComponent());
            // Marks the icon as the cache's default, which makes onAddToDatabase skip storing it.
            usingFallbackIcon = iconCache.isDefaultIcon(mIcon);
            usingLowResIcon = false;
        }
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** The package the intent names; "" when it names none (the icon editor keys on ""). */
    public String getPackageName() {
        if (intent == null) {
            return "";
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        // Falls back to the intent's explicit package before returning an empty string.
        return intent.getPackage() != null ? intent.getPackage() : "";
    }

    public String getClassName() {
        if (intent == null || intent.getComponent() == null) {
            return "";
        }
        return intent.getComponent().getClassName();
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        String titleStr = title != null ? title.toString() : null;
        values.put(LauncherSettings.Favorites.TITLE, titleStr);
        String uri = intent != null ? intent.toUri(0) : null;
        values.put(LauncherSettings.Favorites.INTENT, uri);
        // A custom icon is stored with the bitmap type. Otherwise the row gets the resource type,
        // and the bitmap is written only when it is not the fallback, so a default icon is never
        // saved.
        if (customIcon) {
            values.put(LauncherSettings.Favorites.ICONTYPE, LauncherSettings.Favorites.ICON_TYPE_BITMAP);
            writeBitmap(values, mIcon);
        } else {
            if (!usingFallbackIcon) {
                writeBitmap(values, mIcon);
            }
            values.put(LauncherSettings.Favorites.ICONTYPE, LauncherSettings.Favorites.ICON_TYPE_RESOURCE);
            if (iconResource != null) {
                values.put(LauncherSettings.Favorites.ICON_PACKAGE, iconResource.packageName);
                values.put(LauncherSettings.Favorites.ICON_RESOURCE, iconResource.resourceName);
            }
        }
    }
}
