/*
 * Tests the launch-count store behind sorting the drawer by favorites, and the recent-apps list
 * that the search page reads from it. setUp makes AsyncTasks run inline and drops the manager
 * singleton, so each test starts with a fresh instance and its writes are done before the checks.
 * The first test counts launches per package and reads the order back. The second registers
 * launchable activities with the shadow package manager and asks the application, as an
 * AppProvider, for its recent apps.
 */
package com.nl.launcher.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.example.search.AppProvider;
import com.example.search.model.AppInfo2;
import com.nl.launcher.LauncherStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerSortByFavoriteManagerTest {

    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Main");
    private static final ComponentName MAPS = new ComponentName("com.example.maps", "com.example.maps.Main");

    private DrawerSortByFavoriteManager manager;

    @Before
    public void setUp() {
        // Any AsyncTask's background work now runs on the calling thread; only the results posted
        // back to the main looper still wait for an idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        LauncherStart.forgetSingleton(DrawerSortByFavoriteManager.class);
        manager = DrawerSortByFavoriteManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the first matching row's count, or 0 when the package has no row, so a missing
     * package reads like one never launched.
     */
    private static int countOf(List<DrawerSortByFavoriteManager.SortFavorite> rows, String pkg) {
        for (DrawerSortByFavoriteManager.SortFavorite row : rows) {
            if (pkg.equals(row.mPackage)) {
                return row.mCount;
            }
        }
        return 0;
    }

    @Test
    public void storesAndReadsBackLaunchCounts() {
        // 8 launches against 3, so MAIL is strictly the most launched.
        for (int i = 0; i < 8; i++) {
            manager.insertOrUpdate(MAIL);
        }
        for (int i = 0; i < 3; i++) {
            manager.insertOrUpdate(MAPS);
        }
        // Delivers the work posted to the main looper before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<DrawerSortByFavoriteManager.SortFavorite> rows = manager.getSortFavorite();
        assertEquals(8, countOf(rows, "com.example.mail"));
        assertEquals(3, countOf(rows, "com.example.maps"));
        // Most launched last, in the count order the drawer's comparator reads.
        List<String> order = manager.getSortFavoriteList();
        // The last entry is the flattened form, com.example.mail/com.example.mail.Main.
        assertEquals(MAIL.flattenToString(), order.get(order.size() - 1));
    }

    @Test
    public void searchPageGetsTheAppsLaunchedLast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each activity gets a MAIN/LAUNCHER filter so the package manager resolves it as a
        // launchable app.
        for (ComponentName cn : new ComponentName[] {MAIL, MAPS}) {
            spm.addActivityIfNotPresent(cn);
            spm.addIntentFilterForActivity(cn, filter);
        }
        // One launch each, so the counts tie and MAIL, launched last, is expected first.
        manager.insertOrUpdate(MAPS);
        manager.insertOrUpdate(MAIL);

        // The application context is cast because the app's Application class is the AppProvider.
        List<AppInfo2> recent = ((AppProvider) context).getRecentApps();
        assertEquals(2, recent.size());
        assertEquals("com.example.mail", recent.get(0).packageName);
    }
}
