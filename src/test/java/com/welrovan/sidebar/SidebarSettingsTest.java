/*
 * Tests the sidebar's settings screen, reached from the sidebar's last row. Switching rows off
 * there must hide the matching cards. The on/off switch must stop and then restore opening by an
 * edge swipe, also after the home screen is rebuilt. Each screen after a click is fetched with
 * OpenSettings.next from the activity that started it, and app state is forgotten after each test.
 */
package com.welrovan.sidebar;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherSetting;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.welrovan.sidebar.holder.ConfigHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SidebarSettingsTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void cardsSwitchedOffInTheSettingsAreGoneFromTheSidebar() {
        LauncherStart.forgetAppState();
        Launcher launcher = LauncherStart.startHome().get();
        RecyclerView list = SidebarTestDevice.openSidebar(launcher);
        // with the news off, the settings line is the last row
        ((ConfigHolder) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1))
                .container.performClick();
        SiderBarConfigActivity settings = OpenSettings.next(launcher, SiderBarConfigActivity.class).get();

        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.ax);
        SidebarTestDevice.layOut(rows);
        // rows: memory, battery, storage, news
        rows.getChildAt(0).findViewById(R.id.G).performClick();
        rows.getChildAt(2).findViewById(R.id.G).performClick();
        settings.onBackPressed();
        // The looper is idled and the list laid out again so the change made on going back shows
        // in the bound rows before their visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        SidebarTestDevice.layOut(list);

        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView.getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(4).itemView.getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(5).itemView.getVisibility());
    }

    @Test
    public void theSidebarSwitchedOffStopsOpeningFromTheEdgeAndSwitchedOnFromTheHomeSettingsOpensAgain() {
        LauncherStart.forgetAppState();
        ActivityController<Launcher> home = LauncherStart.startHome();
        Launcher launcher = home.get();
        RecyclerView list = SidebarTestDevice.openSidebar(launcher);
        ((ConfigHolder) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1))
                .container.performClick();
        // The home screen is paused and stopped as it would be under the settings screen;
        // switchSidebarAndGoHome later starts and resumes it.
        home.pause().stop();
        switchSidebarAndGoHome(home, OpenSettings.next(launcher, SiderBarConfigActivity.class));
        SidebarTestDevice.swipeFromTheEdge(launcher);
        // With the switch turned off, the edge swipe must leave the menu closed.
        assertFalse(launcher.getSlidingMenu().isMenuShowing());

        // The phone restarted: the home screen is made with the sidebar off; its settings lead to the switch.
        home.pause().stop().destroy();
        LauncherStart.forgetAppState();
        home = LauncherStart.startHome();
        LauncherSetting settings = OpenSettings.from(home);
        // The sidebar settings are reached through the home settings preference with key
        // pref_sidebar_settings, because the sidebar itself cannot be opened now.
        OpenSettings.click(settings, "pref_sidebar_settings");
        switchSidebarAndGoHome(home, OpenSettings.next(settings, SiderBarConfigActivity.class));
        // openSidebar asserts that the menu is showing, so this call is the check that switching
        // back on restored the swipe.
        SidebarTestDevice.openSidebar(home.get());
    }

    /** The sidebar's settings screen, its on/off switch tapped, and back to the home screen. */
    private static void switchSidebarAndGoHome(ActivityController<Launcher> home,
            ActivityController<SiderBarConfigActivity> config) {
        SiderBarConfigActivity settings = config.get();
        settings.findViewById(R.id.as).performClick();
        settings.onBackPressed();
        // The home screen is started and resumed only after back is pressed, so it comes up with
        // the new switch state, and LauncherStart.idle then lets the pending work finish.
        home.start().resume();
        LauncherStart.idle();
    }
}
