/*
 * End-to-end Robolectric tests of the home screen. Each test seeds the launcher's content provider
 * with screen and favorites rows and installs fake apps with LauncherStart. It then starts the
 * home activity and acts on it through clicks, long clicks, raw touch events sent into the drag
 * layer, or results fed back to startActivityForResult. Checks cover both sides: the bound view
 * tree, meaning cells, the dock, folders and the drawer, and the rows the launcher saved. Drag
 * helpers turn a view or a cell into drag-layer coordinates, long-press to start the drag, and
 * then move and release at the target.
 */
package com.nl.launcher;

import static com.nl.launcher.LauncherStart.idle;
import static com.nl.launcher.LauncherStart.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nl.launcher.LauncherSettings.Favorites;

import com.nl.launcher.setting.data.SettingData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Reassigned before each test, because every test runs with its own application instance.
     */
    private Context context;

    /**
     * Runs both before and after each test, so a test starts without an app-state singleton and
     * leaves none behind for the next one.
     */
    @Before
    @After
    public void forgetAppState() {
        context = RuntimeEnvironment.getApplication();
        LauncherStart.forgetAppState();
    }

    /**
     * The label equals the package name, so the assertions compare icon text against package
     * names.
     */
    private ComponentName install(String pkg) {
        return LauncherStart.install(pkg, pkg);
    }

    /**
     * Writes one page row whose _id is the screen value that favorites rows refer to; rank orders
     * the pages, with 0 first.
     */
    private void saveScreen(long id, int rank) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, rank);
        context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, v);
    }

    /**
     * container is a desktop or dock constant, or a folder row's _ID. A value of 20 puts the
     * shortcut inside the folder saved with that id, and then x and y are cells within the folder.
     * The intent is saved as a launcher-intent URI that points at cn, and the title is the package
     * name.
     */
    private void saveShortcut(long id, ComponentName cn, long container, long screen, int x, int y) {
        ContentValues v = new ContentValues();
        v.put(Favorites._ID, id);
        v.put(Favorites.TITLE, cn.getPackageName());
        v.put(Favorites.INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn).toUri(0));
        v.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        v.put(Favorites.CONTAINER, container);
        v.put(Favorites.SCREEN, screen);
        v.put(Favorites.CELLX, x);
        v.put(Favorites.CELLY, y);
        v.put(Favorites.SPANX, 1);
        v.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, v);
    }

    /** The row's container, screen, cellX, cellY as saved. */
    private long[] savedPlace(long id) {
        // Looks the row up by _id; the assertion fails the test if no such row was saved.
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null,
                Favorites._ID + "=?", new String[] {String.valueOf(id)}, null);
        try {
            assertTrue(c.moveToFirst());
            return new long[] {c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER)),
                    c.getLong(c.getColumnIndexOrThrow(Favorites.SCREEN)),
                    c.getLong(c.getColumnIndexOrThrow(Favorites.CELLX)),
                    c.getLong(c.getColumnIndexOrThrow(Favorites.CELLY))};
        } finally {
            // Closed in finally, so the cursor is released even when the assertion above fails.
            c.close();
        }
    }

    /** The pages scroll as frames are drawn. */
    private static void drawFrames(View view) {
        // The bitmap matches the root view's size, and each draw onto it lets the view step its
        // scroll. Twenty rounds of 50 ms advance the main clock by one second, and the tests
        // expect the page move to have settled within that time.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(
                view.getRootView().getWidth(), view.getRootView().getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.getRootView().draw(new android.graphics.Canvas(frame));
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both now, with meta state 0, which is enough for the drag
        // layer and the root view to treat the event as a fresh touch.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** Drags the view from its middle to the middle of the cell of the layout. */
    private static void drag(Launcher launcher, View v, CellLayout target, int cellX, int cellY) {
        pickUp(launcher, v);
        dropOn(launcher, target, cellX, cellY);
    }

    /** Lets the dragged item go over the middle of the cell of the layout. */
    private static void dropOn(Launcher launcher, CellLayout target, int cellX, int cellY) {
        // The cell's middle in the target's own coordinates is added to the target's offset in the
        // drag layer. For example, a target at (0, 100) whose cell middle is (150, 75) gives a
        // drop at (150, 175).
        int[] to = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(target, to);
        int[] center = new int[2];
        target.regionToCenterPoint(cellX, cellY, 1, 1, center);
        dropAt(launcher, to[0] + center[0], to[1] + center[1]);
    }

    /** Drags the view from its middle to the point of the drag layer. */
    private static void dragTo(Launcher launcher, View v, int x, int y) {
        pickUp(launcher, v);
        dropAt(launcher, x, y);
    }

    /** A long press on the view's middle starts its drag. */
    private static void pickUp(Launcher launcher, View v) {
        DragLayer dragLayer = launcher.getDragLayer();
        int[] from = new int[2];
        dragLayer.getLocationInDragLayer(v, from);
        from[0] += v.getWidth() / 2;
        from[1] += v.getHeight() / 2;
        // The down is delivered before the long click, as in a real press where the finger is
        // already down when the long press starts the drag, so the drag begins at the view's
        // middle.
        dragLayer.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from[0], from[1]));
        // Fails the test if no long-click listener handled the press, which means no drag started.
        assertTrue(v.performLongClick());
        // A few frames pass: the drop targets shown for the drag are laid out, and a drag from the
        // drawer has brought the desktop up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The dragged item moves to the point of the drag layer and is let go. */
    private static void dropAt(Launcher launcher, int x, int y) {
        DragLayer dragLayer = launcher.getDragLayer();
        // The move brings the dragged item over the target under (x, y), and the up at the same
        // point drops it there. idle() then lets the move be saved and the views bound.
        dragLayer.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y));
        dragLayer.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        idle();
    }

    @Test
    public void homeScreenShowsSavedShortcutsOnWorkspaceAndDock() {
        // Two icons go on page 1 and one in the dock at cell (0, 0). Each is checked by the label
        // it shows in its cell after loading.
        saveScreen(1, 0);
        saveShortcut(10, install("com.example.mail"), Favorites.CONTAINER_DESKTOP, 1, 0, 0);
        saveShortcut(11, install("com.example.maps"), Favorites.CONTAINER_DESKTOP, 1, 2, 1);
        saveShortcut(12, install("com.example.phone"), Favorites.CONTAINER_HOTSEAT, 0, 0, 0);

        Launcher launcher = startHome().get();

        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        assertNotNull(page);
        assertEquals("com.example.mail", ((BubbleTextView) page.getChildAt(0, 0)).getText().toString());
        assertEquals("com.example.maps", ((BubbleTextView) page.getChildAt(2, 1)).getText().toString());
        assertEquals("com.example.phone",
                ((BubbleTextView) launcher.getHotseat().getChildAt(0, 0)).getText().toString());
    }

    @Test
    public void firstStartShowsOneEmptyPageAndSavesIt() {
        // Nothing is saved, so loading creates a single empty page and writes its screen row.
        Launcher launcher = startHome().get();

        assertEquals(1, launcher.getWorkspace().getChildCount());
        assertEquals(0, ((CellLayout) launcher.getWorkspace().getChildAt(0))
                .getShortcutsAndWidgets().getChildCount());
        // The dock holds only the button that opens the drawer, in its middle.
        assertEquals(1, launcher.getHotseat().getShortcutsAndWidgets().getChildCount());
        // countX / 2 uses integer division; for a dock five cells wide, the button sits in cell 2.
        BubbleTextView allApps = (BubbleTextView) launcher.getHotseat().getChildAt(
                launcher.getHotseat().getCountX() / 2, 0);
        assertTrue(allApps.isAllAppsShortcut());
        Cursor c = context.getContentResolver().query(
                LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void tappingAnIconStartsItsApp() {
        saveScreen(1, 0);
        ComponentName mail = install("com.example.mail");
        saveShortcut(10, mail, Favorites.CONTAINER_DESKTOP, 1, 1, 1);
        Launcher launcher = startHome().get();

        // The shortcut was saved at cell (1, 1), so the click lands on the icon that loading bound
        // there.
        launcher.getWorkspace().getScreenWithId(1).getChildAt(1, 1).performClick();

        // The shadow records started intents instead of launching them, so the test can check the
        // component that was started.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
    }

    @Test
    public void tappingTheDocksAllAppsButtonOpensTheDrawer() {
        Launcher launcher = startHome().get();

        // Opens the drawer; both the launcher's own state and the tab host's visibility are
        // checked afterward.
        launcher.findViewById(com.welrovan.nl.R.id.all_apps_button).performClick();

        assertTrue(launcher.isAllAppsVisible());
        assertEquals(View.VISIBLE, launcher.getAppsCustomizeTabHost().getVisibility());
    }

    @Test
    public void tappingTheSearchBarOpensTheSearchPage() {
        // The setting is written before the start, so the bar is laid out visible from the first
        // frame.
        com.nl.launcher.setting.data.SettingData.setShowSearchBar(context, true);
        Launcher launcher = startHome().get();
        assertEquals(View.VISIBLE,
                launcher.findViewById(com.welrovan.nl.R.id.qsb_search_bar).getVisibility());

        launcher.findViewById(com.welrovan.nl.R.id.qsb_search_bar).performClick();

        // Only the class name of the started component is compared.
        assertEquals(com.example.search.SearchActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchBarRemovedFromItsLongPressDialogStaysOff() {
        com.nl.launcher.setting.data.SettingData.setShowSearchBar(context, true);
        Launcher launcher = startHome().get();
        View bar = launcher.findViewById(com.welrovan.nl.R.id.qsb_search_bar);

        // The long click opens a dialog, which the Robolectric dialog shadow exposes as the latest
        // dialog.
        assertTrue(bar.performLongClick());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The button is found by its text rather than an id, using the same string resource the
        // dialog shows.
        android.widget.Button remove = findButton(dialog.getWindow().getDecorView(),
                launcher.getString(com.welrovan.nl.R.string.remove_search_bar_remove));
        remove.performClick();

        // Removing the bar hides it as INVISIBLE, not GONE, writes the setting back as off, and
        // dismisses the dialog.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertTrue(!com.nl.launcher.setting.data.SettingData.getShowSearchBar(context));
        assertTrue(!dialog.isShowing());
    }

    /**
     * Searches depth first in child order and returns the first Button whose text matches,
     * ignoring case; returns null when none does.
     */
    private static android.widget.Button findButton(View v, String text) {
        if (v instanceof android.widget.Button
                && text.equalsIgnoreCase(((android.widget.Button) v).getText().toString())) {
            return (android.widget.Button) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.Button b = findButton(g.getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void draggedIconMovesToTheCellAndIsSaved() {
        saveScreen(1, 0);
        saveShortcut(10, install("com.example.mail"), Favorites.CONTAINER_DESKTOP, 1, 0, 0);
        Launcher launcher = startHome().get();
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        View icon = page.getChildAt(0, 0);

        // Moves the icon from (0, 0) to (2, 3) on the same page; both the view tree and the saved
        // row must show the new cell.
        drag(launcher, icon, page, 2, 3);

        assertEquals(icon, page.getChildAt(2, 3));
        assertNull(page.getChildAt(0, 0));
        long[] place = savedPlace(10);
        assertEquals(Favorites.CONTAINER_DESKTOP, place[0]);
        assertEquals(1, place[1]);
        assertEquals(2, place[2]);
        assertEquals(3, place[3]);
    }

    @Test
    public void shortcutDroppedOnAnotherMakesAFolderThatOpensAndCloses() {
        saveScreen(1, 0);
        saveShortcut(10, install("com.example.mail"), Favorites.CONTAINER_DESKTOP, 1, 0, 0);
        saveShortcut(11, install("com.example.maps"), Favorites.CONTAINER_DESKTOP, 1, 1, 0);
        Launcher launcher = startHome().get();
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);

        // Dropping mail onto the cell that maps occupies makes a folder in that cell. Both rows
        // are then saved with the folder's id as their container.
        drag(launcher, page.getChildAt(0, 0), page, 1, 0);

        FolderIcon folderIcon = (FolderIcon) page.getChildAt(1, 0);
        assertEquals(2, folderIcon.getFolderInfo().contents.size());
        assertEquals(folderIcon.getFolderInfo().id, savedPlace(10)[0]);
        assertEquals(folderIcon.getFolderInfo().id, savedPlace(11)[0]);

        // A click on the folder icon opens the folder, and a second click on the same icon closes
        // it.
        folderIcon.performClick();
        Folder folder = launcher.getWorkspace().getOpenFolder();
        assertNotNull(folder);
        assertEquals(2, folder.getItemCount());

        folderIcon.performClick();
        assertNull(launcher.getWorkspace().getOpenFolder());
    }

    @Test
    public void appDraggedFromTheDrawerLandsOnTheDesktopThatShowsAgain() {
        saveScreen(1, 0);
        install("com.example.mail");
        // A phone's window is in touch mode, as the drawer's long press asks.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Launcher launcher = startHome().get();
        View apps = launcher.findViewById(com.welrovan.nl.R.id.all_apps_button);
        apps.performClick();
        idle();
        // Drawing the tab host lets the drawer fill its first page with app icons; the idle calls
        // around it let that work run.
        launcher.getAppsCustomizeTabHost().getViewTreeObserver().dispatchOnDraw();
        idle();
        View app = null;
        android.view.ViewGroup icons = ((CellLayout) launcher.mAppsCustomizeContent.getPageAt(0))
                .getShortcutsAndWidgets();
        // Picks the icon whose tag is the installed app, matched by title; if several match, the
        // last one wins.
        for (int i = 0; i < icons.getChildCount(); i++) {
            Object tag = icons.getChildAt(i).getTag();
            if (tag instanceof AppInfo && "com.example.mail".equals(String.valueOf(((AppInfo) tag).title))) {
                app = icons.getChildAt(i);
            }
        }
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);

        pickUp(launcher, app);
        // Checked before the drop, because picking up from the drawer must already have brought
        // the desktop up.
        assertTrue(page.isShown());
        dropOn(launcher, page, 2, 3);

        assertEquals("com.example.mail", ((BubbleTextView) page.getChildAt(2, 3)).getText().toString());
        assertTrue(page.isShown());
        // No DragView may be left in the drag layer once the drop has finished.
        for (int i = 0; i < launcher.getDragLayer().getChildCount(); i++) {
            assertTrue(!(launcher.getDragLayer().getChildAt(i) instanceof DragView));
        }
        // Reopening the drawer checks that dragging an app out made a copy on the desktop and kept
        // the drawer's icon.
        apps.performClick();
        assertTrue(launcher.isAllAppsVisible());
        assertEquals(View.VISIBLE, launcher.getAppsCustomizeTabHost().getVisibility());
        // The drawer keeps the app.
        assertEquals(View.VISIBLE, app.getVisibility());
    }

    @Test
    public void workspaceMovesToTheNextPage() {
        saveScreen(1, 0);
        saveScreen(2, 1);
        Launcher launcher = startHome().get();
        Workspace workspace = launcher.getWorkspace();
        assertEquals(0, workspace.getCurrentPage());

        // Two pages, ranks 0 and 1. drawFrames lets the scroll run to its end.
        workspace.scrollRight();
        drawFrames(workspace);

        assertEquals(1, workspace.getCurrentPage());
        // Page 1 begins one workspace width to the right; with a width of 480 px, scrollX ends at
        // 480.
        assertEquals(workspace.getWidth(), workspace.getScrollX());
    }

    @Test
    public void withInfiniteScrollingTheLastPageMovesOnToTheFirst() {
        // The preference key is used exactly as the launcher reads it; it turns on scrolling that
        // wraps around.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_destop_enable_infinite_scrolling", true).commit();
        saveScreen(1, 0);
        saveScreen(2, 1);
        Launcher launcher = startHome().get();
        Workspace workspace = launcher.getWorkspace();
        // Starts on the last page, so moving right has to wrap around to page 0.
        workspace.setCurrentPage(1);

        workspace.scrollRight();
        drawFrames(workspace);

        assertEquals(0, workspace.getCurrentPage());
    }

    @Test
    public void iconDraggedToTheDockIsSavedInTheDock() {
        saveScreen(1, 0);
        saveShortcut(10, install("com.example.mail"), Favorites.CONTAINER_DESKTOP, 1, 0, 0);
        Launcher launcher = startHome().get();
        View icon = launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0);

        // The first cell of the dock (its middle one holds the drawer's button).
        drag(launcher, icon, launcher.getHotseat(), 0, 0);

        assertEquals(icon, launcher.getHotseat().getChildAt(0, 0));
        long[] place = savedPlace(10);
        // A dock row is saved with the dock as its container and a screen of 0 for cell 0.
        assertEquals(Favorites.CONTAINER_HOTSEAT, place[0]);
        assertEquals(0, place[1]);
        assertEquals(0, place[2]);
    }

    @Test
    public void iconDroppedOnRemoveLeavesTheDesktopAndTheDatabase() {
        saveScreen(1, 0);
        saveShortcut(10, install("com.example.mail"), Favorites.CONTAINER_DESKTOP, 1, 0, 0);
        Launcher launcher = startHome().get();
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        // The remove target is looked up first, and the qsb_bar in the same window gives the drop
        // point: 20 px right of and below its top-left corner.
        View remove = launcher.findViewById(com.welrovan.nl.R.id.delete_target_text);
        int[] at = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(remove.getRootView()
                .findViewById(com.welrovan.nl.R.id.qsb_bar), at);

        dragTo(launcher, page.getChildAt(0, 0), at[0] + 20, at[1] + 20);

        // The icon leaves its cell, and the favorites table, which held only this row, ends up
        // empty.
        assertNull(page.getChildAt(0, 0));
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void tappingAnIconWhoseAppIsGoneShowsAMessage() {
        saveScreen(1, 0);
        ComponentName mail = install("com.example.mail");
        saveShortcut(10, mail, Favorites.CONTAINER_DESKTOP, 1, 0, 0);
        Launcher launcher = startHome().get();
        // The app is removed after loading, so the icon is still on the page.
        shadowOf(context.getPackageManager()).removeActivity(mail);
        // With activity checking on, starting an intent for the removed component fails, and the
        // launcher shows its message instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0).performClick();

        assertEquals(launcher.getString(com.welrovan.nl.R.string.launcher_app_not_found),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutDraggedOutOfAFolderGoesToTheDesktop() {
        saveScreen(1, 0);
        // Row 20 is a folder at cell (0, 0) of page 1; the two shortcuts below use 20 as their
        // container, with cells inside the folder.
        ContentValues folder = new ContentValues();
        folder.put(Favorites._ID, 20);
        folder.put(Favorites.TITLE, "Tools");
        folder.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_FOLDER);
        folder.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        folder.put(Favorites.SCREEN, 1);
        folder.put(Favorites.CELLX, 0);
        folder.put(Favorites.CELLY, 0);
        folder.put(Favorites.SPANX, 1);
        folder.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, folder);
        saveShortcut(10, install("com.example.mail"), 20, 0, 0, 0);
        saveShortcut(11, install("com.example.maps"), 20, 0, 1, 0);
        Launcher launcher = startHome().get();
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);
        folderIcon.performClick();
        // Gives the folder's opening 300 ms of clock before its items are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // In reading order, item 0 is mail, saved at folder cell (0, 0).
        View mail = launcher.getWorkspace().getOpenFolder().getItemsInReadingOrder().get(0);

        drag(launcher, mail, page, 3, 3);

        // Dragging the item out closes the folder, leaves one item in it, and saves the row as a
        // desktop item at (3, 3).
        assertNull(launcher.getWorkspace().getOpenFolder());
        assertEquals(1, folderIcon.getFolderInfo().contents.size());
        assertEquals("com.example.mail",
                ((BubbleTextView) page.getChildAt(3, 3)).getText().toString());
        long[] place = savedPlace(10);
        assertEquals(Favorites.CONTAINER_DESKTOP, place[0]);
        assertEquals(3, place[2]);
        assertEquals(3, place[3]);
    }

    @Test
    public void savedOwnWidgetIsShownOnTheDesktop() {
        saveScreen(1, 0);
        ContentValues v = new ContentValues();
        v.put(Favorites._ID, 30);
        // The app-widget id is saved exactly as given.
        v.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_KK_WIDGET);
        v.put(Favorites.APPWIDGET_ID, 8083);
        v.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        v.put(Favorites.SCREEN, 1);
        v.put(Favorites.CELLX, 0);
        v.put(Favorites.CELLY, 1);
        v.put(Favorites.SPANX, 4);
        v.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, v);

        Launcher launcher = startHome().get();

        // The widget spans four cells from (0, 1), so cell (3, 1), the last in its span, returns
        // the same view.
        View widget = launcher.getWorkspace().getScreenWithId(1).getChildAt(3, 1);
        assertTrue(widget instanceof com.nl.widget.weather.WeatherWidgetHostView);
    }

    @Test
    public void pickedSystemWidgetIsPutOnThePageAndSaved() {
        saveScreen(1, 0);
        Launcher launcher = startHome().get();
        android.appwidget.AppWidgetProviderInfo provider = new android.appwidget.AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
        // The smallest sizes let the provider fit in a single cell.
        provider.minWidth = 1;
        provider.minHeight = 1;
        org.robolectric.shadows.ShadowAppWidgetManager widgets =
                shadowOf(android.appwidget.AppWidgetManager.getInstance(launcher));
        widgets.addInstalledProvider(provider);

        // The picker is started for a result, carrying the widget id the launcher allocated. The
        // test binds that id to the provider and returns it with RESULT_OK, as a real picker
        // would.
        launcher.pickWidgetInLowSdk();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        int id = pick.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        widgets.bindAppWidgetId(id, provider.provider);
        shadowOf(launcher).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();

        // The widget goes in the first free cell of the page, which is (0, 0) on an empty page,
        // and is saved as a system app widget under the same id.
        View widget = launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        assertTrue(widget instanceof LauncherAppWidgetHostView);
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null,
                Favorites.APPWIDGET_ID + "=?", new String[] {String.valueOf(id)}, null);
        assertTrue(c.moveToFirst());
        assertEquals(Favorites.ITEM_TYPE_APPWIDGET, c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE)));
        c.close();
    }

    @Test
    public void shortcutMadeByAPickedShortcutMakerIsPutOnThePageAndSaved() {
        saveScreen(1, 0);
        Launcher launcher = startHome().get();

        // Two rounds of results follow. First the pick activity returns the chosen maker, which
        // the launcher then starts for a result. Then the maker returns the shortcut's intent,
        // name and icon bitmap.
        launcher.pickActionInLowSdk();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        Intent maker = new Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setComponent(new ComponentName("com.example.contacts", "com.example.contacts.Maker"));
        shadowOf(launcher).receiveResult(pick, android.app.Activity.RESULT_OK, maker);
        Intent made = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(maker.getComponent(), made.getComponent());
        Intent call = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:123"));
        shadowOf(launcher).receiveResult(made, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, android.graphics.Bitmap.createBitmap(
                        48, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        idle();

        // The made shortcut lands in cell (0, 0) and is saved with the returned name and a
        // shortcut item type.
        BubbleTextView icon = (BubbleTextView) launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        assertEquals("Mum", icon.getText().toString());
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Mum", c.getString(c.getColumnIndexOrThrow(Favorites.TITLE)));
        assertEquals(Favorites.ITEM_TYPE_SHORTCUT, c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE)));
        c.close();
    }

    @Test
    public void swipeFromTheLeftEdgeOpensTheSidebar() {
        Launcher launcher = startHome().get();
        android.view.ViewGroup behind = (android.view.ViewGroup) launcher.findViewById(
                com.welrovan.nl.R.id.sidebar_frame);
        // The sidebar frame already holds its single content view before any swipe.
        assertEquals(1, behind.getChildCount());
        View root = launcher.getDragLayer().getRootView();

        // The touch starts 2 px from the left edge and moves 118 px right at the same height
        // before lifting. This is dispatched to the root view so the sliding menu sees the whole
        // gesture.
        root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2, 200));
        root.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 200));
        root.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 120, 200));
        idle();

        assertTrue(launcher.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, ((View) behind.getParent()).getVisibility());
    }

    @Test
    public void setDefaultPromptShowsWhenNotTheHomeAppAndItsButtonsWork() {
        // The only home app: no prompt.
        assertNull(startHome().get().findViewById(com.welrovan.nl.R.id.set_default_desktop_ok));
        // Each phase clears the app state and starts a new home screen, so every phase loads as it
        // would in a new process.
        forgetAppState();
        // Another home app is the default one.
        android.content.pm.ResolveInfo other = new android.content.pm.ResolveInfo();
        other.activityInfo = new android.content.pm.ActivityInfo();
        other.activityInfo.packageName = "com.example.home";
        other.activityInfo.name = "com.example.home.Home";
        // A second activity that answers the HOME intent makes the launcher show its prompt.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);
        Launcher launcher = startHome().get();
        View ok = launcher.findViewById(com.welrovan.nl.R.id.set_default_desktop_ok);
        assertNotNull(ok);
        // OK removes the prompt and opens the system's home-app settings.
        ok.performClick();
        assertNull(launcher.findViewById(com.welrovan.nl.R.id.set_default_desktop_ok));
        assertEquals(android.provider.Settings.ACTION_HOME_SETTINGS,
                shadowOf(launcher).getNextStartedActivity().getAction());

        forgetAppState();
        launcher = startHome().get();
        // Dismiss removes the prompt and starts nothing.
        launcher.findViewById(com.welrovan.nl.R.id.set_default_desktop_dismiss).performClick();
        assertNull(launcher.findViewById(com.welrovan.nl.R.id.set_default_desktop_ok));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void statusBarCloneSignalIconFollowsTheSignal() {
        // The preference turns on the launcher's copy of the status bar. The operator name is set
        // before the start, so the copy is bound with a carrier already present.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_desktop_transparent_status_bar_clone", true).commit();
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf(
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setNetworkOperatorName("Carrier");
        Launcher launcher = startHome().get();
        android.widget.ImageView icon = (android.widget.ImageView) launcher.findViewById(
                com.welrovan.nl.R.id.status_bar_phone);

        // Each new signal strength swaps the drawable at once. The test checks which resource it
        // was made from: -51 gives four bars and -99 gives two.
        phone.setSignalStrength(gsm(-51));
        assertEquals(com.welrovan.nl.R.drawable.stat_sys_signal_4,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        phone.setSignalStrength(gsm(-99));
        assertEquals(com.welrovan.nl.R.drawable.stat_sys_signal_2,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        // An unknown signal (ASU 99) shows no bars.
        phone.setSignalStrength(gsm(android.telephony.CellInfo.UNAVAILABLE));
        assertEquals(com.welrovan.nl.R.drawable.stat_sys_signal_0,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Wraps a single GSM cell strength with the given RSSI into a SignalStrength.
     */
    private static android.telephony.SignalStrength gsm(int rssi) {
        return org.robolectric.shadows.SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                java.util.Collections.singletonList(org.robolectric.shadows.CellSignalStrengthGsmBuilder
                        .newBuilder().setRssi(rssi).build())).build();
    }

    @Test
    public void desktopAdShortcutGetsItsSavedAdsIconAndTitleOnResume() throws Exception {
        saveScreen(1, 0);
        ContentValues v = new ContentValues();
        v.put(Favorites._ID, 20);
        v.put(Favorites.TITLE, "Ad");
        // The intent is built from the app's own package name as the scheme, with the host
        // kk_ad_first, which is the same key the ad info is saved under below.
        v.put(Favorites.INTENT, Intent.parseUri(context.getPackageName() + "://kk_ad_first/", 0).toUri(0));
        v.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_SHORTCUT);
        v.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        v.put(Favorites.SCREEN, 1);
        v.put(Favorites.SPANX, 1);
        v.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, v);
        // The icon is written as a real PNG in the cache directory and passed by its file URI in
        // icon_url, next to app_name in the saved JSON.
        java.io.File icon = new java.io.File(context.getCacheDir(), "ad.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(icon)) {
            android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingData.setDesktopAdInfo(context, "kk_ad_first", new org.json.JSONObject()
                .put("app_name", "Deal").put("icon_url", android.net.Uri.fromFile(icon).toString()).toString());

        Launcher launcher = startHome().get();
        // The icon is loaded on a real thread, so this waits up to 200 rounds of a 100 ms sleep
        // and idle(), until the cell's label turns into the saved app name.
        for (int i = 0; i < 200 && !"Deal".equals(((BubbleTextView) launcher.getWorkspace()
                .getScreenWithId(1).getChildAt(0, 0)).getText().toString()); i++) {
            Thread.sleep(100);
            idle();
        }

        assertEquals("Deal", ((BubbleTextView) launcher.getWorkspace().getScreenWithId(1)
                .getChildAt(0, 0)).getText().toString());
        // The new title is written back to the row as well as shown.
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null,
                Favorites._ID + "=20", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Deal", c.getString(c.getColumnIndexOrThrow(Favorites.TITLE)));
        c.close();
    }
}
