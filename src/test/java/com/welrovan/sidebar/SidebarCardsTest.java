/*
 * Tests the sidebar's cleanup card. With one installed package running a service and 500 MB of
 * memory reported free, a click in the card must stop that package and show a toast with the
 * amount freed. StoppingActivityManager is installed as a shadow and keeps stopped packages in a
 * static collection, so the collection is cleared at the start and app state is forgotten after
 * each test.
 */
package com.welrovan.sidebar;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calvetec.StoppingActivityManager;
import com.nl.launcher.LauncherStart;
import com.welrovan.sidebar.holder.CleanupHolder;
import com.welrovan.sidebar.view.CleanupToolView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoppingActivityManager.class)
public class SidebarCardsTest {
    /**
     * One mebibyte: 1 << 20 = 1,048,576 bytes, the unit used both to set memory and to build the
     * expected toast text.
     */
    private static final long MB = 1 << 20;

    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void boostFromTheCleanupCardStopsBackgroundAppsAndTellsWhatItFreed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StoppingActivityManager.stopped.clear();
        PackageInfo music = new PackageInfo();
        music.packageName = "com.test.music";
        music.applicationInfo = new ApplicationInfo();
        music.applicationInfo.packageName = "com.test.music";
        shadowOf(app.getPackageManager()).installPackage(music);
        ActivityManager.RunningServiceInfo player = new ActivityManager.RunningServiceInfo();
        player.service = new ComponentName("com.test.music", "com.test.music.Player");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The only running service belongs to com.test.music, which makes that package the
        // background app that must be stopped.
        shadowOf(am).setServices(Collections.singletonList(player));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 500 * MB;
        shadowOf(am).setMemoryInfo(memory);

        // Cleared again right before the home screen starts, so no state from earlier setup
        // carries into this run.
        LauncherStart.forgetAppState();
        RecyclerView list = SidebarTestDevice.openSidebar(LauncherStart.startHome().get());
        final CleanupToolView cleanup = ((CleanupHolder) list.findViewHolderForAdapterPosition(3)).getCleanupView();
        final TextView used = (TextView) cleanup.findViewById(R.id.aT);
        // The card's text is filled in after the home screen starts, so the test waits until the
        // text view taken above has text before it clicks.
        LauncherStart.waitFor(() -> used.getText().length() > 0);

        cleanup.findViewById(R.id.Z).performClick();
        // The toast appears only after the stopping work completes, so the assertions wait for it
        // to exist.
        LauncherStart.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertTrue(StoppingActivityManager.stopped.contains("com.test.music"));
        // the test device gives back FREED_PER_APP for each stopped app
        assertEquals((StoppingActivityManager.FREED_PER_APP / MB) + " MB freed", ShadowToast.getTextOfLatestToast());
    }
}
