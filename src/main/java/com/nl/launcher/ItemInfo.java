/*
 * Holds the placement every launcher item shares: row id, type, container, screen or dock rank,
 * cell, span and minimum span, plus title and component. copyFrom and the copy constructor copy
 * these fields from another item. onAddToDatabase and writeBitmap turn them into ContentValues for
 * a favorites row, and flattenBitmap encodes an icon as PNG bytes for the ICON column. getIntent
 * returns null here, for subclasses that start something to override.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Something on the desktop, in the dock, in a folder or in the app drawer: where it sits and how
 * big it is. Rows of the favorites table are read into and written from these fields.
 */
public class ItemInfo {

    /**
     * -1 marks an item that has no row, container or screen yet.
     */
    public static final int NO_ID = -1;

    /** The id in the favorites table, NO_ID when not stored yet. */
    public long id = NO_ID;

    /** One of LauncherSettings.Favorites.ITEM_TYPE_*. */
    public int itemType;

    /** CONTAINER_DESKTOP, CONTAINER_HOTSEAT, or the id of the folder holding the item. */
    public long container = NO_ID;

    /** The workspace screen id, or the rank in the hotseat. */
    public long screenId = -1;

    /**
     * -1 until the item is placed in a cell.
     */
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    /**
     * The smallest span the item may be resized to; 1x1 unless set.
     */
    public int minSpanX = 1;
    public int minSpanY = 1;

    public CharSequence title;

    public ComponentName componentName;

    public ItemInfo() {
    }

    ItemInfo(ItemInfo info) {
        copyFrom(info);
    }

    /**
     * A shallow copy: title and componentName end up as the same objects as the source's.
     */
    public void copyFrom(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screenId = info.screenId;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        title = info.title;
        componentName = info.componentName;
    }

    /** The intent this item starts; items that start nothing return null. */
    public Intent getIntent() {
        return null;
    }

    /** Writes the fields of this item into a favorites row. */
    void onAddToDatabase(ContentValues values) {
        // Only type, container, screen, cell and span are written; id, minimum spans, title and
        // component are left to the caller or subclasses.
        values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screenId);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
    }

    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        // A null bitmap writes no ICON column at all, so it never clears a stored icon.
        if (bitmap != null) {
            values.put(LauncherSettings.Favorites.ICON, flattenBitmap(bitmap));
        }
    }

    /** The bitmap as PNG bytes, or null when it cannot be written. */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        // The raw ARGB size as the buffer's starting capacity, e.g. 48x48 gives 9216 bytes; PNG
        // output is usually smaller, and the stream grows if it is not.
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            // PNG is lossless, so the quality of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w("Favorite", "Could not write icon");
            return null;
        }
    }
}
