/*
 * End-to-end tests of the theme store against a StandInServer that serves the server-data folder.
 * Each test opens the store from the home screen and drives its tabs and detail activities by
 * clicks. It then checks grid contents, files under ThemeFiles.baseDir, broadcasts, the wallpaper
 * and the like counts held by the server. Background work is awaited with LauncherStart.waitFor.
 * The open helpers set the store and themeTab fields so that later steps can reach the host and
 * the theme tab again.
 */
package com.welrovan.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.nl.launcher.setting.data.SettingData;
import com.standin.server.StandInServer;
import com.welrovan.theme.R;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.ThemeFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    /**
     * Set in setUp; a test that stops the server itself sets this to null, which is why tearDown
     * checks it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreTestSupport.startServer();
    }

    @After
    public void tearDown() {
        LauncherStart.forgetAppState();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Set by openThemeTab; a test that opens the Mine tab must call openThemeTab or openTheme
     * first, or this is still null.
     */
    private KKStoreTabHostActivity store;

    /** Opens the store from the home screen: its theme tab; waits for the latest page to show the server's list. */
    private ThemeTabActivity openThemeTab(int expectedThemes) throws Exception {
        store = StoreTestSupport.openStore();
        final ThemeTabActivity tab = StoreTestSupport.openTab(store, R.id.W, ThemeTabActivity.class);
        final GridView grid = (GridView) tab.latestView.findViewById(R.id.m);
        // The latest grid holds one item more than the server's themes; with the server down the
        // count is 1. So openThemeTab(2) waits until the grid shows 3 items.
        LauncherStart.waitFor(() -> grid.getAdapter().getCount() == expectedThemes + 1);
        return tab;
    }

    /**
     * Reads only the first count items as ThemeInfo. Callers pass the theme count, so the grid's
     * extra item after them is never cast.
     */
    private static List<String> names(ListAdapter adapter, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(((ThemeInfo) adapter.getItem(i)).name);
        }
        return names;
    }

    @Test
    public void latestPageShowsTheLatestThemesOfTheServer() throws Exception {
        ThemeTabActivity tab = openThemeTab(2);
        ListAdapter adapter = ((GridView) tab.latestView.findViewById(R.id.m)).getAdapter();
        List<String> names = names(adapter, 2);
        // Only membership is checked, so the order the server lists themes in does not matter.
        assertTrue(names.contains("Neon") && names.contains("Ocean"));
    }

    @Test
    public void categoryTileOpensTheThemesOfThatCategory() throws Exception {
        ThemeTabActivity tab = openThemeTab(2);
        GridView tiles = (GridView) tab.categoryView.findViewById(R.id.m);
        // getView builds a fresh tile for position 1, so the click has a real view to pass; the
        // started intent carries the category name, not a ThemeInfo.
        View cute = tiles.getAdapter().getView(1, null, tiles);
        tiles.performItemClick(cute, 1, 1);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals("Cute", open.getSerializableExtra("wallpaper_data"));

        // Robolectric only records the intent of startActivity, so the category activity is
        // started by hand from that recorded intent.
        ThemeEachCategoryActivity category = OpenSettings.start(ThemeEachCategoryActivity.class, open).get();
        ListAdapter adapter = ((GridView) category.findViewById(R.id.C)).getAdapter();
        // Of the server's themes, only Kitty is filed under Cute.
        assertEquals(1, adapter.getCount());
        assertEquals("Kitty", ((ThemeInfo) adapter.getItem(0)).name);
    }

    @Test
    public void storeHostOpensOnTheTabItIsAskedFor() throws Exception {
        // The host is built straight from createTabIntent, without going through the home screen,
        // to test which tab it opens on.
        Intent wallpapers = KKStoreTabHostActivity.createTabIntent(RuntimeEnvironment.getApplication(), "WALLPAPER");
        final KKStoreTabHostActivity store = Robolectric.buildActivity(KKStoreTabHostActivity.class, wallpapers).setup().get();
        LauncherStart.waitFor(() -> store.tabHost != null);
        // "WALLPAPER" checks the R.id.ah radio button, and the toolbar title follows the checked
        // button, as the switch to R.id.W then shows.
        assertEquals(R.id.ah, ((android.widget.RadioGroup) store.findViewById(R.id.E)).getCheckedRadioButtonId());
        assertEquals("Wallpapers", ((android.support.v7.widget.Toolbar) store.findViewById(R.id.X)).getTitle());
        ((android.widget.RadioButton) store.findViewById(R.id.W)).setChecked(true);
        assertEquals("Themes", ((android.support.v7.widget.Toolbar) store.findViewById(R.id.X)).getTitle());
    }

    /** Opens the latest page's theme of this name in its download page. */
    private ThemeTabActivity themeTab;

    /**
     * Looks the name up among the latest themes, clicks R.id.r on a freshly built item view, and
     * starts ThemeDownloadActivity from the intent that click recorded. It also stores the theme
     * tab in themeTab for later checks of the latest grid.
     */
    private ThemeDownloadActivity openTheme(String name) throws Exception {
        ThemeTabActivity tab = themeTab = openThemeTab(2);
        GridView grid = (GridView) tab.latestView.findViewById(R.id.m);
        ListAdapter adapter = grid.getAdapter();
        int position = names(adapter, 2).indexOf(name);
        adapter.getView(position, null, grid).findViewById(R.id.r).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        return OpenSettings.start(ThemeDownloadActivity.class, open).get();
    }

    /**
     * getDeclaredField searches only the object's own class, so the field must be declared in
     * DownLoadButton itself and not in a superclass.
     */
    private static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void downloadedThemeIsAppliedWithItsWallpaperAndListedUnderMine() throws Exception {
        final ThemeDownloadActivity detail = openTheme("Neon");
        final DownLoadButton button = (DownLoadButton) detail.findViewById(R.id.P);
        button.performClick();
        // The wallpaper file is taken as the sign that the download and unzip have finished.
        LauncherStart.waitFor(() -> new File(ThemeFiles.baseDir + "Neon/wallpaper.jpg").exists());
        assertEquals(100, field(button, "progress"));
        assertEquals(DownLoadButton.STATE_DONE_DOWNLOADED, field(button, "state"));
        final ListAdapter latest = ((GridView) themeTab.latestView.findViewById(R.id.m)).getAdapter();
        // The grid had 3 items, Neon, Ocean and the extra one; dropping to 2 with Ocean first
        // shows that the downloaded theme left the latest list.
        LauncherStart.waitFor(() -> latest.getCount() == 2);
        assertEquals("Ocean", ((ThemeInfo) latest.getItem(0)).name);

        // Once the theme is downloaded, a second click on the same button applies it instead of
        // downloading again.
        button.performClick();
        Intent apply = null;
        // Scans every broadcast sent so far and keeps the last apply-theme one.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.welrovan.nl.ACTION_APPLY_THEME".equals(sent.getAction())) {
                apply = sent;
            }
        }
        assertEquals("Neon", apply.getStringExtra("EXTRA_THEME_FILE_NAME"));
        assertEquals("com.welrovan.theme.Neon", apply.getStringExtra("EXTRA_THEME_PKG"));
        final WallpaperManager manager = WallpaperManager.getInstance(detail);
        // The launcher sets the theme's wallpaper in the background, so the test polls the shadow
        // WallpaperManager for the system bitmap.
        LauncherStart.waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // The launcher took the theme: it saved the package that Mine reads as the applied one.
        assertEquals("com.welrovan.theme.Neon", SettingData.getThemePackageName(detail));
        assertEquals("Neon", SettingData.getThemeFileName(detail));

        MineTabActivity mine = StoreTestSupport.openTab(store, R.id.x, MineTabActivity.class);
        GridView installed = (GridView) mine.installedTab.findViewById(R.id.theme_grid);
        ListAdapter themes = installed.getAdapter();
        // The newly installed theme is the last entry of Mine's installed grid, and its ThemeInfo
        // is marked applied.
        assertEquals("Neon", ((TextView) themes.getView(themes.getCount() - 1, null, installed).findViewById(R.id.y)).getText());
        assertTrue(((ThemeInfo) themes.getItem(themes.getCount() - 1)).applied);
    }

    @Test
    public void downloadButtonReadsTheDownloadState() throws Exception {
        DownLoadButton button = (DownLoadButton) openTheme("Neon").findViewById(R.id.P);
        assertEquals("Download", label(button));
        button.performClick();
        // The label changes as soon as the click is handled, before any download work finishes.
        assertEquals("Downloading...", label(button));
        LauncherStart.waitFor(() -> new File(ThemeFiles.baseDir + "Neon/wallpaper.jpg").exists());
        assertEquals("Apply", label(button));
    }

    /** What the button shows: its own text and the label it draws in a visible colour. */
    private static String label(DownLoadButton button) {
        final StringBuilder shown = new StringBuilder(button.getText());
        button.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (Color.alpha(paint.getColor()) != 0) {
                    shown.append(text);
                }
            }
        });
        return shown.toString();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With the \A delimiter the Scanner returns the whole body as one token; an empty body
            // makes next() throw, which likes turns into false.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void likeIsSentToTheServerAndShown() throws Exception {
        ThemeDownloadActivity detail = openTheme("Ocean");
        // R.id.Q toggles the like: R.id.S updates at once, while the count held by the server is
        // polled below.
        detail.findViewById(R.id.Q).performClick();
        assertEquals("1", ((TextView) detail.findViewById(R.id.S)).getText().toString());
        final String count = server.baseUrl() + "/upvote/get_upvote.php?class=theme&name=Ocean";
        LauncherStart.waitFor(() -> likes(count, 1));

        detail.findViewById(R.id.Q).performClick();
        assertEquals("0", ((TextView) detail.findViewById(R.id.S)).getText().toString());
        LauncherStart.waitFor(() -> likes(count, 0));
    }

    private static boolean likes(String countUrl, int count) {
        try {
            // The closing brace stops a prefix match: looking for "like":1} does not match a body
            // holding "like":10}. Any failed request counts as not yet.
            return get(countUrl).contains("\"like\":" + count + "}");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void removedThemeLeavesMine() throws Exception {
        openThemeTab(2);
        File zip = new File("stubs/server-data/themes/Cute/Kitty/Kitty.zip");
        // Kitty is installed straight from its zip in the server data, without going through the
        // download page.
        new com.welrovan.theme.store.util.ThemeUnzipTask(zip.getPath(), ThemeFiles.baseDir + "Kitty/",
                RuntimeEnvironment.getApplication()).execute();
        LauncherStart.waitFor(() -> new File(ThemeFiles.baseDir + "Kitty/theme.txt").exists());

        MineTabActivity mine = StoreTestSupport.openTab(store, R.id.x, MineTabActivity.class);
        GridView installed = (GridView) mine.installedTab.findViewById(R.id.theme_grid);
        // Kitty was installed last, so it is taken as the last item of the installed grid.
        int kitty = installed.getAdapter().getCount() - 1;
        installed.getAdapter().getView(kitty, null, installed).findViewById(R.id.z).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals("Kitty", ((ThemeInfo) open.getSerializableExtra("theme_data")).name);

        Activity detail = OpenSettings.start(ThemeApplyActivity.class, open).get();
        detail.findViewById(R.id.A).performClick();
        ThemeDialog dialog = (ThemeDialog) ShadowDialog.getLatestDialog();
        // The dialog's menu is the first child of the FrameLayout R.id.h; position 2 is clicked as
        // the uninstall entry.
        ListView menu = (ListView) ((android.widget.FrameLayout) dialog.findViewById(R.id.h)).getChildAt(0);
        View uninstall = menu.getAdapter().getView(2, null, menu);
        menu.performItemClick(uninstall, 2, 2);
        // Uninstall work posted to the main looper runs here, before the folder and the grid are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(new File(ThemeFiles.baseDir + "Kitty").exists());
        // kitty was the old count minus one, so equality means exactly one theme left the grid.
        assertEquals(kitty, installed.getAdapter().getCount());
    }

    @Test
    public void serverDownShowsAnEmptyLatestPageAndTimesOut() throws Exception {
        // The server is stopped and nulled here, so tearDown does not stop it a second time.
        server.stop();
        server = null;
        ThemeTabActivity tab = StoreTestSupport.openTab(StoreTestSupport.openStore(), R.id.W, ThemeTabActivity.class);
        LauncherStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        GridView grid = (GridView) tab.latestView.findViewById(R.id.m);
        // Only the grid's extra item is there, because no theme list arrived.
        assertEquals(1, grid.getAdapter().getCount());

        // idleFor moves the main looper's clock 10 seconds ahead, which fires the store's timeout
        // without a real wait.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Time out, please check later", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void themeWithoutPreviewsOrZipIsListedWithTheOthersAndItsFailedDownloadReadsDownloadAgain() throws Exception {
        // The server's data and one more latest theme, a folder with neither previews nor a zip.
        server.stop();
        // A copy of the server data in a temporary folder lets the test add a theme without
        // touching the shared data.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("server-data");
        java.nio.file.Path given = new File("stubs/server-data").toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(given)) {
            // Files.walk gives each directory before its contents, and Files.copy of a directory
            // creates it empty, so target folders exist before files are copied in.
            // REPLACE_EXISTING lets the root entry land on the temporary folder, which already
            // exists.
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Files.copy(file, data.resolve(given.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        java.nio.file.Files.createDirectories(data.resolve("themes/Latest/Bare"));
        server = StandInServer.start(data.toFile(), 0);

        // Three themes now, so this waits for 4 grid items.
        ThemeTabActivity tab = openThemeTab(3);
        GridView grid = (GridView) tab.latestView.findViewById(R.id.m);
        List<String> names = names(grid.getAdapter(), 3);
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Bare", "Neon", "Ocean")));

        grid.getAdapter().getView(names.indexOf("Bare"), null, grid).findViewById(R.id.r).performClick();
        ThemeDownloadActivity detail = OpenSettings.start(ThemeDownloadActivity.class, shadowOf(tab).getNextStartedActivity()).get();
        final DownLoadButton button = (DownLoadButton) detail.findViewById(R.id.P);
        button.performClick();
        // The download fails since Bare has no zip; the label goes back to Download and no folder
        // is left behind.
        LauncherStart.waitFor(() -> !"Downloading...".equals(label(button)));
        assertEquals("Download", label(button));
        assertFalse(new File(ThemeFiles.baseDir + "Bare").exists());
    }

    private void vote(String kind, String name) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(server.baseUrl() + "/upvote/get_upvote.php").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form values are not URL-encoded, so kind and name must hold no characters that have
        // a meaning in a form body.
        post.getOutputStream().write(("class=" + kind + "&name=" + name + "&vote=1").getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void builtInThemeShowsTheServersCountAndSendsItsLikeByPackage() throws Exception {
        vote("third_party_themes", "com.oro.launcher.o");
        // Two votes give the server a count of 2 for the built-in theme before the store opens.
        vote("third_party_themes", "com.oro.launcher.o");
        openThemeTab(2);

        MineTabActivity mine = StoreTestSupport.openTab(store, R.id.x, MineTabActivity.class);
        GridView installed = (GridView) mine.installedTab.findViewById(R.id.theme_grid);
        // The built-in theme is item 0 of the installed grid and is matched by package name, not
        // by name.
        installed.getAdapter().getView(0, null, installed).findViewById(R.id.z).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals("com.oro.launcher.o", ((ThemeInfo) open.getSerializableExtra("theme_data")).packageName);

        Activity detail = OpenSettings.start(ThemeApplyActivity.class, open).get();
        TextView count = (TextView) detail.findViewById(R.id.S);
        assertEquals("2", count.getText().toString());
        detail.findViewById(R.id.Q).performClick();
        // Liking raises the shown count from the server's 2 to 3 at once, and the server must then
        // report 3 as well.
        assertEquals("3", count.getText().toString());
        final String url = server.baseUrl() + "/upvote/get_upvote.php?class=third_party_themes&name=com.oro.launcher.o";
        LauncherStart.waitFor(() -> likes(url, 3));
    }
}
