/*
 * Opens the SQLite file user_fonts.db and creates its one table, UserFontsTable, with the text
 * columns pkgName, appName, FontName and path.
 */
package com.nl.launcher.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the fonts UserFonts found: one row per font file, with the app (or folder) it
 * came from.
 */
public class FontDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "user_fonts.db";
    private static final int DATABASE_VERSION = 1;

    public FontDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS UserFontsTable (pkgName TEXT, appName TEXT, FontName TEXT, path TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops the table with all its rows and creates it again empty, so no font
        // rows carry over to a new version.
        db.execSQL("DROP TABLE IF EXISTS UserFontsTable");
        onCreate(db);
    }
}
