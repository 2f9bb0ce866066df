/*
 * Serves a read-only SQLite table through a content provider. The table is built and filled from a
 * bundled text resource the first time the database is opened, and later queries read it as it is.
 * Callers go through the static query helper, which asks the resolver for the provider's fixed
 * URI. Every write operation is refused.
 */
package com.calvetec.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.calvetec.battery.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The table of known app cache paths the junk cleaner looks for. Its rows ship as the tab-separated
 * text res/raw/cache_paths (one row a line: app name in Chinese, app name, package, path relative
 * to external storage); the provider loads them into the table on first use. Columns of a query:
 * 0 _id, 1 app name (zh), 2 app name, 3 package, 4 path.
 */
public final class CacheDatabase extends ContentProvider {
    /**
     * The authority in this URI has to match the provider's declared authority, or the resolver
     * will not route the static query here.
     */
    static final Uri CONTENT_URI = Uri.parse("content://com.calvetec.battery.cachepaths/cache_path");
    private static final String TABLE = "cache_path";

    private SQLiteOpenHelper helper;

    public static Cursor query(ContentResolver resolver) {
        return resolver.query(CONTENT_URI, null, null, null, null);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is made here. The database file is opened, and on the first run created
        // and filled, at the first getReadableDatabase call in query.
        helper = new SQLiteOpenHelper(getContext(), "cache_paths.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs once, when the database file does not exist yet, inside the transaction the
                // helper opens for creation.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_name_zh TEXT,"
                        + " app_name TEXT, package_name TEXT, path TEXT)");
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            getContext().getResources().openRawResource(R.raw.cache_paths), "UTF-8"));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Each line of exactly four tab-separated fields becomes one row.
                            // Lines with more or fewer fields, including blank ones, are skipped.
                            // split drops trailing empty fields, so a line that ends with an empty
                            // path also yields three fields and is skipped.
                            String[] cols = line.split("\t");
                            if (cols.length != 4) continue;
                            ContentValues values = new ContentValues();
                            values.put("app_name_zh", cols[0]);
                            values.put("app_name", cols[1]);
                            values.put("package_name", cols[2]);
                            values.put("path", cols[3]);
                            db.insert(TABLE, null, values);
                        }
                    } finally {
                        // Closing in finally releases the resource stream even when an insert
                        // throws.
                        reader.close();
                    }
                } catch (IOException e) {
                    // Throwing aborts the creation transaction, so the table is not left half
                    // filled, and the next open runs creation again.
                    throw new IllegalStateException("cache_paths unreadable", e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection argument is ignored. Every query returns the five columns in the fixed
        // order the class comment gives, and the caller's selection, arguments and sort order are
        // passed through.
        return helper.getReadableDatabase().query(TABLE, new String[]{"_id", "app_name_zh", "app_name", "package_name", "path"},
                selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
