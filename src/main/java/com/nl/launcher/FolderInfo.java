/*
 * The data record of a folder: an ItemInfo of the folder type with an ordered list of shortcuts, a
 * title, a special tag and an optional custom bitmap. onAddToDatabase adds these to the base
 * item's values; the contents are not written there.
 */
package com.nl.launcher;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A folder on the desktop, in the dock or in the drawer, with the shortcuts it holds.
 */
public class FolderInfo extends ItemInfo {

    /** Whether the folder is open. */
    public boolean opened;

    /** True when the user gave the folder its own icon (bitmapIcon). */
    public boolean customIcon;

    public Bitmap bitmapIcon;

    /** Index of the drawer page the folder sits on. */
    public int cellLayoutIndex;

    /** The special folders, as the edit panel tags them. */
    public static final int SPECIAL_PRIVATE = 258;
    public static final int SPECIAL_MOST_USE = 259;

    /** Marks the special folders (SPECIAL_*), 0 for a plain folder. */
    public int specialTag;

    /** The apps and shortcuts in the folder. */
    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    public void add(ShortcutInfo item) {
        // Appends to the end, without checking for duplicates.
        contents.add(item);
    }

    public void remove(ShortcutInfo item) {
        // Removes the first equal entry; an item that is not present is ignored.
        contents.remove(item);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // A null title is stored as null, not converted to a string.
        values.put(LauncherSettings.Favorites.TITLE, title != null ? title.toString() : null);
        values.put(LauncherSettings.Favorites.SPECIAL_TAG, specialTag);
        // The icon type and bitmap are written only for a custom icon; otherwise those columns are
        // left to the base class.
        if (customIcon) {
            values.put(LauncherSettings.Favorites.ICONTYPE, LauncherSettings.Favorites.ICON_TYPE_BITMAP);
            writeBitmap(values, bitmapIcon);
        }
    }
}
