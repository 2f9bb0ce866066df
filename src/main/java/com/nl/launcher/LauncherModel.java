/*
 * Keeps the launcher's picture of installed apps and desktop items in static collections guarded
 * by sBgLock, keeps them in step with the favorites and screen tables, and hands snapshots of them
 * to the Launcher. Database writes, package updates and loader tasks all run on one shared worker
 * thread, while the bind calls on Callbacks go through runOnMainThread. startLoader posts a
 * LoaderTask that reads the favorites cursor, binds the workspace, then loads and binds the drawer
 * apps, and it skips either load when its loaded flag is already set. onReceive turns package
 * broadcasts into a PackageUpdatedTask on the worker, and turns theme, locale and configuration
 * broadcasts into an icon-cache flush and a forced reload. The static add, move, update and delete
 * helpers change item fields on the caller's thread, then change the row and the in-memory lists
 * on the worker.
 */
package com.nl.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.nl.launcher.LauncherSettings.Favorites;
import com.nl.launcher.LauncherSettings.WorkspaceScreens;
import com.nl.launcher.setting.data.SettingData;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the in-memory state of the launcher: the installed apps (mBgAllAppsList) and the
 * desktop's items, folders, widgets and screens as the database has them. It loads them on its
 * worker thread and binds them to the Launcher through {@link Callbacks}; it also follows
 * installs, updates and removals of packages.
 */
public class LauncherModel extends BroadcastReceiver {
    static final String TAG = "Launcher.Model";

    /** How many items are bound to the Launcher in one step. */
    private static final int ITEMS_CHUNK = 6;

    /**
     * One worker thread serves every LauncherModel instance. It is started in the static block
     * before sWorker is built, because a HandlerThread that has not started has no looper to give.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        // Must come before sWorker is created: getLooper on a thread that is not alive returns
        // null, and the Handler constructor would then fail.
        sWorkerThread.start();
    }
    /**
     * Everything posted here runs one task at a time in post order, so a database write queued
     * after a load sees the load's finished lists.
     */
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    private final LauncherAppState mApp;
    /**
     * Guards mCallbacks, mLoaderTask and the changes forceReload makes to the loaded flags.
     * sBgLock guards the static collections instead.
     */
    private final Object mLock = new Object();
    /**
     * Bound to the main looper so runOnMainThread can post from the worker.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The task now queued or running. startLoader replaces it, and finish clears it only while it
     * is still this same instance.
     */
    private LoaderTask mLoaderTask;

    /**
     * Set by LoaderTask only when its load ran to the end without being stopped, and cleared by
     * forceReload, so an interrupted load is done again on the next run.
     */
    private boolean mWorkspaceLoaded;
    private boolean mAllAppsLoaded;

    /**
     * Held weakly so the model does not keep a destroyed Launcher alive; getCallbacks can
     * therefore return null, and every bind checks for that.
     */
    private WeakReference<Callbacks> mCallbacks;

    /** All the installed launchable activities. Guarded by the worker thread. */
    public AllAppsList mBgAllAppsList;

    /**
     * The same cache is given to mBgAllAppsList. It is flushed on theme, locale and configuration
     * changes before the forced reload.
     */
    public IconCache mIconCache;

    /**
     * Built once in the constructor. Shortcuts fall back to it whenever no other icon can be
     * found, and they are then flagged with usingFallbackIcon.
     */
    private final Bitmap mDefaultIcon;

    // The lock that must be acquired before referencing any static bg data structures.
    static final Object sBgLock = new Object();

    /** Every item of the desktop, the dock, the folders and the drawer folders, by id. */
    static final HashMap<Long, ItemInfo> sBgItemsIdMap = new HashMap<Long, ItemInfo>();

    /** The items directly on the desktop and in the dock: shortcuts, apps and folders. */
    public static final ArrayList<ItemInfo> sBgWorkspaceItems = new ArrayList<ItemInfo>();

    /** The widgets (system and the launcher's own) on the desktop. */
    static final ArrayList<LauncherAppWidgetInfo> sBgAppWidgets = new ArrayList<LauncherAppWidgetInfo>();

    /** All folders (desktop, dock and drawer) by id. */
    static final HashMap<Long, FolderInfo> sBgFolders = new HashMap<Long, FolderInfo>();

    /** The folders of the app drawer (container CONTAINER_DRAWER) by id. */
    public static final HashMap<Long, FolderInfo> sAppsFolders = new HashMap<Long, FolderInfo>();

    /** The ordered ids of the workspace screens. */
    static final ArrayList<Long> sBgWorkspaceScreens = new ArrayList<Long>();

