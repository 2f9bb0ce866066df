/*
 * Stores lookup keys for app labels in a SQLite table, one row per key, with rows removed per
 * package.
 */
package com.nl.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/** The search keys of the apps' labels, kept in a small database: one row per key of a label. */
public class SearchIndex extends SQLiteOpenHelper {

    private static final String DB_NAME = "search_index.db";
    private static final String TABLE = "app_index";
    private static SearchIndex sInstance;

    private SearchIndex(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized SearchIndex getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the shared helper from holding on to an activity.
            sInstance = new SearchIndex(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "label TEXT, pkg TEXT, search_key TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema change throws away all rows, so the index must be filled again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insert(String label, String pkg, String key) {
        ContentValues values = new ContentValues();
        values.put("label", label);
        values.put("pkg", pkg);
        // Keys are stored lower-cased in the root locale, like PinyinSplitter's keys; a null key
        // is stored as an empty one.
        values.put("search_key", key == null ? "" : key.toLowerCase(Locale.ROOT));
        // The first call opens the database file, creating the table through onCreate.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void removeByPackage(String pkg) {
        // Removes every key row of the package at once, so an app's keys can be replaced by
        // removing them and inserting again.
        getWritableDatabase().delete(TABLE, "pkg = ?", new String[]{pkg == null ? "" : pkg});
    }
}
