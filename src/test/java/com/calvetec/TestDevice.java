/*
 * Helpers that drive the launcher under Robolectric on the single RuntimeEnvironment application.
 * runApps installs packages that have launcher activities and reports them as running processes;
 * it also clears StoppingActivityManager.stopped, so it is the call that starts a fresh process
 * scenario. tap and tapSidebarCard feed raw touch events and then advance the main looper so that
 * click handlers run. widgetOnTheDesktop writes a screen row and a widget row to the launcher's
 * content provider before starting the home screen, so that screen loads them.
 */
package com.calvetec;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.calvetec.battery.BatteryActivity;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherSettings;
import com.nl.launcher.LauncherSettings.Favorites;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Installs and runs apps on the test device, starts the home screen and reaches the cleaner's
 * screens from it, and waits for the app's threads and looper.
 */
final class TestDevice {
    /**
     * Adapter positions of cards in the sidebar's RecyclerView, passed as tapSidebarCard's
     * position.
     */
    static final int BATTERY_CARD = 4, STORAGE_CARD = 5;

    static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs launchable apps and reports each as a running process. */
    static void runApps(String... packages) {
        // Clears earlier kills, so a package listed again is reported as running and the memory
        // bonus from StoppingActivityManager starts at zero.
        StoppingActivityManager.stopped.clear();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.processName = pkg;
            // The label is the text after the last dot, so com.example.game becomes "game". A name
            // without a dot stays whole because lastIndexOf returns -1 and the substring starts at
            // 0.
            info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
            shadowOf(context().getPackageManager()).installPackage(info);
            ResolveInfo launch = new ResolveInfo();
            launch.activityInfo = new ActivityInfo();
            launch.activityInfo.packageName = pkg;
            launch.activityInfo.name = pkg + ".Main";
            launch.activityInfo.applicationInfo = info.applicationInfo;
            // Every package adds one ResolveInfo to the same MAIN/LAUNCHER intent, so a query for
            // launchable apps returns each package installed by this call.
            shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launch);
            // Pids start at 10000 and rise with the list size, so the third package gets 10002.
            // Each process lists only its own package, which is the entry StoppingActivityManager
            // checks.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 10000 + processes.size(), new String[]{pkg});
            processes.add(process);
        }
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // This list is what StoppingActivityManager.getRunningAppProcesses receives from the stock
        // shadow and filters.
        shadowOf(am).setProcesses(processes);
    }

    /** A finger tap in the middle of the view. */
    static void tap(View view) {
        // The centre is taken in the view's own coordinates. A view that has not been laid out has
        // zero size and is touched at 0,0.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 10 ms after the down at the same point, well inside the tap and long-press
        // timeouts, so the view sees a plain click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper clock by 500 ms lets the posted click callback and short
        // animations run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts the home screen; a swipe from its left edge opens the sidebar, and a tap on its card starts a screen. */
    static Intent tapSidebarCard(int position) {
        LauncherStart.forgetAppState();
        Launcher launcher = LauncherStart.startHome().get();
        View root = launcher.getDragLayer().getRootView();
        // The down lands at x = 2 on the left edge, and the finger then moves 118 px right to x =
        // 120 on the same row; this edge swipe is what opens the sidebar.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 200, 0));
        // Lets the sidebar open before its card list is looked up.
        LauncherStart.idle();
        RecyclerView cards = (RecyclerView) launcher.findViewById(com.welrovan.sidebar.R.id.av);
        // Scrolling first makes a view holder exist for the position;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        cards.scrollToPosition(position);
        LauncherStart.idle();
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns the intent started by the card's click, or null if the click started none.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The battery home, from the sidebar's battery card. */
    static BatteryActivity openBatteryHome() {
        // The intent from the battery card goes to OpenSettings.start, so the battery screen is
        // built from exactly what the sidebar sent.
        return OpenSettings.start(BatteryActivity.class, tapSidebarCard(BATTERY_CARD)).get();
    }

    /** The home screen, started with a widget saved on the first cell of its page. */
    static View widgetOnTheDesktop(int itemType, int appWidgetId, int spanX) {
        ContentValues screen = new ContentValues();
        // A screen row with _id 1 and rank 0 makes the first page; the favorite below points at it
        // with SCREEN 1.
        screen.put("_id", 1);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        context().getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        ContentValues v = new ContentValues();
        // The widget is one row high, sits at cell 0,0 of screen 1 and spans spanX cells; the
        // caller chooses itemType and appWidgetId.
        v.put(Favorites._ID, 30);
        v.put(Favorites.ITEM_TYPE, itemType);
        v.put(Favorites.APPWIDGET_ID, appWidgetId);
        v.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        v.put(Favorites.SCREEN, 1);
        v.put(Favorites.CELLX, 0);
        v.put(Favorites.CELLY, 0);
        v.put(Favorites.SPANX, spanX);
        v.put(Favorites.SPANY, 1);
        context().getContentResolver().insert(Favorites.CONTENT_URI, v);
        // The launcher state is forgotten after the inserts, so the home screen started next is
        // built from the rows just written.
        LauncherStart.forgetAppState();
        // Returns the child at cell 0,0 of page 1, which is the saved widget's view, or null if
        // the launcher did not place it there.
        return LauncherStart.startHome().get().getWorkspace().getScreenWithId(1).getChildAt(0, 0);
    }
}