    /** What the Launcher implements to be given the loaded model. All calls come on the main thread. */
    public interface Callbacks {
        /** True when the Launcher is paused and wants the model loaded again on resume. */
        boolean setLoadOnResume();
        int getCurrentWorkspaceScreen();
        /** The workspace is about to be bound: clear what it shows. */
        void startBinding();
        /** The workspace screens, in order, by id. */
        void bindScreens(ArrayList<Long> orderedScreenIds);
        /** Items (ShortcutInfo, FolderInfo) of the desktop and the dock, start inclusive, end exclusive. */
        void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end);
        /** All folders by id, with their contents. */
        void bindFolders(HashMap<Long, FolderInfo> folders);
        /** A widget of the desktop (system widget or the launcher's own). */
        void bindAppWidget(LauncherAppWidgetInfo info);
        /**
         * Called last in a workspace bind, after the screens, items, folders and widgets.
         */
        void finishBindingItems();
        /** All the installed apps, for the drawer. */
        void bindAllApplications(ArrayList<AppInfo> apps);
        /**
         * The apps a package install added, as PackageUpdatedTask collects them from
         * mBgAllAppsList.added.
         */
        void bindAppsAdded(ArrayList<AppInfo> addedApps);
        /**
         * Apps whose package changed or was replaced, from mBgAllAppsList.modified.
         */
        void bindAppsUpdated(ArrayList<AppInfo> apps);
        /** Packages removed or disabled, and the drawer apps that went with them. */
        void bindComponentsRemoved(ArrayList<String> packageNames, ArrayList<AppInfo> appInfos);
        /** Items the model removed from the desktop, dock or folders (e.g. apps just hidden). */
        void bindItemsRemoved(ArrayList<ItemInfo> items);
        /** The installed widgets or shortcut makers changed. */
        void bindPackagesUpdated();
    }

    /**
     * The drawer list and the model share one IconCache. The default icon is made from the cache's
     * full-resolution default activity icon and sized by Utilities.createIconBitmap.
     */
    LauncherModel(LauncherAppState app, IconCache iconCache) {
        mApp = app;
        mBgAllAppsList = new AllAppsList(iconCache);
        mIconCache = iconCache;
        mDefaultIcon = Utilities.createIconBitmap(
                mIconCache.getFullResDefaultActivityIcon(), app.getContext());
    }

    /** The looper of the model's worker thread. */
    public static Looper getWorkerLooper() {
        return sWorkerThread.getLooper();
    }

    /** Runs the task on the worker thread: at once when already there, else posted. */
    static void runOnWorkerThread(Runnable r) {
        // Compares the worker's thread id with the caller's. A task posted from code already on
        // the worker runs inline at once instead of waiting behind the queue, while callers on
        // other threads return before the work is done.
        if (sWorkerThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            // If we are not on the worker thread, then post to the worker handler
            sWorker.post(r);
        }
    }

    /**
     * Same pattern for the main looper: inline when already on the main thread, otherwise posted
     * through mHandler and run later.
     */
    private void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /** Sets the Launcher the model binds to. */
    public void initialize(Callbacks callbacks) {
        // Only a weak reference is kept. Calling this again simply replaces the Launcher that
        // later binds go to.
        synchronized (mLock) {
            mCallbacks = new WeakReference<Callbacks>(callbacks);
        }
    }

    public boolean isAllAppsLoaded() {
        return mAllAppsLoaded;
    }

    /**
     * True only while a loader exists and is between the start of run and the return of
     * bindWorkspace. The posted bind itself may still be pending on the main thread when this
     * turns false.
     */
    boolean isLoadingWorkspace() {
        synchronized (mLock) {
            return mLoaderTask != null && mLoaderTask.isLoadingWorkspace();
        }
    }

    // ---------------------------------------------------------------------------------------
    // The database

    /** Reads the screen ids, in rank order. */
    static ArrayList<Long> loadWorkspaceScreensDb(Context context) {
        final ContentResolver contentResolver = context.getContentResolver();
        final ArrayList<Long> screens = new ArrayList<Long>();
        // The cursor is sorted by SCREEN_RANK, so the list comes out in display order.
        Cursor sc = contentResolver.query(WorkspaceScreens.CONTENT_URI, null, null, null,
                WorkspaceScreens.SCREEN_RANK);
        // A null cursor gives an empty list rather than an error.
        if (sc == null) {
            return screens;
        }
        try {
            // Throws if the _ID column is missing; the finally block still closes the cursor.
            final int idIndex = sc.getColumnIndexOrThrow(WorkspaceScreens._ID);
            while (sc.moveToNext()) {
                screens.add(sc.getLong(idIndex));
            }
        } finally {
            sc.close();
        }
        return screens;
    }

    /** Writes the screens in this order, replacing the stored ones. */
    public static void updateWorkspaceScreenOrder(Context context, final ArrayList<Long> screens) {
        final ArrayList<Long> screensCopy = new ArrayList<Long>(screens);
        final ContentResolver cr = context.getContentResolver();
        final Uri uri = WorkspaceScreens.CONTENT_URI;

        // Deletes every screen row, then inserts one row per id with rank equal to its index. For
        // example [7, 3, 9] is written as (7, 0), (3, 1), (9, 2).
        Runnable r = new Runnable() {
            @Override
            public void run() {
                cr.delete(uri, null, null);
                ContentValues[] values = new ContentValues[screensCopy.size()];
                for (int i = 0; i < screensCopy.size(); i++) {
                    ContentValues v = new ContentValues();
                    v.put(WorkspaceScreens._ID, screensCopy.get(i));
                    v.put(WorkspaceScreens.SCREEN_RANK, i);
                    values[i] = v;
                }
                cr.bulkInsert(uri, values);
                // The in-memory order is replaced only after the table has been rewritten, and
                // under sBgLock so readers never see it half cleared.
                synchronized (sBgLock) {
                    sBgWorkspaceScreens.clear();
                    sBgWorkspaceScreens.addAll(screensCopy);
                }
            }
        };
        runOnWorkerThread(r);
    }

    /** Adds the item to the in-memory lists as its container says. */
    private static void addToBgLists(ItemInfo item) {
        // Every item goes into the id map. Folders also go into sBgFolders, and drawer folders
        // into sAppsFolders as well.
        sBgItemsIdMap.put(item.id, item);
        if (item instanceof FolderInfo) {
            sBgFolders.put(item.id, (FolderInfo) item);
            if (item.container == Favorites.CONTAINER_DRAWER) {
                sAppsFolders.put(item.id, (FolderInfo) item);
            }
        }
        // Widgets go to the widget list whatever their container. Other items join
        // sBgWorkspaceItems only when they sit on the desktop or in the dock, and the contains
        // check stops a second copy. Shortcuts inside folders are not added to their folder here;
        // addItemToDatabase does that.
        if (item instanceof LauncherAppWidgetInfo) {
            sBgAppWidgets.add((LauncherAppWidgetInfo) item);
        } else if (item.container == Favorites.CONTAINER_DESKTOP
                || item.container == Favorites.CONTAINER_HOTSEAT) {
            if (!sBgWorkspaceItems.contains(item)) {
                sBgWorkspaceItems.add(item);
            }
        }
    }

    /** Removes the item from the in-memory lists. */
    private static void removeFromBgLists(ItemInfo item) {
        // Removes the item from every collection without checking where it was; removing a missing
        // key or element does nothing. Folder contents are left as they are, so callers must take
        // a shortcut out of its folder themselves.
        sBgItemsIdMap.remove(item.id);
        sBgFolders.remove(item.id);
        sAppsFolders.remove(item.id);
        sBgWorkspaceItems.remove(item);
        if (item instanceof LauncherAppWidgetInfo) {
            sBgAppWidgets.remove(item);
        }
    }

    /** Moves the item and writes its new place, adding it to the database if it is new. */
    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container,
            long screenId, int cellX, int cellY) {
        // A container of NO_ID marks an item that has never been placed, so it needs a new row and
        // id rather than an update.
        if (item.container == ItemInfo.NO_ID) {
            // From all apps
            addItemToDatabase(context, item, container, screenId, cellX, cellY);
        } else {
            // From somewhere else
            moveItemInDatabase(context, item, container, screenId, cellX, cellY);
        }
    }

    private static void updateItemInDatabaseHelper(Context context, final ContentValues values,
            final ItemInfo item) {
        // The id and the uri are fixed now, before the task is posted, so the write goes to the
        // row the item had at call time.
        final long itemId = item.id;
        final Uri uri = Favorites.getContentUri(itemId, false);
        final ContentResolver cr = context.getContentResolver();

        Runnable r = new Runnable() {
            public void run() {
                // Only the columns in values are written; the rest of the row is left unchanged.
                cr.update(uri, values, null, null);
                synchronized (sBgLock) {
                    ItemInfo modelItem = sBgItemsIdMap.get(itemId);
                    // When the id map holds a different object with the same id, the passed item's
                    // container, screen, cell and span values are copied onto it so both objects
                    // agree.
                    if (modelItem != null && modelItem != item) {
                        // The item was loaded again meanwhile: keep the newer place in the model.
                        modelItem.container = item.container;
                        modelItem.screenId = item.screenId;
                        modelItem.cellX = item.cellX;
                        modelItem.cellY = item.cellY;
                        modelItem.spanX = item.spanX;
                        modelItem.spanY = item.spanY;
                    }
                    // sBgWorkspaceItems follows the new container. An item moved onto the desktop
                    // or dock is added, unless it is a widget, since widgets live in
                    // sBgAppWidgets. An item moved into a folder is taken out of the list.
                    if (item.container == Favorites.CONTAINER_DESKTOP
                            || item.container == Favorites.CONTAINER_HOTSEAT) {
                        if (!sBgWorkspaceItems.contains(item) && !(item instanceof LauncherAppWidgetInfo)) {
                            sBgWorkspaceItems.add(item);
                        }
                    } else {
                        sBgWorkspaceItems.remove(item);
                    }
                }
            }
        };
        runOnWorkerThread(r);
    }

    /** Moves the item to the container, screen and cell, in memory and in the database. */
    public static void moveItemInDatabase(Context context, final ItemInfo item, final long container,
            final long screenId, final int cellX, final int cellY) {
        // The fields change at once on the caller's thread, so the UI sees the new place before
        // the database write runs on the worker.
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
        item.screenId = screenId;

        // Only container, cell and screen are written. Spans stay as they are in the row.
        final ContentValues values = new ContentValues();
        values.put(Favorites.CONTAINER, item.container);
        values.put(Favorites.CELLX, item.cellX);
        values.put(Favorites.CELLY, item.cellY);
        values.put(Favorites.SCREEN, item.screenId);

        updateItemInDatabaseHelper(context, values, item);
    }

    /** Writes all the fields of the item to its row. */
    public static void updateItemInDatabase(Context context, final ItemInfo item) {
        final ContentValues values = new ContentValues();
        // onAddToDatabase fills in the item's own columns, giving a full rewrite of the row.
        item.onAddToDatabase(values);
        updateItemInDatabaseHelper(context, values, item);
    }

    /** Writes the given columns to the item's row (e.g. a new title or icon). */
    public static void updateItemInDatabase(Context context, ContentValues values, ItemInfo item) {
        // The copy lets the caller reuse or change its ContentValues after the call, since the
        // write happens later on the worker.
        updateItemInDatabaseHelper(context, new ContentValues(values), item);
    }

    /**
     * Adds the item to the database at the given place; it gets a new id, and goes into the
     * model's lists.
     */
    public static void addItemToDatabase(Context context, final ItemInfo item, final long container,
            final long screenId, final int cellX, final int cellY) {
        // The place is set before onAddToDatabase so those values go into the inserted row.
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
        item.screenId = screenId;

        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();
        item.onAddToDatabase(values);

        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        if (provider == null) {
            // The provider starts with the process; make sure it runs before asking it for an id.
            cr.getType(Favorites.CONTENT_URI);
            provider = LauncherAppState.getLauncherProvider();
        }
        // The id is given out at once on the caller's thread, so item.id can be used right after
        // the call, even though the insert runs later.
        item.id = provider.generateNewItemId();
        values.put(Favorites._ID, item.id);

        Runnable r = new Runnable() {
            public void run() {
                // The insert carries the pre-set _ID, so the row and the model use the same id.
                cr.insert(Favorites.CONTENT_URI, values);
                synchronized (sBgLock) {
                    // A duplicate id is only logged; addToBgLists then makes the map point at this
                    // item.
                    if (sBgItemsIdMap.containsKey(item.id)) {
                        Log.e(TAG, "Error: ItemInfo id (" + item.id + ") passed to addItemToDatabase already exists");
                    }
                    addToBgLists(item);
                    // Any container other than the desktop, the dock or the drawer is taken as a
                    // folder id. The shortcut joins that folder's contents when the folder is
                    // loaded and does not already hold it.
                    if (item.container != Favorites.CONTAINER_DESKTOP
                            && item.container != Favorites.CONTAINER_HOTSEAT
                            && item.container != Favorites.CONTAINER_DRAWER
                            && item instanceof ShortcutInfo) {
                        FolderInfo folder = sBgFolders.get(item.container);
                        if (folder != null && !folder.contents.contains(item)) {
                            folder.add((ShortcutInfo) item);
                        }
                    }
                }
            }
        };
        runOnWorkerThread(r);
    }

    /** Removes the item from the database and the model. */
    public static void deleteItemFromDatabase(Context context, final ItemInfo item) {
        final ContentResolver cr = context.getContentResolver();
        // The uri is fixed now from the item's current id.
        final Uri uriToDelete = Favorites.getContentUri(item.id, false);

        Runnable r = new Runnable() {
            public void run() {
                cr.delete(uriToDelete, null, null);
                synchronized (sBgLock) {
                    // removeFromBgLists does not touch folder contents, so a shortcut inside a
                    // folder is also removed from the FolderInfo its container names.
                    removeFromBgLists(item);
                    FolderInfo folder = sBgFolders.get(item.container);
                    if (folder != null && item instanceof ShortcutInfo) {
                        folder.remove((ShortcutInfo) item);
                    }
                }
            }
        };
        runOnWorkerThread(r);
    }

    /** Removes the folder and everything in it from the database and the model. */
    public static void deleteFolderContentsFromDatabase(Context context, final FolderInfo info) {
        final ContentResolver cr = context.getContentResolver();

        Runnable r = new Runnable() {
            public void run() {
                // Two deletes: first the folder's own row, then every row whose container is the
                // folder's id.
                cr.delete(Favorites.getContentUri(info.id, false), null, null);
                cr.delete(Favorites.CONTENT_URI_NO_NOTIFICATION, Favorites.CONTAINER + "=?",
                        new String[] {String.valueOf(info.id)});
                synchronized (sBgLock) {
                    removeFromBgLists(info);
                    // A folder's children are only in the id map and in the folder's contents, so
                    // dropping them from the map is all that is needed once the folder is gone.
                    for (ItemInfo childInfo : info.contents) {
                        sBgItemsIdMap.remove(childInfo.id);
                    }
                }
            }
        };
        runOnWorkerThread(r);
    }

    /** True when the desktop or the dock has a folder with this special tag. */
    private static boolean hasSpecialFolder(int specialTag) {
        synchronized (sBgLock) {
            for (FolderInfo folder : sBgFolders.values()) {
                // Drawer folders do not count, so a tagged folder in the app drawer still gives
                // false.
                if (folder.specialTag == specialTag && folder.container != Favorites.CONTAINER_DRAWER) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the desktop has the most-used folder (special tag 259). */
    public static boolean isHaveMostUseFolder() {
        return hasSpecialFolder(FolderInfo.SPECIAL_MOST_USE);
    }

    /** True when the desktop has the private folder (special tag 258). */
    public static boolean isHavePrivateFolder() {
        return hasSpecialFolder(FolderInfo.SPECIAL_PRIVATE);
    }

    /**
     * True when the list names the item's app: hidden apps are listed as "package;" and locked
     * (private-folder) apps as "flattened component;".
     */
    private static boolean isListed(ShortcutInfo info, String list) {
        // A null or empty list, a missing intent or an intent without a component never matches.
        if (list == null || list.length() == 0 || info.intent == null) {
            return false;
        }
        ComponentName cn = info.intent.getComponent();
        if (cn == null) {
            return false;
        }
        // Matches on either entry form with a plain substring search. For example a list holding
        // "com.example.mail;" matches every activity of that package, while
        // "com.example.mail/com.example.mail.Inbox;" matches only that activity.
        return list.contains(cn.getPackageName() + ";") || list.contains(cn.flattenToString() + ";");
    }

    /**
     * Removes the listed apps from the folders of the desktop, the dock and the drawer. For apps
     * hidden (isHide true) every folder loses them; for apps put in the private folder the
     * private folder keeps them.
     */
    public static void removeFoldersByHideOrPfolderSave(Context context, String list, boolean isHide) {
        ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
        synchronized (sBgLock) {
            // Both loops go over copies, so folder.remove can change the live collections without
            // breaking the iteration.
            for (FolderInfo folder : new ArrayList<FolderInfo>(sBgFolders.values())) {
                // When apps are moved to the private folder rather than hidden, that folder keeps
                // its copies and only the other folders lose them.
                if (!isHide && folder.specialTag == FolderInfo.SPECIAL_PRIVATE) {
                    continue;
                }
                for (ShortcutInfo info : new ArrayList<ShortcutInfo>(folder.contents)) {
                    if (isListed(info, list)) {
                        // Removed from the folder here under the lock. removeItems then deletes
                        // the rows and tells the Launcher.
                        folder.remove(info);
                        removed.add(info);
                    }
                }
            }
        }
        // Called after the lock is released. The deletions it queues take sBgLock again on the
        // worker.
        removeItems(context, removed);
    }

    /** Removes the shortcuts of the listed apps from the desktop and the dock. */
    public static void removeShortcutByHideSystemWide(Context context, String list) {
        ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
        synchronized (sBgLock) {
            // Only shortcuts sitting directly on the desktop or in the dock are checked. Folders,
            // widgets and the shortcuts inside folders are left alone.
            for (ItemInfo item : new ArrayList<ItemInfo>(sBgWorkspaceItems)) {
                if (item instanceof ShortcutInfo && isListed((ShortcutInfo) item, list)) {
                    removed.add(item);
                }
            }
        }
        removeItems(context, removed);
    }

    private static void removeItems(Context context, final ArrayList<ItemInfo> removed) {
        // An empty list queues no deletions and sends no bind.
        if (removed.isEmpty()) {
            return;
        }
        for (ItemInfo item : removed) {
            // Each deletion is a separate worker task, and they run in list order.
            deleteItemFromDatabase(context, item);
        }
        // With no app state the rows are still deleted, but the Launcher is not told.
        final LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app != null) {
            final LauncherModel model = app.getModel();
            // The same list object that was given in is passed to bindItemsRemoved on the main
            // thread.
            model.runOnMainThread(new Runnable() {
                public void run() {
                    Callbacks cb = model.getCallbacks();
                    if (cb != null) {
                        cb.bindItemsRemoved(removed);
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------------------------------
    // Comparators

    /** By title as the locale sorts, then by component. */
    public static Comparator<ItemInfo> getAppNameComparator() {
        // One Collator for the default locale is made per comparator and shared by all its compare
        // calls.
        final Collator collator = Collator.getInstance();
        return new Comparator<ItemInfo>() {
            public final int compare(ItemInfo a, ItemInfo b) {
                // Null titles count as empty, and surrounding spaces are trimmed before comparing.
                String titleA = a.title == null ? "" : a.title.toString().trim();
                String titleB = b.title == null ? "" : b.title.toString().trim();
                int result = collator.compare(titleA, titleB);
                // Equal titles are ordered by component, for example two apps both titled "Clock".
                // If either component is null they compare as equal.
                if (result == 0 && a.componentName != null && b.componentName != null) {
                    result = a.componentName.compareTo(b.componentName);
                }
                return result;
            }
        };
    }

    /**
     * Items that are not AppInfo, such as shortcuts or folders, count as install time 0, so they
     * rank as the oldest in both orders.
     */
    private static long installTime(ItemInfo info) {
        return info instanceof AppInfo ? ((AppInfo) info).firstInstallTime : 0;
    }

    /** Oldest install first. */
    public static final Comparator<ItemInfo> APP_INSTALL_TIME_ASC_COMPARATOR = new Comparator<ItemInfo>() {
        public final int compare(ItemInfo a, ItemInfo b) {
            long ta = installTime(a);
            long tb = installTime(b);
            // Uses explicit comparisons rather than casting a long difference to int, which could
            // overflow and flip the sign.
            if (ta < tb) return -1;
            if (ta > tb) return 1;
            return 0;
        }
    };

    /** Newest install first. */
    public static final Comparator<ItemInfo> APP_INSTALL_TIME_DES_COMPARATOR = new Comparator<ItemInfo>() {
        public final int compare(ItemInfo a, ItemInfo b) {
            long ta = installTime(a);
            long tb = installTime(b);
            // The same test with the signs swapped, which puts the newest install first.
            if (ta < tb) return 1;
            if (ta > tb) return -1;
            return 0;
        }
    };

    // ---------------------------------------------------------------------------------------
    // Package changes

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reacts to three groups of broadcasts: package changes, the theme action, and locale or
        // configuration changes. Other actions are ignored.
        final String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The package name is the data URI's scheme-specific part, so
            // "package:com.example.app" gives "com.example.app".
            final String packageName = intent.getData() == null ? null
                    : intent.getData().getSchemeSpecificPart();
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // With no package name there is nothing to update, so the broadcast is dropped.
            if (packageName == null || packageName.length() == 0) {
                return;
            }
            // Mapping of action to op: CHANGED becomes UPDATE; REMOVED becomes REMOVE unless
            // replacing; ADDED becomes ADD, or UPDATE when replacing. An upgrade therefore sends
            // REMOVED with replacing, which is ignored, and then ADDED with replacing, which
            // becomes UPDATE.
            int op = PackageUpdatedTask.OP_NONE;
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = PackageUpdatedTask.OP_UPDATE;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    op = PackageUpdatedTask.OP_REMOVE;
                }
                // else, we are replacing the package, so a PACKAGE_ADDED will be sent later.
            } else {
                op = replacing ? PackageUpdatedTask.OP_UPDATE : PackageUpdatedTask.OP_ADD;
                if (!replacing) {
                    // An app installed from an ad the user tapped is reported, once (AdStatsStore).
                    com.galtanix.ads.AdStatsStore.getInstance(context).reportInstalledAd(packageName);
                }
            }
            // Queued as a one-package task on the worker, behind any loader or write already
            // waiting.
            if (op != PackageUpdatedTask.OP_NONE) {
                enqueuePackageUpdated(new PackageUpdatedTask(op, new String[] {packageName}));
            }
        } else if (getApplyThemeAction(context).equals(action)) {
            // A theme from the store (its package, folder and name) becomes the icon theme.
            String themePackage = intent.getStringExtra("EXTRA_THEME_PKG");
            // Each extra is stored only when present, so a broadcast can change just part of the
            // theme settings.
            String themeFile = intent.getStringExtra("EXTRA_THEME_FILE_NAME");
            String themeName = intent.getStringExtra("EXTRA_THEME_NAME");
            if (themePackage != null) {
                SettingData.setThemePackageName(context, themePackage);
            }
            if (themeFile != null) {
                SettingData.setThemeFileName(context, themeFile);
            }
            if (themeName != null) {
                SettingData.setThemeAppName(context, themeName);
            }
            // The cached icons were drawn with the old theme, so they are thrown away before
            // everything is loaded again.
            mIconCache.flush();
            forceReload();
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)
                || Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            // The labels and icons may change: load everything again.
            mIconCache.flush();
            // A new locale or configuration can change labels and icons, so the cache is flushed
            // and both loads are redone.
            forceReload();
        }
    }

    /** The broadcast that applies an icon theme: &lt;package&gt;.ACTION_APPLY_THEME. */
    static String getApplyThemeAction(Context context) {
        return context.getPackageName() + ".ACTION_APPLY_THEME";
    }

    void enqueuePackageUpdated(PackageUpdatedTask task) {
        // Posted straight to sWorker rather than through runOnWorkerThread, so even a call made on
        // the worker queues behind the work already waiting.
        sWorker.post(task);
    }

    /** Forgets what was loaded; the next startLoader loads it all again. */
    public void forceReload() {
        // The running loader is stopped and both flags are cleared under mLock, so the next
        // startLoader reads the database and the apps again.
        synchronized (mLock) {
            if (mLoaderTask != null) {
                mLoaderTask.stopLocked();
            }
            mAllAppsLoaded = false;
            mWorkspaceLoaded = false;
        }
        Callbacks callbacks = getCallbacks();
        // When setLoadOnResume returns true the Launcher reloads on resume itself. Otherwise the
        // reload starts here.
        if (callbacks != null && !callbacks.setLoadOnResume()) {
            startLoader(false, -1);
        }
    }

    Callbacks getCallbacks() {
        synchronized (mLock) {
            return mCallbacks != null ? mCallbacks.get() : null;
        }
    }

    /**
     * Runs on the worker. It applies one op to mBgAllAppsList, updates or deletes the matching
     * desktop shortcuts, then reports the changes to the Launcher on the main thread.
     */
    private class PackageUpdatedTask implements Runnable {
        static final int OP_NONE = 0;
        static final int OP_ADD = 1;
        static final int OP_UPDATE = 2;
        static final int OP_REMOVE = 3;

        private final int mOp;
        private final String[] mPackages;

        PackageUpdatedTask(int op, String[] packages) {
            mOp = op;
            mPackages = packages;
        }

        public void run() {
            final Context context = mApp.getContext();
            switch (mOp) {
                case OP_ADD:
                    // The AllAppsList calls record what they changed in its added, modified and
                    // removed lists, which are read below.
                    for (String pkg : mPackages) {
                        mBgAllAppsList.addPackage(context, pkg);
                    }
                    break;
                case OP_UPDATE:
                    for (String pkg : mPackages) {
                        mBgAllAppsList.updatePackage(context, pkg);
                    }
                    break;
                case OP_REMOVE:
                    for (String pkg : mPackages) {
                        mBgAllAppsList.removePackage(pkg);
                    }
                    break;
            }

            // Copies are taken and the shared lists cleared, so the next task starts empty and the
            // main thread gets lists that no later task will change.
            final ArrayList<AppInfo> added = new ArrayList<AppInfo>(mBgAllAppsList.added);
            final ArrayList<AppInfo> modified = new ArrayList<AppInfo>(mBgAllAppsList.modified);
            final ArrayList<AppInfo> removedApps = new ArrayList<AppInfo>(mBgAllAppsList.removed);
            mBgAllAppsList.added.clear();
            mBgAllAppsList.modified.clear();
            mBgAllAppsList.removed.clear();

            // Update the shortcuts of the changed apps on the desktop.
            if (!modified.isEmpty()) {
                // Every item in the id map is scanned, folder contents included. An app-type
                // shortcut whose component matches a modified app gets a new icon from the cache
                // and the app's current title.
                synchronized (sBgLock) {
                    for (ItemInfo item : sBgItemsIdMap.values()) {
                        if (item instanceof ShortcutInfo) {
                            ShortcutInfo si = (ShortcutInfo) item;
                            for (AppInfo a : modified) {
                                if (si.intent != null && a.componentName.equals(si.intent.getComponent())
                                        && si.itemType == Favorites.ITEM_TYPE_APPLICATION) {
                                    si.updateIcon(mIconCache);
                                    si.title = a.title;
                                }
                            }
                        }
                    }
                }
            }

            final ArrayList<String> removedPackages = new ArrayList<String>();
            // Shortcut removal happens only on OP_REMOVE and matches by package name, so every app
            // shortcut of a removed package goes, whichever activity it opens.
            if (mOp == OP_REMOVE) {
                Collections.addAll(removedPackages, mPackages);
                // The shortcuts of removed apps go away from the desktop and the folders.
                ArrayList<ItemInfo> gone = new ArrayList<ItemInfo>();
                synchronized (sBgLock) {
                    for (ItemInfo item : sBgItemsIdMap.values()) {
                        if (item instanceof ShortcutInfo
                                && item.itemType == Favorites.ITEM_TYPE_APPLICATION
                                && removedPackages.contains(((ShortcutInfo) item).getPackageName())) {
                            gone.add(item);
                        }
                    }
                }
                // Deleted after the lock is released. This task is already on the worker, so
                // runOnWorkerThread runs each deletion inline and in order.
                for (ItemInfo item : gone) {
                    deleteItemFromDatabase(context, item);
                }
            }

            runOnMainThread(new Runnable() {
                public void run() {
                    Callbacks cb = getCallbacks();
                    // Without a Launcher the changes stay in memory and in the database only.
                    if (cb == null) {
                        return;
                    }
                    if (!added.isEmpty()) {
                        cb.bindAppsAdded(added);
                    }
                    if (!modified.isEmpty()) {
                        cb.bindAppsUpdated(modified);
                    }
                    // Removals are reported when there are removed packages or removed drawer
                    // apps.
                    if (!removedPackages.isEmpty() || !removedApps.isEmpty()) {
                        cb.bindComponentsRemoved(removedPackages, removedApps);
                    }
                    // Called after every task, even when nothing was added, changed or removed.
                    cb.bindPackagesUpdated();
                }
            });
        }
    }

    // ---------------------------------------------------------------------------------------
    // Loading

    /**
     * Loads (or binds again) the workspace and the apps, on the worker thread, and binds them to
     * the Launcher. synchronousBindPage is the page the Launcher shows first (-1: its current one).
     */
    public void startLoader(boolean isLaunching, int synchronousBindPage) {
        // The old task is stopped, so its remaining steps and any bind it has already posted are
        // skipped. The new task runs after it in the queue.
        synchronized (mLock) {
            if (mLoaderTask != null) {
                mLoaderTask.stopLocked();
            }
            mLoaderTask = new LoaderTask(mApp.getContext());
            sWorkerThread.setPriority(Thread.NORM_PRIORITY);
            sWorker.post(mLoaderTask);
        }
    }

    public void stopLoader() {
        synchronized (mLock) {
            if (mLoaderTask != null) {
                mLoaderTask.stopLocked();
            }
        }
    }

    /**
     * Runs on the worker. It loads the workspace when needed, binds it, then loads the apps when
     * needed and binds them, checking stopped() between the steps.
     */
    private class LoaderTask implements Runnable {
        private final Context mContext;
        /**
         * Set and cleared only by run. isLoadingWorkspace reads it from other threads.
         */
        private boolean mIsLoadingAndBindingWorkspace;
        /**
         * Guarded by the task's own monitor, separate from mLock.
         */
        private boolean mStopped;

        LoaderTask(Context context) {
            mContext = context;
        }

        boolean isLoadingWorkspace() {
            return mIsLoadingAndBindingWorkspace;
        }

        /**
         * Every caller already holds mLock, hence the name; the flag itself is set under the
         * task's monitor.
         */
        void stopLocked() {
            synchronized (LoaderTask.this) {
                mStopped = true;
            }
        }

        private boolean stopped() {
            synchronized (LoaderTask.this) {
                return mStopped;
            }
        }

        public void run() {
            mIsLoadingAndBindingWorkspace = true;
            // The workspace is read only when not already loaded; otherwise the existing lists are
            // bound again.
            if (!mWorkspaceLoaded) {
                loadWorkspace();
                synchronized (LoaderTask.this) {
                    // The flag is set only if the task was not stopped during the load, so a
                    // cut-off load is done again by the next task.
                    if (!mStopped) {
                        mWorkspaceLoaded = true;
                    }
                }
                // A stopped task binds nothing and just clears itself from mLoaderTask.
                if (stopped()) {
                    mIsLoadingAndBindingWorkspace = false;
                    finish();
                    return;
                }
            }
            // Binds even when nothing was loaded, so a new Launcher gets the lists already in
            // memory.
            bindWorkspace();
            mIsLoadingAndBindingWorkspace = false;

            if (!stopped()) {
                if (!mAllAppsLoaded) {
                    loadAllApps();
                    synchronized (LoaderTask.this) {
                        if (!mStopped) {
                            mAllAppsLoaded = true;
                        }
                    }
                }
                // Also binds from memory when the apps were already loaded.
                bindAllApps();
            }
            finish();
        }

        /**
         * Clears mLoaderTask only if it still points here, so a newer task set by startLoader is
         * kept.
         */
        private void finish() {
            synchronized (mLock) {
                if (mLoaderTask == this) {
                    mLoaderTask = null;
                }
            }
        }

        /** Reads the favorites and the screens into the model's lists. */
        private void loadWorkspace() {
            final Context context = mContext;
            final ContentResolver cr = context.getContentResolver();
            final PackageManager manager = context.getPackageManager();
            final ArrayList<Long> itemsToRemove = new ArrayList<Long>();

            // The whole load runs under sBgLock, so other worker tasks and main-thread readers of
            // the static lists wait until it ends.
            synchronized (sBgLock) {
                // All six collections are emptied first. The loop rebuilds them row by row, and a
                // null cursor leaves them empty.
                sBgWorkspaceItems.clear();
                sBgAppWidgets.clear();
                sBgFolders.clear();
                sAppsFolders.clear();
                sBgItemsIdMap.clear();
                sBgWorkspaceScreens.clear();

                final Cursor c = cr.query(Favorites.CONTENT_URI, null, null, null, null);
                if (c == null) {
                    return;
                }
                try {
                    final int idIndex = c.getColumnIndexOrThrow(Favorites._ID);
                    final int intentIndex = c.getColumnIndexOrThrow(Favorites.INTENT);
                    final int titleIndex = c.getColumnIndexOrThrow(Favorites.TITLE);
                    final int iconTypeIndex = c.getColumnIndexOrThrow(Favorites.ICONTYPE);
                    final int iconIndex = c.getColumnIndexOrThrow(Favorites.ICON);
                    final int iconPackageIndex = c.getColumnIndexOrThrow(Favorites.ICON_PACKAGE);
                    final int iconResourceIndex = c.getColumnIndexOrThrow(Favorites.ICON_RESOURCE);
                    final int containerIndex = c.getColumnIndexOrThrow(Favorites.CONTAINER);
                    final int itemTypeIndex = c.getColumnIndexOrThrow(Favorites.ITEM_TYPE);
                    final int appWidgetIdIndex = c.getColumnIndexOrThrow(Favorites.APPWIDGET_ID);
                    final int appWidgetProviderIndex = c.getColumnIndexOrThrow(Favorites.APPWIDGET_PROVIDER);
                    final int screenIndex = c.getColumnIndexOrThrow(Favorites.SCREEN);
                    final int cellXIndex = c.getColumnIndexOrThrow(Favorites.CELLX);
                    final int cellYIndex = c.getColumnIndexOrThrow(Favorites.CELLY);
                    final int spanXIndex = c.getColumnIndexOrThrow(Favorites.SPANX);
                    final int spanYIndex = c.getColumnIndexOrThrow(Favorites.SPANY);
                    final int specialTagIndex = c.getColumnIndexOrThrow(Favorites.SPECIAL_TAG);

                    // The stop flag is checked before each row, so a stopped load ends partway
                    // with partial lists.
                    while (!stopped() && c.moveToNext()) {
                        try {
                            int itemType = c.getInt(itemTypeIndex);
                            long id = c.getLong(idIndex);
                            int container = c.getInt(containerIndex);
                            switch (itemType) {
                                case Favorites.ITEM_TYPE_APPLICATION:
                                case Favorites.ITEM_TYPE_SHORTCUT: {
                                    String intentDescription = c.getString(intentIndex);
                                    Intent intent;
                                    try {
                                        // An intent that cannot be parsed makes the row useless,
                                        // so it is queued for deletion.
                                        intent = Intent.parseUri(intentDescription, 0);
                                    } catch (URISyntaxException e) {
                                        itemsToRemove.add(id);
                                        continue;
                                    }
                                    ShortcutInfo info;
                                    if (itemType == Favorites.ITEM_TYPE_APPLICATION) {
                                        // App rows are resolved through PackageManager, so the
                                        // title and icon come from the installed app. Plain
                                        // shortcuts are built from what the row stores.
                                        info = getShortcutInfo(manager, intent, c, iconIndex, titleIndex);
                                        if (info != null) {
                                            // The name and picture the icon editor gave the app.
                                            applyEditedIcon(context, info, c, iconTypeIndex, iconIndex);
                                        }
                                    } else {
                                        info = getShortcutInfo(c, context, iconTypeIndex, iconPackageIndex,
                                                iconResourceIndex, iconIndex, titleIndex);
                                    }
                                    if (info == null) {
                                        // The app is gone: drop its shortcut.
                                        itemsToRemove.add(id);
                                        continue;
                                    }
                                    info.intent = intent;
                                    info.id = id;
                                    info.container = container;
                                    info.screenId = c.getInt(screenIndex);
                                    info.cellX = c.getInt(cellXIndex);
                                    info.cellY = c.getInt(cellYIndex);
                                    // Shortcuts are always 1x1 in memory, whatever the row says.
                                    info.spanX = 1;
                                    info.spanY = 1;
                                    sBgItemsIdMap.put(info.id, info);
                                    if (container == Favorites.CONTAINER_DESKTOP
                                            || container == Favorites.CONTAINER_HOTSEAT) {
                                        sBgWorkspaceItems.add(info);
                                    } else {
                                        // Rows arrive in any order, so a shortcut may be read
                                        // before its folder. findOrMakeFolder then makes a
                                        // placeholder under the container id, and the folder row
                                        // fills in that same object later.
                                        findOrMakeFolder(sBgFolders, container).add(info);
                                    }
                                    break;
                                }
                                case Favorites.ITEM_TYPE_FOLDER: {
                                    // Reuses any placeholder, so shortcuts read before this row
                                    // stay in its contents.
                                    FolderInfo folderInfo = findOrMakeFolder(sBgFolders, id);
                                    folderInfo.title = c.getString(titleIndex);
                                    folderInfo.id = id;
                                    folderInfo.container = container;
                                    folderInfo.screenId = c.getInt(screenIndex);
                                    folderInfo.cellX = c.getInt(cellXIndex);
                                    folderInfo.cellY = c.getInt(cellYIndex);
                                    folderInfo.spanX = 1;
                                    folderInfo.spanY = 1;
                                    folderInfo.specialTag = c.getInt(specialTagIndex);
                                    // A folder row with a bitmap icon type gets that picture as a
                                    // custom icon when the blob decodes.
                                    if (c.getInt(iconTypeIndex) == Favorites.ICON_TYPE_BITMAP) {
                                        Bitmap icon = getIconFromCursor(c, iconIndex);
                                        if (icon != null) {
                                            folderInfo.customIcon = true;
                                            folderInfo.bitmapIcon = icon;
                                        }
                                    }
                                    if (container == Favorites.CONTAINER_DESKTOP
                                            || container == Favorites.CONTAINER_HOTSEAT) {
                                        sBgWorkspaceItems.add(folderInfo);
                                    } else if (container == Favorites.CONTAINER_DRAWER) {
                                        sAppsFolders.put(folderInfo.id, folderInfo);
                                    }
                                    // Only real folder rows go into the id map. The cleanup after
                                    // the loop uses that to find placeholders.
                                    sBgItemsIdMap.put(folderInfo.id, folderInfo);
                                    sBgFolders.put(folderInfo.id, folderInfo);
                                    break;
                                }
                                case Favorites.ITEM_TYPE_APPWIDGET:
                                case Favorites.ITEM_TYPE_KK_WIDGET: {
                                    int appWidgetId = c.getInt(appWidgetIdIndex);
                                    LauncherAppWidgetInfo appWidgetInfo;
                                    if (itemType == Favorites.ITEM_TYPE_APPWIDGET) {
                                        String provider = c.getString(appWidgetProviderIndex);
                                        ComponentName providerName = provider == null ? null
                                                : ComponentName.unflattenFromString(provider);
                                        // System widgets are checked with AppWidgetManager and
                                        // dropped when their provider is unknown. The launcher's
                                        // own widget type skips this check.
                                        if (!isValidProvider(context, appWidgetId)) {
                                            itemsToRemove.add(id);
                                            continue;
                                        }
                                        appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, providerName);
                                    } else {
                                        appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, itemType);
                                    }
                                    appWidgetInfo.id = id;
                                    appWidgetInfo.screenId = c.getInt(screenIndex);
                                    appWidgetInfo.cellX = c.getInt(cellXIndex);
                                    appWidgetInfo.cellY = c.getInt(cellYIndex);
                                    appWidgetInfo.spanX = c.getInt(spanXIndex);
                                    appWidgetInfo.spanY = c.getInt(spanYIndex);
                                    appWidgetInfo.container = container;
                                    // Widgets outside the desktop and the dock are skipped, and
                                    // their row is not queued for deletion.
                                    if (container != Favorites.CONTAINER_DESKTOP
                                            && container != Favorites.CONTAINER_HOTSEAT) {
                                        Log.e(TAG, "Widget found where container != CONTAINER_DESKTOP nor CONTAINER_HOTSEAT - ignoring!");
                                        continue;
                                    }
                                    sBgItemsIdMap.put(appWidgetInfo.id, appWidgetInfo);
                                    sBgAppWidgets.add(appWidgetInfo);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // A failing row is logged and the loop goes on with the next row.
                            Log.e(TAG, "Desktop items loading interrupted", e);
                        }
                    }
                } finally {
                    c.close();
                }

                // Folders whose row is gone: their contents have no place.
                Iterator<FolderInfo> it = sBgFolders.values().iterator();
                while (it.hasNext()) {
                    FolderInfo folder = it.next();
                    if (!sBgItemsIdMap.containsKey(folder.id)) {
                        for (ShortcutInfo si : folder.contents) {
                            itemsToRemove.add(si.id);
                            sBgItemsIdMap.remove(si.id);
                        }
                        it.remove();
                    }
                }

                for (long id : itemsToRemove) {
                    // The rows are deleted while sBgLock is still held, after the cursor has been
                    // closed.
                    cr.delete(Favorites.getContentUri(id, false), null, null);
                }

                // Screens come from the screen table in rank order. Screens used by desktop items
                // but missing from the table are handled below.
                sBgWorkspaceScreens.addAll(loadWorkspaceScreensDb(context));
                // Screens the desktop's items name but the screen table lacks (e.g. after an
                // import) are added after the known ones, in id order.
                ArrayList<Long> missing = new ArrayList<Long>();
                // Only desktop items are checked, since dock items do not need a screen row. For
                // example, with table [1, 2] and items on screens 5 and 3, missing becomes [3, 5],
                // the list becomes [1, 2, 3, 5], and that order is written back.
                for (ItemInfo item : sBgItemsIdMap.values()) {
                    if (item.container == Favorites.CONTAINER_DESKTOP
                            && !sBgWorkspaceScreens.contains(item.screenId)
                            && !missing.contains(item.screenId)) {
                        missing.add(item.screenId);
                    }
                }
                if (!missing.isEmpty()) {
                    Collections.sort(missing);
                    sBgWorkspaceScreens.addAll(missing);
                    // Already on the worker, so this runs inline, taking sBgLock again, which Java
                    // monitors allow. It works from its own copy of the list it is about to clear.
                    updateWorkspaceScreenOrder(context, sBgWorkspaceScreens);
                }
            }
        }

        /**
         * A widget is valid only if AppWidgetManager knows its id and names a provider package.
         * Any exception from the manager counts as invalid.
         */
        private boolean isValidProvider(Context context, int appWidgetId) {
            AppWidgetProviderInfo provider = null;
            try {
                provider = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
            } catch (Exception e) {
                // no widget service: the widget cannot be shown
            }
            return provider != null && provider.provider != null
                    && provider.provider.getPackageName() != null;
        }

        /** Binds the loaded workspace to the Launcher, on the main thread. */
        private void bindWorkspace() {
            // Copies are taken under sBgLock, so the main thread never reads the shared
            // collections while the worker changes them.
            final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
            final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<LauncherAppWidgetInfo>();
            final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
            final ArrayList<Long> orderedScreenIds = new ArrayList<Long>();
            synchronized (sBgLock) {
                workspaceItems.addAll(sBgWorkspaceItems);
                appWidgets.addAll(sBgAppWidgets);
                folders.putAll(sBgFolders);
                orderedScreenIds.addAll(sBgWorkspaceScreens);
            }

            runOnMainThread(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacks();
                    // Checked when the bind actually runs, so a task replaced before then binds
                    // nothing.
                    if (callbacks == null || stopped()) {
                        return;
                    }
                    callbacks.startBinding();
                    callbacks.bindScreens(orderedScreenIds);
                    int n = workspaceItems.size();
                    // Items are sent in chunks of ITEMS_CHUNK. For example 14 items give the
                    // ranges [0,6), [6,12) and [12,14).
                    for (int i = 0; i < n; i += ITEMS_CHUNK) {
                        int end = Math.min(i + ITEMS_CHUNK, n);
                        callbacks.bindItems(workspaceItems, i, end);
                    }
                    // The folders map includes drawer folders as well as desktop and dock ones.
                    if (!folders.isEmpty()) {
                        callbacks.bindFolders(folders);
                    }
                    for (LauncherAppWidgetInfo widget : appWidgets) {
                        callbacks.bindAppWidget(widget);
                    }
                    callbacks.finishBindingItems();
                }
            });
        }

        /** Reads the launchable activities of the installed apps. */
        private void loadAllApps() {
            final PackageManager packageManager = mContext.getPackageManager();
            // Matches every activity that is a launcher entry point, as the drawer lists them.
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Cleared before the query, so an empty result leaves an empty drawer.
            mBgAllAppsList.clear();
            List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
            if (apps == null || apps.isEmpty()) {
                return;
            }
            for (ResolveInfo ri : apps) {
                // Stopping midway leaves a partial list, and run then leaves mAllAppsLoaded false.
                if (stopped()) {
                    return;
                }
                mBgAllAppsList.add(new AppInfo(ri, mIconCache));
            }
            // The first load is not reported as newly added apps, so the added list is emptied.
            mBgAllAppsList.added.clear();
            // The drawer order is by title as the locale sorts, with ties broken by component.
            Collections.sort(mBgAllAppsList.data, getAppNameComparator());
        }

        private void bindAllApps() {
            // A copy is taken on the worker, so later package updates do not change the list the
            // Launcher is given.
            final ArrayList<AppInfo> list = new ArrayList<AppInfo>(mBgAllAppsList.data);
            runOnMainThread(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacks();
                    if (callbacks != null && !stopped()) {
                        callbacks.bindAllApplications(list);
                    }
                }
            });
        }
    }

    /** The folder with this id, made empty when the list has none yet. */
    private static FolderInfo findOrMakeFolder(HashMap<Long, FolderInfo> folders, long id) {
        // The placeholder has only its id set; the folder row's values are filled in later by the
        // caller.
        FolderInfo folderInfo = folders.get(id);
        if (folderInfo == null) {
            folderInfo = new FolderInfo();
            folderInfo.id = id;
            folders.put(id, folderInfo);
        }
        return folderInfo;
    }

    /** An app's shortcut, titled and drawn as the installed app is; null when it is not installed. */
    ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent, Cursor c, int iconIndex,
            int titleIndex) {
        // An app row must name a component; without one it is treated as not installed and the row
        // is deleted.
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return null;
        }
        // Resolves a copy with no package set, leaving the stored intent as it is. A null result
        // means the activity is gone.
        ResolveInfo resolveInfo = manager.resolveActivity(new Intent(intent).setPackage(null), 0);
        if (resolveInfo == null) {
            return null;
        }
        final ShortcutInfo info = new ShortcutInfo();
        info.componentName = componentName;
        // The icon comes from the cache first, then the row's blob, and last the default icon,
        // which also sets usingFallbackIcon.
        Bitmap icon = mIconCache.getIcon(componentName, resolveInfo);
        if (icon == null && c != null) {
            icon = getIconFromCursor(c, iconIndex);
        }
        if (icon == null) {
            icon = mDefaultIcon;
            info.usingFallbackIcon = true;
        }
        info.setIcon(icon);
        // The installed label wins. The row's title, then the class name, are used only when the
        // label is null.
        info.title = resolveInfo.activityInfo.loadLabel(manager);
        if (info.title == null && c != null) {
            info.title = c.getString(titleIndex);
        }
        if (info.title == null) {
            info.title = componentName.getClassName();
        }
        info.itemType = Favorites.ITEM_TYPE_APPLICATION;
        return info;
    }

    /**
     * An app's shortcut takes the name the icon editor kept for the app (ChangeIconPreference)
     * and the picture the editor saved in its row (ICON_TYPE_BITMAP).
     */
    private void applyEditedIcon(Context context, ShortcutInfo info, Cursor c, int iconTypeIndex,
            int iconIndex) {
        // Names set in the icon editor are looked up by package and class. When no name is stored,
        // the installed title stays.
        ComponentName cn = info.componentName;
        String name = com.nl.launcher.desktop.ChangeIconPreference.getInstance(context)
                .getValue(cn.getPackageName(), cn.getClassName());
        if (name != null) {
            info.title = name;
        }
        // A bitmap saved in the row replaces the cached icon and marks it custom, but only if it
        // decodes.
        if (c.getInt(iconTypeIndex) == Favorites.ICON_TYPE_BITMAP) {
            Bitmap icon = getIconFromCursor(c, iconIndex);
            if (icon != null) {
                info.setIcon(icon);
                info.customIcon = true;
            }
        }
    }

    /** A shortcut as its row stores it: title, and an icon from a resource or the row's bitmap. */
    private ShortcutInfo getShortcutInfo(Cursor c, Context context, int iconTypeIndex,
            int iconPackageIndex, int iconResourceIndex, int iconIndex, int titleIndex) {
        Bitmap icon = null;
        final ShortcutInfo info = new ShortcutInfo();
        info.itemType = Favorites.ITEM_TYPE_SHORTCUT;
        // The stored title is used as it is, even when it is null.
        info.title = c.getString(titleIndex);

        int iconType = c.getInt(iconTypeIndex);
        switch (iconType) {
            // For a resource icon the lookup order is the package's resource, then the row's blob,
            // then the default icon.
            case Favorites.ICON_TYPE_RESOURCE:
                String packageName = c.getString(iconPackageIndex);
                String resourceName = c.getString(iconResourceIndex);
                PackageManager packageManager = context.getPackageManager();
                info.customIcon = false;
                // the resource
                try {
                    android.content.res.Resources resources =
                            packageManager.getResourcesForApplication(packageName);
                    if (resources != null) {
                        // With null type and package, getIdentifier needs a fully qualified
                        // "package:type/entry" name, and it returns 0 when nothing matches.
                        final int id = resources.getIdentifier(resourceName, null, null);
                        icon = Utilities.createIconBitmap(mIconCache.getFullResIcon(resources, id), context);
                    }
                } catch (Exception e) {
                    // drop this. we have other places to look for icons
                }
                // the db
                if (icon == null) {
                    icon = getIconFromCursor(c, iconIndex);
                }
                // the fallback icon
                if (icon == null) {
                    icon = mDefaultIcon;
                    info.usingFallbackIcon = true;
                }
                // The resource names are kept whenever both are present, even when the icon itself
                // came from the blob or the fallback.
                if (packageName != null && resourceName != null) {
                    info.iconResource = new Intent.ShortcutIconResource();
                    info.iconResource.packageName = packageName;
                    info.iconResource.resourceName = resourceName;
                }
                break;
            // The row's bitmap becomes a custom icon. If it cannot be decoded the default icon is
            // used and the shortcut is not marked custom.
            case Favorites.ICON_TYPE_BITMAP:
                icon = getIconFromCursor(c, iconIndex);
                if (icon == null) {
                    icon = mDefaultIcon;
                    info.customIcon = false;
                    info.usingFallbackIcon = true;
                } else {
                    info.customIcon = true;
                }
                break;
            // Any other icon type gets the default icon.
            default:
                icon = mDefaultIcon;
                info.usingFallbackIcon = true;
                info.customIcon = false;
                break;
        }
        info.setIcon(icon);
        return info;
    }

    /**
     * Decodes the row's icon blob and passes it through Utilities.resampleIconBitmap. It returns
     * null for a null blob, for bytes that do not decode, or on any exception, so callers can fall
     * through to their next source.
     */
    Bitmap getIconFromCursor(Cursor c, int iconIndex) {
        byte[] data = c.getBlob(iconIndex);
        if (data == null) {
            return null;
        }
        try {
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
            return b == null ? null : Utilities.resampleIconBitmap(b, mApp.getContext());
        } catch (Exception e) {
            return null;
        }
    }
}
