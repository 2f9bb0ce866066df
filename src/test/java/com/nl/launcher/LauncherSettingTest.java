/*
 * Drives the launcher's settings end to end under Robolectric. LauncherStart starts the home
 * activity, OpenSettings opens LauncherSetting from it and clicks a preference by key, and the
 * test then works the dialog that appears. It then finishes the settings and starts and resumes
 * home so the workspace shows the new value. Desktop rows and screens are written into the
 * provider before the home starts. Apps are registered in the shadow package manager with an
 * intent filter so the loader and the pickers find them. The reset of the app state runs around
 * each test, and again mid-test wherever a process restart is being acted out.
 */
package com.nl.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.DialogPreference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nl.launcher.LauncherSettings.Favorites;
import com.nl.launcher.config.PremiumPreview;
import com.nl.launcher.data.UserFonts;
import com.nl.launcher.importdb.ImportListView;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.theme.IconThemeApplyActivity;
import com.nl.launcher.util.AppUtil;
import com.welrovan.nl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingTest {

    /**
     * Set again by every reset, so each test and helper uses the current application.
     */
    private Context context;

    /** LauncherAppState is a process singleton: each test makes its own. */
    @Before
    @After
    public void forgetAppState() {
        context = RuntimeEnvironment.getApplication();
        LauncherStart.forgetAppState();
    }

    /**
     * Registers an activity labelled with its package name and gives it a filter for one action
     * and one category. The checked exception of addIntentFilterForActivity is rethrown as an
     * AssertionError so a failed setup fails the test. An activity already present is kept rather
     * than added twice.
     */
    static ComponentName install(Context context, String pkg, String cls, String action, String category) {
        ComponentName cn = new ComponentName(pkg, cls);
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        spm.addActivityIfNotPresent(cn).nonLocalizedLabel = pkg;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        try {
            spm.addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return cn;
    }

    /**
     * Writes screen 1 with rank 0, the first page, and one application item with id 10 at cell
     * (0,0), one cell in size. Its title is the package name and its intent is a MAIN launcher
     * intent for the component.
     */
    private void saveShortcutOnFirstPage(ComponentName cn) {
        ContentValues screen = new ContentValues();
        screen.put("_id", 1L);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        ContentValues v = new ContentValues();
        v.put(Favorites._ID, 10L);
        v.put(Favorites.TITLE, cn.getPackageName());
        v.put(Favorites.INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn).toUri(0));
        v.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        v.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        v.put(Favorites.SCREEN, 1L);
        v.put(Favorites.CELLX, 0);
        v.put(Favorites.CELLY, 0);
        v.put(Favorites.SPANX, 1);
        v.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, v);
    }

    /**
     * Depth-first search from root, root included, for the first TextView whose whole text equals
     * the given text ignoring case. Returns null when nothing matches.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equalsIgnoreCase(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * picker1 is set to 6 and picker2 to 5. The assertions read these as 6 rows and 5 columns: the
     * stored row count is 6 and the first page is 5 cells across by 6 down.
     */
    @Test
    public void gridSizeChosenInSettingsIsUsedByTheWorkspace() {
        ActivityController<Launcher> home = LauncherStart.startHome();
        LauncherSetting settings = OpenSettings.from(home);

        OpenSettings.click(settings, "pref_desktop_grid_size");
        // The grid preference opens as a dialog; its two number pickers are found by id inside it.
        Dialog dialog = ((DialogPreference) settings.findPreference("pref_desktop_grid_size")).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker1)).setValue(6);
        ((NumberPicker) dialog.findViewById(R.id.picker2)).setValue(5);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the saving finish before the settings close and the home resumes, since the
        // workspace reads the grid while it reloads.
        LauncherStart.idle();
        settings.finish();
        home.start().resume();
        LauncherStart.idle();

        assertEquals(6, SettingData.getDesktopGridRow(context));
        CellLayout page = (CellLayout) home.get().getWorkspace().getChildAt(0);
        assertEquals(5, page.getCountX());
        assertEquals(6, page.getCountY());
    }

    /**
     * On a fresh install the pickers open at 5 and 4, and pressing OK unchanged gives a page 4
     * cells across and 5 down.
     */
    @Test
    public void gridDialogOnAFreshInstallShowsTheDesktopsGridAndOkKeepsIt() {
        ActivityController<Launcher> home = LauncherStart.startHome();
        LauncherSetting settings = OpenSettings.from(home);

        OpenSettings.click(settings, "pref_desktop_grid_size");
        Dialog dialog = ((DialogPreference) settings.findPreference("pref_desktop_grid_size")).getDialog();
        assertEquals(5, ((NumberPicker) dialog.findViewById(R.id.picker1)).getValue());
        assertEquals(4, ((NumberPicker) dialog.findViewById(R.id.picker2)).getValue());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherStart.idle();
        settings.finish();
        home.start().resume();
        LauncherStart.idle();

        CellLayout page = (CellLayout) home.get().getWorkspace().getChildAt(0);
        assertEquals(4, page.getCountX());
        assertEquals(5, page.getCountY());
    }

    @Test
    public void searchBarAndFolderPreviewStyleSetInSettingsAreFollowedByTheHomeScreen() {
        // Folder 20 goes at cell (1,0) of screen 1; saveShortcutOnFirstPage below writes the
        // screen row and a shortcut at (0,0).
        ContentValues folder = new ContentValues();
        folder.put(Favorites._ID, 20L);
        folder.put(Favorites.TITLE, "Folder");
        folder.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_FOLDER);
        folder.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        folder.put(Favorites.SCREEN, 1L);
        folder.put(Favorites.CELLX, 1);
        folder.put(Favorites.CELLY, 0);
        context.getContentResolver().insert(Favorites.CONTENT_URI, folder);
        saveShortcutOnFirstPage(new ComponentName("com.example.mail", "com.example.mail.Main"));
        ActivityController<Launcher> home = LauncherStart.startHome();
        View searchBar = home.get().findViewById(R.id.qsb_search_bar);
        // The search bar starts hidden; clicking the persistent-search-bar preference must make it
        // visible after the home resumes.
        assertEquals(View.INVISIBLE, searchBar.getVisibility());
        LauncherSetting settings = OpenSettings.from(home);

        OpenSettings.click(settings, "pref_persistent_search_bar");
        OpenSettings.click(settings, "pref_key_folder_preview_style");
        // The style choices are the first ListView in the newest dialog's view tree. Clicking
        // position 0 must leave the folder icon's style provider at 0.
        ListView styles = (ListView) findViewOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        styles.performItemClick(null, 0, 0);
        LauncherStart.idle();
        settings.finish();
        home.start().resume();
        LauncherStart.idle();

        assertEquals(View.VISIBLE, searchBar.getVisibility());
        FolderIcon icon = (FolderIcon) home.get().getWorkspace().getScreenWithId(1).getChildAt(1, 0);
        assertEquals(0, icon.mPreviewStyleProvider.getStyle());
    }

    /**
     * The phone's mount table, which UserFonts reads for the shared storage: under the test the
     * host's has none, so the device's emulated storage stands in.
     */
    @Implements(UserFonts.class)
    public static class ShadowStorageMounts {
        /**
         * Replaces UserFonts.getExterPath so it gives the emulated external storage directory
         * followed by a semicolon.
         */
        @Implementation
        protected static String getExterPath() {
            return Environment.getExternalStorageDirectory().getPath() + ";";
        }
    }

    /**
     * The width in pixels of the text in the label's current paint, so a change of typeface shows
     * up as a change of width.
     */
    private static float width(TextView label, String text) {
        return label.getPaint().measureText(text);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowStorageMounts.class)
    public void fontFileOnTheStorageChosenInSettingsIsUsedByTheLabels() throws Exception {
        // The app is installed here so that its shortcut is loaded as a label on the first page.
        saveShortcutOnFirstPage(install(context, "com.example.mail", "com.example.mail.Main",
                Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        // The user's font file in the launcher's fonts folder: a copy of one of the device's own (monospaced).
        File fonts = new File(Environment.getExternalStorageDirectory(), "launcher_n/fonts");
        // mkdirs is true only when it creates the folder, so the assertion also requires that the
        // folder did not exist before.
        assertTrue(fonts.mkdirs());
        try (InputStream font = getClass().getClassLoader().getResourceAsStream("fonts/DroidSansMono.ttf")) {
            Files.copy(font, new File(fonts, "Mono.ttf").toPath());
        }
        ActivityController<Launcher> home = LauncherStart.startHome();
        TextView label = (TextView) home.get().getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        // Before the change, "iiii" and "WWWW" must differ in width by more than 1 pixel, so the
        // default label font is proportional.
        assertNotEquals(width(label, "iiii"), width(label, "WWWW"), 1f);
        LauncherSetting settings = OpenSettings.from(home);
        // The settings scan the installed apps and the fonts folders in the background.
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms on the wall clock until UserFonts lists fonts for "sdcard", and gives
        // up after 20 seconds even if none are found.
        while (UserFonts.GetFontsOfPkg(context, "sdcard") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        OpenSettings.click(settings, "pref_theme_select_font");
        AlertDialog dialog = (AlertDialog) ((DialogPreference) settings.findPreference("pref_theme_select_font")).getDialog();
        ListView list = dialog.getListView();
        // The entry is found by its whole text in the list; if several match, the last one's index
        // is kept.
        int mono = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Mono[NORMAL][sdcard]".equals(list.getAdapter().getItem(i).toString())) {
                mono = i;
            }
        }
        list.performItemClick(null, mono, mono);
        LauncherStart.idle();
        settings.finish();
        home.start().resume();
        LauncherStart.idle();

        label = (TextView) home.get().getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        // After the change the two strings must measure the same within 0.01 pixel, as a
        // monospaced font gives.
        assertEquals(width(label, "iiii"), width(label, "WWWW"), 0.01f);
    }

    /**
     * An icon pack installed on the device: its package (built here by aapt from
     * src/test/resources/iconpack: an appfilter and one icon) answers the icon packs' intent.
     */
    private void installIconPack() throws Exception {
        // Runs aapt from the PATH to package the test resources against the framework resources at
        // the path shown, and requires exit code 0. It registers the pack's activity for the
        // themes action and points the package's source directories at the built APK. It then
        // stores that package's Resources in ShadowPackageManager.resources, so lookups by this
        // package name reach the APK's appfilter and icon.
        String pkg = "com.example.iconpack";
        File apk = new File(context.getCacheDir(), "iconpack.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "src/test/resources/iconpack/AndroidManifest.xml",
                "-S", "src/test/resources/iconpack/res", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        install(context, pkg, pkg + ".Themes", "org.adw.launcher.THEMES", Intent.CATEGORY_DEFAULT);
        PackageInfo pack = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg);
        pack.applicationInfo.sourceDir = apk.getPath();
        pack.applicationInfo.publicSourceDir = apk.getPath();
        ShadowPackageManager.resources.put(pkg, context.createPackageContext(pkg, 0).getResources());
    }

    /** The colour in the middle of the icon the label shows. */
    private static int iconColor(TextView label) {
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the drawable
        // above the label's text.
        android.graphics.drawable.Drawable icon = label.getCompoundDrawables()[1];
        Bitmap b = Bitmap.createBitmap(icon.getBounds().width(), icon.getBounds().height(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(b);
        // Shifting by the bounds' top-left puts the drawable at the bitmap's origin. For bounds
        // 48×48 the pixel read is then (24, 24).
        canvas.translate(-icon.getBounds().left, -icon.getBounds().top);
        icon.draw(canvas);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Before the theme, the icon's centre differs from the pack's colour. The picker must list
     * exactly one pack. Choosing it opens IconThemeApplyActivity, and OK there must finish the
     * activity and store the pack's package. A fresh home after a reset must then draw the icon
     * with the pack's colour at its centre.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconThemePickedInSettingsChangesAnAppsIcon() throws Exception {
        installIconPack();
        saveShortcutOnFirstPage(install(context, "com.android.settings", "com.android.settings.Settings",
                Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        ActivityController<Launcher> home = LauncherStart.startHome();
        int packColor = 0xFF2E7D32;
        assertNotEquals(packColor, iconColor((TextView) home.get().getWorkspace().getScreenWithId(1).getChildAt(0, 0)));
        LauncherSetting settings = OpenSettings.from(home);

        OpenSettings.click(settings, "pref_icon_theme");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, picker.getListView().getAdapter().getCount());
        picker.getListView().performItemClick(null, 0, 0);
        ActivityController<IconThemeApplyActivity> apply = OpenSettings.next(settings, IconThemeApplyActivity.class);
        Dialog confirm = ShadowDialog.getLatestDialog();
        findText(confirm.getWindow().getDecorView(), context.getString(R.string.ok)).performClick();
        LauncherStart.idle();
        assertTrue(apply.get().isFinishing());
        assertEquals("com.example.iconpack", SettingData.getThemePackageName(context));

        // The launcher's process ends with the screen and starts again with the theme.
        LauncherStart.forgetAppState();
        // A new home after the reset loads the icons again and reads the stored theme.
        home = LauncherStart.startHome();
        assertEquals(packColor, iconColor((TextView) home.get().getWorkspace().getScreenWithId(1).getChildAt(0, 0)));
    }

    @Test
    public void askingForPremiumShowsThePreviewPagesButUnlocksNothing() {
        // The premium dialog must hold a PremiumPreview and a ViewPager of 4 pages. Pressing the
        // get-premium text must bring a different dialog to the front and leave isPrimeUser false.
        LauncherSetting settings = OpenSettings.from(LauncherStart.startHome());

        OpenSettings.click(settings, "pref_premium");
        Dialog premium = ShadowDialog.getLatestDialog();
        View root = premium.getWindow().getDecorView();
        assertNotNull(findViewOf(root, PremiumPreview.class));
        assertEquals(4, ((ViewPager) root.findViewById(R.id.viewpage)).getAdapter().getCount());
        findText(root, context.getString(R.string.settings_get_premium)).performClick();
        LauncherStart.idle();

        assertTrue(ShadowDialog.getLatestDialog() != premium);
        assertFalse(AppUtil.isPrimeUser(context));
    }

    /** Another launcher's provider: two desktop items on two screens. */
    public static class OtherLauncherProvider extends ContentProvider {
        /**
         * Answers by the URI's last path segment. workspaceScreens gives screens 0 and 1 with
         * ranks 0 and 1. Any other URI gives two favourites rows: id 7 "Notes" on screen 0 at cell
         * (1,2), and id 8 "Music" on screen 1 at cell (3,0). Writes change nothing, and getType is
         * null.
         */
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
    public void anotherLaunchersDesktopImportedFromSettingsIsWrittenIntoThisLaunchersProvider() throws Exception {
        // The provider is registered under this authority before the settings open, so the import
        // can read from it.
        Robolectric.buildContentProvider(OtherLauncherProvider.class).create("com.android.launcher2.settings");
        LauncherSetting settings = OpenSettings.from(LauncherStart.startHome());

        OpenSettings.click(settings, "pref_import_desktop");
        ListView sources = (ListView) findViewOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                ImportListView.class);
        // The import dialog lists 5 sources; the first is picked and confirmed with the yes
        // button.
        assertEquals(5, sources.getCount());
        sources.performItemClick(null, 0, 0);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.yes))
                .performClick();
        // The import runs in the background; the launcher's process ends a second after it is done
        // (a time the test's clock does not reach).
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Polls until the progress dialog's message equals the import-success string, since the
        // copy runs on a background thread.
        LauncherStart.waitFor(() -> context.getString(R.string.import_success)
                .equals(shadowOf(progress).getMessage().toString()));

        Cursor screens = context.getContentResolver().query(
                LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null, null, null);
        HashSet<Long> screenIds = new HashSet<Long>();
        while (screens.moveToNext()) {
            screenIds.add(screens.getLong(screens.getColumnIndexOrThrow("_id")));
        }
        screens.close();
        // After the import the screen table holds exactly two distinct screen ids.
        assertEquals(2, screenIds.size());
        // Sorted by _id, the first row is the first of the two items written: Notes, kept in row 2
        // of its page.
        Cursor favorites = context.getContentResolver().query(Favorites.CONTENT_URI, null, null, null, "_id");
        assertEquals(2, favorites.getCount());
        favorites.moveToFirst();
        assertEquals("Notes", favorites.getString(favorites.getColumnIndexOrThrow("title")));
        assertEquals(2, favorites.getInt(favorites.getColumnIndexOrThrow("cellY")));
        do {
            // Every imported item sits on a screen the screen table has.
            long screen = favorites.getLong(favorites.getColumnIndexOrThrow("screen"));
            // The message names the screen and the known ids, so a failure shows which screen is
            // missing.
            assertTrue("screen " + screen + " of " + screenIds, screenIds.contains(screen));
        } while (favorites.moveToNext());
        favorites.close();
    }

    /**
     * Depth-first search from root, root included, for the first view that is an instance of type.
     * Returns null when none is found.
     */
    private static View findViewOf(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findViewOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
