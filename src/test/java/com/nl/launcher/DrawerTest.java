/*
 * Exercises the Launcher's app drawer end to end under Robolectric. Apps are installed through
 * LauncherStart, the home activity is started and the drawer opened from its all-apps button, then
 * taps, menu items, settings screens and pickers are driven and the drawer's pages read back.
 * Helpers read the AppInfo tags of each page's icons and leave out SuggestAppInfo entries, so the
 * suggestion row does not count as the grid. Activities the Launcher starts are taken from its
 * shadow and built by hand, and their results are passed back with receiveResult. Static and
 * singleton state is cleared before and after every test so that installs, folders and launch
 * counts do not leak between tests.
 */
package com.nl.launcher;

import static com.nl.launcher.LauncherStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * The application context, set anew for each test in setUp.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing before as well as after each test removes state left by anything that ran
        // earlier in the same process.
        forgetAppState();
    }

    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
        // sAppsFolders is static on LauncherModel, so drawer folders made in one test would
        // otherwise still be present in the next.
        LauncherModel.sAppsFolders.clear();
        // Launches counted in one test are not queued for the next.
        LauncherStart.forgetSingleton(com.nl.launcher.data.DrawerSortByFavoriteManager.class);
    }

    private ComponentName install(String pkg, String label) {
        return LauncherStart.install(pkg, label);
    }

    /** Installs an app whose package was first installed at the time. */
    private ComponentName install(String pkg, String label, long firstInstallTime) {
        // The package is registered with the shadow package manager first, so its PackageInfo
        // carries the given firstInstallTime. The two-argument install then adds the label under
        // the same package.
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = pkg;
        pi.firstInstallTime = firstInstallTime;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(pi);
        return install(pkg, label);
    }

    /**
     * Kept so tests can pause and resume the same Launcher, which makes it read changed settings,
     * or destroy it before starting again. openDrawer replaces it on every call.
     */
    private ActivityController<Launcher> controller;

    /** Starts the home screen and opens the drawer with its all-apps button. */
    private Launcher openDrawer() {
        controller = LauncherStart.startHome();
        Launcher launcher = controller.get();
        launcher.findViewById(com.welrovan.nl.R.id.all_apps_button).performClick();
        // Runs the click's posted work before the draw is dispatched.
        idle();
        // The drawer's animation starts after its next frame is drawn.
        launcher.getAppsCustomizeTabHost().getViewTreeObserver().dispatchOnDraw();
        idle();
        // Both checks fail here, so a drawer that never opened is reported at this step and not as
        // a later, unrelated mismatch.
        assertTrue(launcher.isAllAppsVisible());
        assertEquals(View.VISIBLE, launcher.getAppsCustomizeTabHost().getVisibility());
        return launcher;
    }

    @Test
    public void drawersGiftBoxOpensTheLuckySpin() {
        Launcher launcher = openDrawer();

        launcher.findViewById(com.welrovan.nl.R.id.iv_gift_box).performClick();

        // Only the first intent started since the drawer opened is read, so the gift box's launch
        // must be that first one.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(com.nl.lottery.LotteryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void appTappedInTheDrawerCountsAsLaunched() {
        // AsyncTasks run inline on the calling thread, so the launch count is written before it is
        // read below instead of waiting in a pool.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(
                new org.robolectric.android.util.concurrent.InlineExecutorService());
        // Drops any instance of this singleton built earlier, so getInstance below starts empty
        // apart from the Mail launch.
        LauncherStart.forgetSingleton(com.nl.launcher.data.DrawerSortByFavoriteManager.class);
        install("com.example.mail", "Mail");
        Launcher launcher = openDrawer();
        tapInDrawer(launcher, "Mail");
        launcher.setRecentAppsToSearchPage();
        idle();

        List<com.nl.launcher.data.DrawerSortByFavoriteManager.SortFavorite> rows =
                com.nl.launcher.data.DrawerSortByFavoriteManager.getInstance(launcher).getSortFavorite();
        // Exactly one row, for the single Mail tap: opening the drawer itself must record nothing.
        assertEquals(1, rows.size());
        assertEquals("com.example.mail", rows.get(0).mPackage);
    }

    /** Taps the drawer's app icon (not a suggestion) of the title. */
    private static void tapInDrawer(Launcher launcher, String title) {
        // Pages are searched in index order and only the first matching icon is clicked. A title
        // found on no page fails the test instead of passing silently.
        AppsCustomizePagedView pages = launcher.mAppsCustomizeContent;
        for (int p = 0; p < pages.getChildCount(); p++) {
            ViewGroup icons = ((CellLayout) pages.getPageAt(p)).getShortcutsAndWidgets();
            for (int i = 0; i < icons.getChildCount(); i++) {
                Object tag = icons.getChildAt(i).getTag();
                // SuggestAppInfo is excluded because the same app may also sit in the suggestion
                // row, and that click is not the one under test.
                if (tag instanceof AppInfo && !(tag instanceof SuggestAppInfo)
                        && title.equals(String.valueOf(((AppInfo) tag).title))) {
                    icons.getChildAt(i).performClick();
                    return;
                }
            }
        }
        throw new AssertionError(title + " not in the drawer");
    }

    @Test
    public void appsLaunchedFromTheDrawerShowInItsRecentRow() {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        Launcher launcher = openDrawer();

        // Maps is tapped before Mail, so a most-recent-first row reads Mail then Maps, as the
        // final check expects.
        tapInDrawer(launcher, "Maps");
        tapInDrawer(launcher, "Mail");
        idle();

        List<String> recent = new ArrayList<String>();
        // Only page 0 is read, since that is where the suggestion entries are looked for.
        ViewGroup icons = ((CellLayout) launcher.mAppsCustomizeContent.getPageAt(0)).getShortcutsAndWidgets();
        for (int i = 0; i < icons.getChildCount(); i++) {
            Object tag = icons.getChildAt(i).getTag();
            // Only entries of infoType 100 are collected. Other suggestion types, such as 101, are
            // left out.
            if (tag instanceof SuggestAppInfo && ((SuggestAppInfo) tag).infoType == 100) {
                recent.add(String.valueOf(((SuggestAppInfo) tag).title));
            }
        }
        assertEquals(java.util.Arrays.asList("Mail", "Maps"), recent);
    }

    /** The titles of the app icons the drawer's grid pages show, page after page. */
    private static List<String> gridTitles(Launcher launcher) {
        // Pages are read in index order and cells in child order. The sort and drag tests compare
        // this order as it stands.
        AppsCustomizePagedView pages = launcher.mAppsCustomizeContent;
        List<String> titles = new ArrayList<String>();
        for (int p = 0; p < pages.getChildCount(); p++) {
            ViewGroup icons = ((CellLayout) pages.getPageAt(p)).getShortcutsAndWidgets();
            for (int i = 0; i < icons.getChildCount(); i++) {
                Object tag = icons.getChildAt(i).getTag();
                if (tag instanceof AppInfo && !(tag instanceof SuggestAppInfo)) {
                    titles.add(String.valueOf(((AppInfo) tag).title));
                }
            }
        }
        return titles;
    }

    @Test
    public void drawerOpensFromHomeAndShowsEveryInstalledApp() {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.clock", "Clock");

        Launcher launcher = openDrawer();

        List<String> titles = gridTitles(launcher);
        // containsAll rather than equals, because the drawer also lists apps other than the three
        // installed here. The list itself is the failure message.
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("Mail", "Maps", "Clock")));
        // The suggestion row holds new and recent apps (or empty slots): the ad sources give none.
        for (AppInfo suggestion : launcher.mAppsCustomizeContent.mSuggestApps) {
            int type = ((SuggestAppInfo) suggestion).infoType;
            // Any type other than the three allowed fails, and the message names it.
            assertTrue("suggestion type " + type, type == 100 || type == 101 || type == -100);
        }

        // Back closes it over the desktop again.
        launcher.onBackPressed();
        idle();
        // Closing must both clear the all-apps state and set the tab host to GONE, not merely hide
        // its content.
        assertTrue(!launcher.isAllAppsVisible());
        assertEquals(View.GONE, launcher.getAppsCustomizeTabHost().getVisibility());
    }

    /** The titles of the apps the drawer's first page shows, whatever its layout. */
    private static List<String> pageTitles(Launcher launcher) {
        // Each layout keeps its apps in a different place: adapter items, a category adapter whose
        // items are whole lists, or child views whose tags hold the apps. Any other page falls
        // back to the grid walk.
        View page = launcher.mAppsCustomizeContent.getPageAt(0);
        List<Object> items = new ArrayList<Object>();
        if (page instanceof AppsCustomizeCellLayoutVertical) {
            android.widget.Adapter a = ((AppsCustomizeCellLayoutVertical) page)
                    .getAppsCustomizeVerticalContainer().getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                items.add(a.getItem(i));
            }
        } else if (page instanceof AppsCustomizeCellLayoutList) {
            android.widget.Adapter a = ((AppsCustomizeCellLayoutList) page).getAppsListView().getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                items.add(a.getItem(i));
            }
        } else if (page instanceof AppsCustomizeCellLayoutVerticalCategory) {
            android.widget.Adapter a = ((AppsCustomizeCellLayoutVerticalCategory) page)
                    .getCategoryListView().getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                // A category row's item is a list of apps, so it is flattened into items.
                items.addAll((List<?>) a.getItem(i));
            }
        } else if (page instanceof AppsCustomizeCellLayoutNVertical) {
            ViewGroup grid = ((AppsCustomizeCellLayoutNVertical) page).getAppsCustomizeVerticalContainer();
            for (int i = 0; i < grid.getChildCount(); i++) {
                // This layout keeps views rather than an adapter, so each child's tag holds its
                // app.
                items.add(grid.getChildAt(i).getTag());
            }
        } else {
            return gridTitles(launcher);
        }
        List<String> titles = new ArrayList<String>();
        for (Object item : items) {
            // The same app-only filter as the grid walk, so every layout is compared on the same
            // terms.
            if (item instanceof AppInfo && !(item instanceof SuggestAppInfo)) {
                titles.add(String.valueOf(((AppInfo) item).title));
            }
        }
        return titles;
    }

    @Test
    public void verticalListAndCategoryModesShowTheSameApps() {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.clock", "Clock");
        Launcher launcher = openDrawer();
        // The grid layout's titles are the reference that every other mode must match. Sorting
        // removes each layout's own order from the comparison.
        List<String> expected = new ArrayList<String>(gridTitles(launcher));
        java.util.Collections.sort(expected);

        int[] modes = {com.welrovan.nl.R.string.pref_drawer_orientation_vertical,
                com.welrovan.nl.R.string.pref_drawer_orientation_n_style,
                com.welrovan.nl.R.string.pref_drawer_orientation_list,
                com.welrovan.nl.R.string.pref_drawer_orientation_vertical_category};
        // All modes are switched one after another on the same Launcher, so each step also shows
        // that the drawer can leave the previous layout.
        for (int mode : modes) {
            // Drawer menu, "drawer settings": the layout is chosen there; the drawer follows when
            // home comes back.
            launcher.getAppsCustomizeTabHost().onDropDownItemClick(
                    new com.nl.launcher.widget.SimpleDropDownAdapter.DropDownItem(304, "", 0));
            // The settings activity is built from the very intent the menu item started. Setting
            // the ListPreference's value stores the orientation.
            DrawerPrefActivity settings = Robolectric.buildActivity(DrawerPrefActivity.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            ((android.preference.ListPreference) settings.findPreference("pref_drawer_slide_orientation"))
                    .setValue(context.getString(mode));
            // Only pause and resume happen, so the same Launcher instance must swap its page
            // class.
            controller.pause().resume();
            idle();
            // Guards against the comparison passing trivially on the old grid page.
            assertTrue(launcher.mAppsCustomizeContent.getPageAt(0).getClass() != AppsCustomizeCellLayout.class);
            List<String> titles = pageTitles(launcher);
            java.util.Collections.sort(titles);
            // The mode's label is the failure message, naming the layout whose apps differ.
            assertEquals(context.getString(mode), expected, titles);
        }
    }

    @Test
    public void nVerticalDrawerRowsAreAGridCellTall() {
        // The preference is written before the Launcher starts, so the drawer is built in this
        // layout from its first open. commit writes it at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_drawer_slide_orientation",
                context.getString(com.welrovan.nl.R.string.pref_drawer_orientation_n_style)).commit();
        install("com.example.mail", "Mail");
        Launcher launcher = openDrawer();

        View row = ((AppsCustomizeCellLayoutNVertical) launcher.mAppsCustomizeContent.getPageAt(0))
                .getAppsCustomizeVerticalContainer().getChildAt(0);
        // The row must measure exactly the profile's cellHeightPx. It is child 0 of the container,
        // so at least one app has to be installed.
        assertEquals(LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().cellHeightPx,
                row.getHeight());
    }

    @Test
    public void rulerTickedInTheDrawerSettingsJumpsToTheFirstAppOfTheLetter() {
        // Maps and Mail both start with M, and by name Mail comes first, so Mail must be the only
        // focused icon below.
        install("com.example.alpha", "Alpha");
        install("com.example.maps", "Maps");
        install("com.example.mail", "Mail");
        install("com.example.zed", "Zed");
        Launcher launcher = openDrawer();
        View ruler = launcher.findViewById(com.welrovan.nl.R.id.ruler_view);
        // The A-Z ruler starts hidden while its preference is unset.
        assertEquals(View.GONE, ruler.getVisibility());

        // Drawer menu, "drawer settings": the A-Z bar's box is ticked; the drawer follows when
        // home comes back.
        pickFromMenu(launcher, 304);
        DrawerPrefActivity settings = Robolectric.buildActivity(DrawerPrefActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        android.widget.ListView rows = settings.getListView();
        // Clicks the row whose key matches, as a user's tap would. If the key is missing, nothing
        // is ticked and the visibility check below fails.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if ("pref_drawer_enable_quick_A_Z_bar".equals(((android.preference.Preference) row).getKey())) {
                rows.performItemClick(null, i, i);
            }
        }
        controller.pause().resume();
        idle();

        assertEquals(View.VISIBLE, ruler.getVisibility());
        // Picking M must give fast-scroll focus 1f to exactly one icon, the first M title in the
        // drawer's order: Mail, not Maps.
        launcher.mAppsCustomizeContent.onRulerChange("M");
        idle();
        List<String> focused = new ArrayList<String>();
        ViewGroup icons = ((CellLayout) launcher.mAppsCustomizeContent.getPageAt(0)).getShortcutsAndWidgets();
        for (int i = 0; i < icons.getChildCount(); i++) {
            View v = icons.getChildAt(i);
            if (v instanceof PagedViewIcon && ((PagedViewIcon) v).getFastScrollFocus() == 1f) {
                focused.add(String.valueOf(((PagedViewIcon) v).getText()));
            }
        }
        assertEquals(java.util.Arrays.asList("Mail"), focused);

        // The choice holds when home starts again.
        controller.pause().stop().destroy();
        forgetAppState();
        launcher = openDrawer();
        assertEquals(View.VISIBLE, launcher.findViewById(com.welrovan.nl.R.id.ruler_view).getVisibility());
    }

    /** Picks the sort in the drawer menu's sort dialog. */
    private static void sortBy(Launcher launcher, int radioId) {
        // Reads the dialog Robolectric saw last, so the sort dialog must be the newest one.
        // Checking a radio button applies the sort, and idle lets the drawer reorder.
        launcher.getAppsCustomizeTabHost().onDropDownItemClick(
                new com.nl.launcher.widget.SimpleDropDownAdapter.DropDownItem(308, "", 0));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioGroup) dialog.findViewById(com.welrovan.nl.R.id.drawer_sort)).check(radioId);
        idle();
    }

    @Test
    public void sortByInstallTimeAndByName() {
        // Install times of 3, 1 and 2 days ago make Alpha the oldest, then Zed, then Mail the
        // newest, so a newest-first sort reads Mail, Zed, Alpha.
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        install("com.example.alpha", "Alpha", now - 3 * day);
        install("com.example.mail", "Mail", now - day);
        install("com.example.zed", "Zed", now - 2 * day);
        Launcher launcher = openDrawer();

        sortBy(launcher, com.welrovan.nl.R.id.sort_style_install_lastest);
        assertEquals(java.util.Arrays.asList("Mail", "Zed", "Alpha"), appsAmong(gridTitles(launcher),
                "Alpha", "Mail", "Zed"));

        sortBy(launcher, com.welrovan.nl.R.id.sort_style_char);
        // The name sort runs on the same Launcher right after, so it also proves the install-time
        // order is replaced.
        assertEquals(java.util.Arrays.asList("Alpha", "Mail", "Zed"), appsAmong(gridTitles(launcher),
                "Alpha", "Mail", "Zed"));
    }

    /** The titles, in their order, that are among the names (the drawer also lists this app). */
    private static List<String> appsAmong(List<String> titles, String... names) {
        // Keeps the titles in their order and drops any title not named. A name that occurs twice
        // in titles occurs twice in the result.
        List<String> wanted = java.util.Arrays.asList(names);
        List<String> result = new ArrayList<String>();
        for (String t : titles) {
            if (wanted.contains(t)) {
                result.add(t);
            }
        }
        return result;
    }

    @Test
    public void drawerFolderOfTwoAppsShowsThem() {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.clock", "Clock");
        Launcher launcher = openDrawer();

        // The drawer menu's "new folder" is a premium feature: an unpaid user gets the notice,
        // not the picker.
        launcher.getAppsCustomizeTabHost().onDropDownItemClick(
                new com.nl.launcher.widget.SimpleDropDownAdapter.DropDownItem(302, "", 0));
        // Null shows that nothing was started for a result. The picker is then started by hand
        // through ChoseAppsActivity's static starter, with no apps preselected.
        assertEquals(null, shadowOf(launcher).getNextStartedActivityForResult());
        // Once unlocked it opens the app picker so; two apps are ticked there and Done pressed.
        ChoseAppsActivity.startActivityForComponentNameResult(launcher, new ArrayList<ComponentName>(),
                "");
        Intent chooseIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        ChoseAppsActivity chose = Robolectric.buildActivity(ChoseAppsActivity.class, chooseIntent)
                .setup().visible().get();
        idle();
        android.widget.ListView list = (android.widget.ListView) chose.findViewById(com.welrovan.nl.R.id.appList);
        // Only the list's laid-out children are scanned, which is why the picker is made visible
        // and idled first. Rows off screen would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            String title = String.valueOf(((AppInfo) list.getChildAt(i).getTag()).title);
            if (title.equals("Mail") || title.equals("Maps")) {
                list.getChildAt(i).performClick();
            }
        }
        chose.findViewById(com.welrovan.nl.R.id.done).performClick();
        // The picker's code and intent go back to the Launcher together with the original request
        // intent, because Robolectric does not route results between activities by itself.
        shadowOf(launcher).receiveResult(chooseIntent, shadowOf(chose).getResultCode(),
                shadowOf(chose).getResultIntent());
        idle();

        FolderIcon folderIcon = null;
        ViewGroup icons = ((CellLayout) launcher.mAppsCustomizeContent.getPageAt(0)).getShortcutsAndWidgets();
        // If several FolderIcons are on page 0, the last one is kept. The test expects exactly
        // one.
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (icons.getChildAt(i) instanceof FolderIcon) {
                folderIcon = (FolderIcon) icons.getChildAt(i);
            }
        }
        assertTrue(folderIcon != null);
        // The folder's apps leave the drawer's list.
        assertEquals(java.util.Arrays.asList("Clock"), appsAmong(gridTitles(launcher), "Clock", "Mail", "Maps"));

        folderIcon.performClick();
        idle();
        // The opened folder is read from the workspace, not from the drawer's pages.
        Folder folder = launcher.getWorkspace().getOpenFolder();
        List<String> shown = new ArrayList<String>();
        for (View v : folder.getItemsInReadingOrder()) {
            shown.add(String.valueOf(((android.widget.TextView) v).getText()));
        }
        // Mail then Maps, in the folder's reading order.
        assertEquals(java.util.Arrays.asList("Mail", "Maps"), shown);
    }

    /**
     * From the drawer menu's "hide apps": the hidden-apps screen opens, its button opens the app
     * picker, the app's row is tapped and Done pressed; the answers go back the same way.
     */
    private static HideAppsShowActivity toggleHiddenInPicker(Launcher launcher, String label) {
        // Each call taps the row once, so calling it twice with the same label hides the app and
        // then shows it again.
        launcher.getAppsCustomizeTabHost().onDropDownItemClick(
                new com.nl.launcher.widget.SimpleDropDownAdapter.DropDownItem(303, "", 0));
        Intent hideIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        HideAppsShowActivity hide = Robolectric.buildActivity(HideAppsShowActivity.class, hideIntent)
                .setup().get();
        hide.findViewById(com.welrovan.nl.R.id.hide_apps_choose).performClick();
        Intent chooseIntent = shadowOf(hide).getNextStartedActivityForResult().intent;
        ChoseAppsActivity chose = Robolectric.buildActivity(ChoseAppsActivity.class, chooseIntent)
                .setup().visible().get();
        idle();
        android.widget.ListView list = (android.widget.ListView) chose.findViewById(com.welrovan.nl.R.id.appList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(String.valueOf(((AppInfo) row.getTag()).title))) {
                row.performClick();
            }
        }
        chose.findViewById(com.welrovan.nl.R.id.done).performClick();
        shadowOf(hide).receiveResult(chooseIntent, shadowOf(chose).getResultCode(),
                shadowOf(chose).getResultIntent());
        // The hidden-apps screen's result goes back with a null intent, so only its code reaches
        // the Launcher.
        shadowOf(launcher).receiveResult(hideIntent, shadowOf(hide).getResultCode(), null);
        idle();
        return hide;
    }

    @Test
    public void appHiddenInThePickerLeavesTheDrawerAndComesBack() {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        Launcher launcher = openDrawer();

        HideAppsShowActivity hidden = toggleHiddenInPicker(launcher, "Maps");
        assertEquals(java.util.Arrays.asList("Mail"), appsAmong(gridTitles(launcher), "Mail", "Maps"));
        // The hidden-apps screen shows it instead.
        ViewGroup hiddenPage = (ViewGroup) ((PagedView) hidden.findViewById(
                com.welrovan.nl.R.id.hide_apps_content)).getPageAt(0);
        assertEquals(1, hiddenPage.getChildCount());
        assertEquals("Maps", String.valueOf(((AppInfo) hiddenPage.getChildAt(0).getTag()).title));

        toggleHiddenInPicker(launcher, "Maps");
        assertEquals(java.util.Arrays.asList("Mail", "Maps"), appsAmong(gridTitles(launcher), "Mail", "Maps"));
    }

    private static android.view.MotionEvent touch(int action, View v) {
        long t = android.os.SystemClock.uptimeMillis();
        // Places the event at v's centre in its parent's coordinates, so it must be sent to v's
        // parent. For example, left 100 and width 40 give x = 120.
        return android.view.MotionEvent.obtain(t, t, action, v.getLeft() + v.getWidth() / 2f,
                v.getTop() + v.getHeight() / 2f, 0);
    }

    /** A tap on the drawer's three-dot button opens its menu, where a tap picks the item of the id. */
    private static void pickFromMenu(Launcher launcher, int id) {
        // The touch goes to the bar that holds the ripple wrapper around the menu button, because
        // touch() uses coordinates in the parent's frame.
        View ripple = (View) launcher.findViewById(com.welrovan.nl.R.id.menu_button).getParent();
        ViewGroup bar = (ViewGroup) ripple.getParent();
        bar.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, ripple));
        bar.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, ripple));
        // The ripple spreads before it answers.
        idle();
        android.widget.ListPopupWindow menu =
                org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(menu.isShowing());
        android.widget.ListView list = menu.getListView();
        // Only rows laid out in the popup are checked. The adapter position is the child index
        // plus getFirstVisiblePosition, so each child still maps to its item when the list is
        // scrolled.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((com.nl.launcher.widget.SimpleDropDownAdapter.DropDownItem) list.getAdapter()
                    .getItem(list.getFirstVisiblePosition() + i)).id == id) {
                list.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, row));
                list.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, row));
            }
        }
        idle();
    }

    @Test
    public void drawerMenuStaysOpenForItsDrawerSettings() {
        Launcher launcher = openDrawer();

        // Real touches are used here instead of onDropDownItemClick, so the menu must stay open
        // long enough for its item tap to start the settings.
        pickFromMenu(launcher, 304);

        assertEquals(DrawerPrefActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Drawer menu, "sort style", "your own order": the first app is dragged over the third and Done
     * pressed; home comes back. Returns the order the drag screen ended with.
     */
    private List<String> dragFirstAppOverTheThird(Launcher launcher) {
        // The item starts the sorting settings. The row there at position 3 then starts the drag
        // screen for a result.
        launcher.getAppsCustomizeTabHost().onDropDownItemClick(
                new com.nl.launcher.widget.SimpleDropDownAdapter.DropDownItem(305, "", 0));
        com.nl.launcher.setting.pref.DrawerSortingPrefActivity sorting = Robolectric.buildActivity(
                com.nl.launcher.setting.pref.DrawerSortingPrefActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((android.widget.ListView) shadowOf(sorting).getContentView()).performItemClick(null, 3, 3);
        Intent dragIntent = shadowOf(sorting).getNextStartedActivityForResult().intent;
        com.nl.draggablegridviewpager.DraggableGridViewPagerTestActivity drag = Robolectric.buildActivity(
                com.nl.draggablegridviewpager.DraggableGridViewPagerTestActivity.class, dragIntent)
                .setup().visible().get();
        idle();

        ViewGroup pager = (ViewGroup) drag.findViewById(com.welrovan.nl.R.id.draggable_grid_view_pager);
        List<String> order = new ArrayList<String>();
        // The order before the drag, read from the pager's children in child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            order.add(String.valueOf(((AppInfo) pager.getChildAt(i).getTag()).title));
        }
        // A long press on the first app, then it is let go over the third.
        pager.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, pager.getChildAt(0)));
        // One second of virtual time passes with the finger down, which is the time the long press
        // gets before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View target = pager.getChildAt(2);
        pager.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, target));
        pager.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, target));
        // The expected order moves the first title to index 2: A, B, C becomes B, C, A.
        order.add(2, order.remove(0));
        drag.findViewById(com.welrovan.nl.R.id.done).performClick();

        // After Done, a pause and resume make the Launcher take up the saved order. The returned
        // list is what the drawer must show next.
        controller.pause().resume();
        idle();
        return order;
    }

    @Test
    public void orderSetByDraggingIsKeptByTheDrawer() {
        install("com.example.alpha", "Alpha");
        install("com.example.mail", "Mail");
        install("com.example.zed", "Zed");
        Launcher launcher = openDrawer();

        // The whole grid list is compared, so the drawer must hold exactly the apps the drag
        // screen showed, in that order.
        assertEquals(dragFirstAppOverTheThird(launcher), gridTitles(launcher));
        // A second own order: the open drawer follows it too.
        assertEquals(dragFirstAppOverTheThird(launcher), gridTitles(launcher));
    }

    /**
     * Collects every TextView's text depth first, which includes subclasses such as buttons and
     * EditTexts. Other leaf views add nothing.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(String.valueOf(((android.widget.TextView) v).getText()));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void drawerSearchFindsAppsByLabelPrefix() {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.clock", "Clock");
        Launcher launcher = openDrawer();

        View search = launcher.getAppsCustomizeTabHost().findViewById(
                com.welrovan.nl.R.id.apps_drawer_search_container);
        search.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, search));
        // The up event's coordinates are local and its times are 0. Together with the centred
        // down, it must act as the tap that starts the search page.
        search.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
                android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        com.example.search.SearchActivity page = Robolectric.buildActivity(
                com.example.search.SearchActivity.class, started).setup().visible().get();
        ((android.widget.EditText) page.findViewById(com.welrovan.nl.R.id.search_input)).setText("Ma");
        idle();

        List<String> found = new ArrayList<String>();
        texts(page.findViewById(com.welrovan.nl.R.id.search_results), found);
        // Results are read as all text under the results view, so a label counts wherever it
        // appears inside it.
        assertTrue(found.toString(), found.contains("Mail") && found.contains("Maps"));
        assertTrue(found.toString(), !found.contains("Clock"));
    }

    @Test
    public void lockedHiddenAppsOpenOnlyWithTheRightPattern() {
        // Locking is turned on and the pattern stored as "159" before start, so opening hidden
        // apps first asks for the pattern.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_common_lock_hidden_app", true)
                .putString("pref_common_change_unlock_pattern", "159").commit();
        Launcher launcher = openDrawer();

        launcher.getAppsCustomizeTabHost().onDropDownItemClick(
                new com.nl.launcher.widget.SimpleDropDownAdapter.DropDownItem(303, "", 0));
        Intent lockIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(com.nl.launcher.locker.UnlockPatternActivity.class.getName(),
                lockIntent.getComponent().getClassName());
        com.nl.launcher.locker.UnlockPatternActivity lock = Robolectric.buildActivity(
                com.nl.launcher.locker.UnlockPatternActivity.class, lockIntent).setup().get();
        View root = lock.findViewById(android.R.id.content);
        // Dots are found by their Integer tags. The wrong sequence 1, 2, 3 must leave the lock
        // screen open.
        for (int dot : new int[] {1, 2, 3}) {
            root.findViewWithTag(dot).performClick();
        }
        assertTrue(!lock.isFinishing());
        // Tapping 1, 5, 9, the stored digits in order, must finish the screen with RESULT_OK.
        for (int dot : new int[] {1, 5, 9}) {
            root.findViewWithTag(dot).performClick();
        }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
        shadowOf(launcher).receiveResult(lockIntent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        // Only once that result is delivered does the Launcher start the hidden-apps screen for a
        // result.
        assertEquals(HideAppsShowActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void appsSelectPickerReturnsTheTappedApps() {
        ComponentName mail = install("com.example.mail", "Mail");
        ComponentName maps = install("com.example.maps", "Maps");
        install("com.example.clock", "Clock");
        openDrawer();

        // The Launcher is started first, and the picker is then built from a plain explicit intent
        // rather than from a drawer action.
        AppsSelectActivity select = Robolectric.buildActivity(AppsSelectActivity.class,
                new Intent(context, AppsSelectActivity.class)).setup().visible().get();
        idle();
        PagedView pages = (PagedView) select.findViewById(com.welrovan.nl.R.id.apps_content);
        ViewGroup page = (ViewGroup) pages.getPageAt(0);
        // Only page 0 is scanned, and each click toggles that app's selection.
        for (int i = 0; i < page.getChildCount(); i++) {
            View item = page.getChildAt(i);
            String title = String.valueOf(((AppInfo) item.getTag()).title);
            if (title.equals("Mail") || title.equals("Maps")) {
                item.performClick();
            }
        }
        select.findViewById(com.welrovan.nl.R.id.button_ok).performClick();

        // The chosen ComponentNames come back under the "apps" extra. Two taps must give exactly
        // two, in any order.
        ArrayList<ComponentName> chosen = shadowOf(select).getResultIntent()
                .getParcelableArrayListExtra("apps");
        assertEquals(2, chosen.size());
        assertTrue(chosen.contains(mail) && chosen.contains(maps));
    }
}
