/*
 * Writes a desktop folder with three single-colour shortcut icons straight into the favourites
 * provider, then starts the Launcher activity under Robolectric with native graphics and draws the
 * folder icon into a bitmap whose pixels the tests search. drawFolder sets the preview style
 * before it rewrites the rows and builds a fresh Launcher, so the new home screen reads that style
 * when it lays out the folder. The reset hook runs before and after every test. The second test
 * also calls it by hand between its two drawings, so the second Launcher is built from a cleared
 * application state.
 */
package com.nl.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.nl.launcher.LauncherSettings.Favorites;
import com.nl.launcher.setting.data.SettingData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** A desktop folder draws its shortcuts in the preview style the settings chose. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderPreviewTest {
    /**
     * Shortcut i gets COLORS[i] as its icon and cell x = i, so each of the three icons can be
     * found in the picture by its own colour.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private Context context;

    @Before
    @After
    public void forgetAppState() {
        context = RuntimeEnvironment.getApplication();
        // Clears the launcher's process-wide state, so the next Launcher built reads the provider
        // and the settings afresh instead of reusing a model loaded earlier.
        LauncherStart.forgetAppState();
    }

    /**
     * Every row goes on screen 1, row 0, one cell wide and high. Only shortcuts get an intent and
     * an icon, so for a folder the colour argument is ignored.
     */
    private void save(long id, int itemType, String title, long container, int x, int color) {
        ContentValues v = new ContentValues();
        v.put(Favorites._ID, id);
        v.put(Favorites.TITLE, title);
        v.put(Favorites.ITEM_TYPE, itemType);
        v.put(Favorites.CONTAINER, container);
        v.put(Favorites.SCREEN, 1);
        v.put(Favorites.CELLX, x);
        v.put(Favorites.CELLY, 0);
        v.put(Favorites.SPANX, 1);
        v.put(Favorites.SPANY, 1);
        if (itemType == Favorites.ITEM_TYPE_SHORTCUT) {
            // Each shortcut's intent names its own package, "p" plus its id (for example "p31"),
            // so the three intents differ.
            v.put(Favorites.INTENT, new Intent(Intent.ACTION_VIEW).setPackage("p" + id).toUri(0));
            // A 48×48 bitmap is filled with one opaque colour and stored as PNG at quality 100.
            // PNG is lossless, so the decoded icon keeps exactly the value that shows() compares
            // with ==.
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            icon.eraseColor(color);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, png);
            v.put(Favorites.ICONTYPE, Favorites.ICON_TYPE_BITMAP);
            v.put(Favorites.ICON, png.toByteArray());
        }
        context.getContentResolver().insert(Favorites.CONTENT_URI, v);
    }

    /** The folder icon of a home screen started with the style set, drawn into a picture. */
    private Bitmap drawFolder(String style) throws Exception {
        // The style is stored first; the Launcher built below reads it when it binds the folder.
        SettingData.setFolderIconPreviewStyle(context, style);
        // Emptying both tables means only the rows written below exist, even when one test calls
        // drawFolder twice.
        context.getContentResolver().delete(Favorites.CONTENT_URI, null, null);
        context.getContentResolver().delete(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null);
        ContentValues screen = new ContentValues();
        screen.put("_id", 1L);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        // The folder is item 30 at cell (0,0). Shortcuts 31, 32 and 33 name 30 as their container,
        // which places them inside the folder rather than on the desktop.
        save(30, Favorites.ITEM_TYPE_FOLDER, "Folder", Favorites.CONTAINER_DESKTOP, 0, 0);
        for (int i = 0; i < COLORS.length; i++) {
            save(31 + i, Favorites.ITEM_TYPE_SHORTCUT, "s" + i, 30, i, COLORS[i]);
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Lets the loader's queued work finish, so the workspace is bound before the view is read.
        LauncherStart.idle();
        // Cell (0,0) of screen 1 is where the folder row was saved.
        View folder = launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        assertTrue(folder instanceof FolderIcon);
        // The bitmap takes the view's laid-out size, and the view draws itself into it at its own
        // origin.
        Bitmap b = Bitmap.createBitmap(folder.getWidth(), folder.getHeight(), Bitmap.Config.ARGB_8888);
        folder.draw(new Canvas(b));
        // Keeps a PNG of each drawing under target, named by style, for looking at by eye. The try
        // closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "folder-" + style + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return b;
    }

    /**
     * Scans every pixel for an exact ARGB match and returns on the first hit. A blended or
     * anti-aliased pixel does not count, and a bitmap with no pixels gives false.
     */
    private static boolean shows(Bitmap b, int color) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void grid2StyleDrawsEachShortcutOfTheFolder() throws Exception {
        // In the grid2 style each of the three shortcut colours must appear somewhere in the
        // folder icon.
        Bitmap b = drawFolder("grid2");
        for (int color : COLORS) {
            assertTrue(shows(b, color));
        }
    }

    @Test
    public void stackStyleDrawsTheFolderOtherwise() throws Exception {
        // In the stack style at least the first shortcut's colour shows. After a reset, the same
        // folder drawn in the line style must differ from it in at least one pixel, as sameAs
        // compares.
        Bitmap stack = drawFolder("stack");
        assertTrue(shows(stack, Color.RED));
        forgetAppState();
        Bitmap line = drawFolder("line");
        assertFalse(stack.sameAs(line));
    }
}
