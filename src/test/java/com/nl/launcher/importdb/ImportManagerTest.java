package com.nl.launcher.importdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.nl.launcher.LauncherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ImportManagerTest {

    /** Another launcher's provider: two desktop items on two screens. */
    public static class OtherLauncherProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if ("workspaceScreens".equals(uri.getLastPathSegment())) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "screenRank"});
                c.addRow(new Object[] {0L, 0});
                c.addRow(new Object[] {1L, 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "itemType", "container", "screen",
                    "cellX", "cellY", "spanX", "spanY", "title", "intent", "iconType", "iconPackage",
                    "iconResource", "icon"});
            c.addRow(new Object[] {7L, 1, -100, 0, 1, 2, 1, 1, "Notes",
                    "#Intent;action=android.intent.action.VIEW;end", 0, null, null, null});
            c.addRow(new Object[] {8L, 1, -100, 1, 3, 0, 1, 1, "Music",
                    "#Intent;action=android.intent.action.MUSIC_PLAYER;end", 0, null, null, null});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void copiesFavoritesAndScreensFromAnotherLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(OtherLauncherProvider.class)
                .create("com.android.launcher2.settings");

        ImportDesktopDb source = new NativeDesktopDb();
        assertTrue(source.doImport(context, source));

        Cursor screens = context.getContentResolver().query(
                LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null, null, null);
        HashSet<Long> screenIds = new HashSet<Long>();
        while (screens.moveToNext()) {
            screenIds.add(screens.getLong(screens.getColumnIndexOrThrow("_id")));
        }
        screens.close();
        assertEquals(2, screenIds.size());

        Cursor favorites = context.getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, null, null, "_id");
        assertEquals(2, favorites.getCount());
        favorites.moveToFirst();
        assertEquals("Notes", favorites.getString(favorites.getColumnIndexOrThrow("title")));
        assertEquals(2, favorites.getInt(favorites.getColumnIndexOrThrow("cellY")));
        do {
            // Every imported item sits on a screen the screen table has.
            long screen = favorites.getLong(favorites.getColumnIndexOrThrow("screen"));
            assertTrue("screen " + screen + " of " + screenIds, screenIds.contains(screen));
        } while (favorites.moveToNext());
        favorites.close();
    }
}
