/*
 * Robolectric tests for the launcher model. Each test installs fake packages through
 * LauncherStart.install and seeds favorites rows through the content resolver. It then registers a
 * BoundApps recorder with the shared model from LauncherAppState, starts the loader, and drains
 * the worker and main loopers before asserting. The assertions check what reached the recorder,
 * the background lists, the static maps and the database. Other tests cover item writes, package
 * removal, the deadlock between a stopped loader and the main thread, the search-page app list and
 * the theme broadcast.
 */
package com.nl.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {

    /**
     * Delegates to LauncherStart.install with the package and label. The tests then expect a
     * launchable activity named package + ".Main", as asserted in
     * loadsInstalledAppsWithLabelsAndIcons.
     */
    private static void installApp(Context context, String pkg, String label) {
        LauncherStart.install(pkg, label);
    }

    /**
     * The worker looper is drained first, so work it posts to the main looper is run by the second
     * idle. A chain that goes main to worker to main needs idleModel called twice.
     */
    private static void idleModel() {
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the model binds, as the Launcher would get it. */
    static class BoundApps implements LauncherModel.Callbacks {
        /**
         * Stays null until bindAllApplications runs, so a non-null value proves the all-apps bind
         * happened.
         */
        ArrayList<AppInfo> apps;
        /**
         * Created eagerly because bindItems appends to it. Items bound in several batches
         * accumulate here, and folders arrive here as FolderInfo items.
         */
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        /**
         * Holds the last list passed to bindScreens, kept by reference.
         */
        ArrayList<Long> screens;
        /**
         * Stays null until bindComponentsRemoved is called.
         */
        ArrayList<String> removedPackages;
        public boolean setLoadOnResume() { return false; }
        public int getCurrentWorkspaceScreen() { return 0; }
        public void startBinding() { }
        public void bindScreens(ArrayList<Long> orderedScreenIds) { screens = orderedScreenIds; }
        /**
         * subList's end is exclusive, so start 0 and end 3 appends the first three items.
         */
        public void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end) {
            items.addAll(shortcuts.subList(start, end));
        }
        public void bindFolders(HashMap<Long, FolderInfo> folders) { }
        public void bindAppWidget(LauncherAppWidgetInfo info) { }
        public void finishBindingItems() { }
        /**
         * Keeps the model's list by reference, so its size can be compared with
         * mBgAllAppsList.data.
         */
        public void bindAllApplications(ArrayList<AppInfo> apps) { this.apps = apps; }
        public void bindAppsAdded(ArrayList<AppInfo> addedApps) { }
        public void bindAppsUpdated(ArrayList<AppInfo> apps) { }
        public void bindComponentsRemoved(ArrayList<String> packageNames, ArrayList<AppInfo> appInfos) {
            removedPackages = packageNames;
        }
        public void bindItemsRemoved(ArrayList<ItemInfo> items) { }
        public void bindPackagesUpdated() { }
    }

    @Test
    public void loadsInstalledAppsWithLabelsAndIcons() {
        Context context = RuntimeEnvironment.getApplication();
        installApp(context, "com.example.alpha", "Alpha");
        installApp(context, "com.example.beta", "Beta");

        // The model is a singleton shared by all tests, and initialize registers the callbacks
        // before startLoader so binds reach this recorder.
        LauncherModel model = LauncherAppState.getInstance().getModel();
        BoundApps launcher = new BoundApps();
        model.initialize(launcher);
        model.startLoader(true, -1);
        // Nothing loads until the loopers are drained; without this the asserts run before any
        // bind.
        idleModel();

        assertTrue(model.isAllAppsLoaded());
        assertNotNull(launcher.apps);
        HashMap<String, AppInfo> byPackage = new HashMap<String, AppInfo>();
        // Keyed by package because the test does not depend on the order of the loaded list.
        for (AppInfo app : model.mBgAllAppsList.data) {
            byPackage.put(app.componentName.getPackageName(), app);
        }
        AppInfo alpha = byPackage.get("com.example.alpha");
        AppInfo beta = byPackage.get("com.example.beta");
        assertEquals("Alpha", alpha.title.toString());
        assertEquals("Beta", beta.title.toString());
        assertNotNull(alpha.iconBitmap);
        assertNotNull(beta.iconBitmap);
        // The component is built from the package plus ".Main", matching what installApp
        // registers.
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"),
                beta.intent.getComponent());
        assertEquals(model.mBgAllAppsList.data.size(), launcher.apps.size());
    }

    /**
     * Reads the thread's lock info from the JVM's ThreadMXBean. It is true only when the thread is
     * blocked or waiting on an object whose identity hash equals that of the given lock, and false
     * when it waits on nothing.
     */
    private static boolean waitsFor(Thread thread, Object lock) {
        java.lang.management.ThreadInfo info =
                java.lang.management.ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId());
        return info.getLockInfo() != null
                && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock);
    }

    @Test
    public void loaderStoppedDuringTheWorkspaceLoadLetsTheMainThreadStopItAgain() throws Exception {
        final LauncherModel model = LauncherAppState.getInstance().getModel();
        model.initialize(new BoundApps());
        // The model's lock is private, so reflection is used to hold the same monitor that the
        // loader synchronizes on.
        java.lang.reflect.Field lockField = LauncherModel.class.getDeclaredField("mLock");
        lockField.setAccessible(true);
        final Object lock = lockField.get(model);
        // The worker is the real thread behind the model's worker looper; waitsFor inspects it.
        final Thread worker = LauncherModel.getWorkerLooper().getThread();
        // The main thread holds the model lock while the stopped task ends its workspace load,
        // then stops the loader again, as forceReload and startLoader do.
        Thread main = new Thread(new Runnable() {
            public void run() {
                // Holding the model lock here stands in for the main thread's state inside
                // forceReload or startLoader.
                synchronized (lock) {
                    model.startLoader(false, -1);
                    // Stops the task that startLoader just queued, so the worker's load ends as a
                    // stopped task.
                    model.stopLoader();
                    // Spins until the worker is blocked on the same lock. If that never happens,
                    // this loop never ends and the join below times out.
                    while (!waitsFor(worker, lock)) {
                        Thread.yield();
                    }
                    // This second stop runs while the worker waits for the lock, so it must return
                    // without waiting for the worker. Otherwise both threads block for good.
                    model.stopLoader();
                }
            }
        });
        main.start();
        // Bounds the wait to 5000 ms, so a mutual wait fails the test instead of hanging it.
        main.join(5000);
        assertTrue("the loader and the main thread wait on each other", !main.isAlive());
        // Runs once the lock is released, so the worker's pending work can finish.
        idleModel();
    }

    @Test
    public void itemAddedToDatabaseIsReadUpdatedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        ShortcutInfo info = new ShortcutInfo();
        info.title = "Mail";
        info.intent = new Intent(Intent.ACTION_VIEW).setPackage("com.example.mail");

        // The assertions below read back screen 3 and cellY 2 from these arguments.
        LauncherModel.addItemToDatabase(context, info,
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 3, 1, 2);
        // The insert is queued, so the loopers must be drained before the id and row exist.
        idleModel();
        // A positive id shows the write has run.
        assertTrue(info.id > 0);

        // getContentUri(id, false) addresses the single row with that id.
        Cursor c = context.getContentResolver().query(
                LauncherSettings.Favorites.getContentUri(info.id, false), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Mail", c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE)));
        assertEquals(3, c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN)));
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY)));
        c.close();
        // Adding a desktop item also records it in the static in-memory list, not only in the
        // database.
        assertTrue(LauncherModel.sBgWorkspaceItems.contains(info));

        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.TITLE, "Post");
        // Only the title is in the values, so the other columns keep what the insert wrote.
        LauncherModel.updateItemInDatabase(context, values, info);
        idleModel();
        // Queries by an _ID selection on the table URI, checking the same row through the second
        // URI form.
        c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                LauncherSettings.Favorites._ID + "=?", new String[] {String.valueOf(info.id)}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Post", c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE)));
        c.close();

        LauncherModel.deleteItemFromDatabase(context, info);
        idleModel();
        c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                LauncherSettings.Favorites._ID + "=?", new String[] {String.valueOf(info.id)}, null);
        assertEquals(0, c.getCount());
        c.close();
        // Deleting removes the item from the static list as well as from the table.
        assertTrue(!LauncherModel.sBgWorkspaceItems.contains(info));
    }

    /**
     * Writes the _ID explicitly so later rows can name a folder's id as their container. Cells are
     * fixed at 0,0, title and intent may be null, and the given id is returned rather than
     * anything read from the insert.
     */
    private static long addRow(Context context, long id, int itemType, long container, long screen,
            String title, String intent) {
        ContentValues v = new ContentValues();
        v.put(LauncherSettings.Favorites._ID, id);
        v.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        v.put(LauncherSettings.Favorites.CONTAINER, container);
        v.put(LauncherSettings.Favorites.SCREEN, screen);
        v.put(LauncherSettings.Favorites.CELLX, 0);
        v.put(LauncherSettings.Favorites.CELLY, 0);
        v.put(LauncherSettings.Favorites.TITLE, title);
        v.put(LauncherSettings.Favorites.INTENT, intent);
        context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, v);
        return id;
    }

    @Test
    public void loadsFoldersDrawerFoldersAndDropsShortcutsOfRemovedApps() {
        Context context = RuntimeEnvironment.getApplication();
        installApp(context, "com.example.alpha", "Alpha");
        // Stored as a toUri(0) string, the same form the favorites table holds for intents.
        String alpha = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.example.alpha", "com.example.alpha.Main"))
                .toUri(0);
        // Points at a package that was never installed, so the loader finds no app for it.
        String gone = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.example.gone", "com.example.gone.Main")).toUri(0);
        int app = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        int folder = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
        // Rows 10 and 11 form a desktop folder on screen 4 holding alpha: the child's container is
        // the folder id 10.
        addRow(context, 10, folder, LauncherSettings.Favorites.CONTAINER_DESKTOP, 4, "Tools", null);
        addRow(context, 11, app, 10, 0, null, alpha);
        // Rows 12 and 13 form a folder held by the drawer container rather than the desktop.
        addRow(context, 12, folder, LauncherSettings.Favorites.CONTAINER_DRAWER, 0, "Games", null);
        addRow(context, 13, app, 12, 0, null, alpha);
        // A desktop shortcut on screen 4 whose app is missing.
        addRow(context, 14, app, LauncherSettings.Favorites.CONTAINER_DESKTOP, 4, null, gone);

        LauncherModel model = LauncherAppState.getInstance().getModel();
        BoundApps launcher = new BoundApps();
        model.initialize(launcher);
        model.startLoader(true, -1);
        idleModel();

        // Only folder 10 is bound. Rows 11 and 13 are folder contents, row 12 lives in the drawer
        // and row 14 is dropped.
        assertEquals(1, launcher.items.size());
        FolderInfo tools = (FolderInfo) launcher.items.get(0);
        assertEquals("Alpha", tools.contents.get(0).title.toString());
        // Drawer folders are kept in sAppsFolders keyed by their row id, here 12L.
        assertEquals("Games", LauncherModel.sAppsFolders.get(12L).title);
        assertEquals(1, LauncherModel.sAppsFolders.get(12L).contents.size());
        assertTrue(launcher.screens.contains(4L));
        // The shortcut to the missing app is deleted from the database, not just skipped.
        Cursor c = context.getContentResolver().query(
                LauncherSettings.Favorites.getContentUri(14, false), null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void removedPackageLeavesTheAppListAndTheDesktop() {
        Context context = RuntimeEnvironment.getApplication();
        installApp(context, "com.example.alpha", "Alpha");
        installApp(context, "com.example.beta", "Beta");
        String beta = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.example.beta", "com.example.beta.Main")).toUri(0);
        // A desktop shortcut to beta on screen 1, bound as the only workspace item.
        addRow(context, 20, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION,
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 1, null, beta);

        LauncherModel model = LauncherAppState.getInstance().getModel();
        BoundApps launcher = new BoundApps();
        model.initialize(launcher);
        model.startLoader(true, -1);
        idleModel();
        assertEquals(1, launcher.items.size());

        // The package is removed from the package manager before the broadcast, so the model finds
        // it gone.
        shadowOf(context.getPackageManager()).removePackage("com.example.beta");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                android.net.Uri.fromParts("package", "com.example.beta", null)));
        // The first idle delivers the broadcast on the main looper and lets it queue work on the
        // worker. The second runs that work and the binds it posts back.
        idleModel();
        idleModel();

        assertTrue(launcher.removedPackages.contains("com.example.beta"));
        for (AppInfo app : model.mBgAllAppsList.data) {
            assertTrue(!"com.example.beta".equals(app.componentName.getPackageName()));
        }
        // Removing the package also deletes its desktop row.
        Cursor c = context.getContentResolver().query(
                LauncherSettings.Favorites.getContentUri(20, false), null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void applicationGivesTheSearchPageTheInstalledApps() {
        Context context = RuntimeEnvironment.getApplication();
        installApp(context, "com.example.alpha", "Alpha");
        installApp(context, "com.example.beta", "Beta");

        // The cast requires the test application to implement AppProvider; otherwise it throws
        // ClassCastException.
        ArrayList<com.example.search.model.AppInfo2> apps =
                ((com.example.search.AppProvider) context).getAllApps();
        HashMap<String, com.example.search.model.AppInfo2> byPackage =
                new HashMap<String, com.example.search.model.AppInfo2>();
        for (com.example.search.model.AppInfo2 app : apps) {
            byPackage.put(app.packageName, app);
        }
        // Labels, icons and intents come from the installed packages, as in the model's own app
        // list.
        assertEquals("Beta", byPackage.get("com.example.beta").label);
        assertNotNull(byPackage.get("com.example.alpha").icon);
        assertEquals("com.example.alpha.Main",
                byPackage.get("com.example.alpha").intent.getComponent().getClassName());
    }

    @Test
    public void themeFromTheStoreBecomesTheIconTheme() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherModel model = LauncherAppState.getInstance().getModel();
        model.initialize(new BoundApps());

        Intent apply = new Intent("com.welrovan.nl.ACTION_APPLY_THEME");
        apply.putExtra("EXTRA_THEME_PKG", "com.welrovan.theme.Blue");
        apply.putExtra("EXTRA_THEME_FILE_NAME", "Blue");
        apply.putExtra("EXTRA_THEME_NAME", "Blue");
        // The theme package, file name and display name travel as extras on this broadcast.
        context.sendBroadcast(apply);
        // Delivers the broadcast and any work it queues before reading the settings.
        idleModel();

        // Only the package and file name are checked; the display name extra is not asserted.
        assertEquals("com.welrovan.theme.Blue",
                com.nl.launcher.setting.data.SettingData.getThemePackageName(context));
        assertEquals("Blue", com.nl.launcher.setting.data.SettingData.getThemeFileName(context));
    }
}
