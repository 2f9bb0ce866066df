package com.welrovan.sidebar;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nl.launcher.Launcher;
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
        shadowOf(Looper.getMainLooper()).idle();
        SidebarTestDevice.layOut(list);

        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView.getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(4).itemView.getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(5).itemView.getVisibility());
    }

    @Test
    public void theSidebarSwitchedOffStopsOpeningFromTheEdgeAndSwitchedOnOpensAgain() {
        LauncherStart.forgetAppState();
        ActivityController<Launcher> home = LauncherStart.startHome();
        Launcher launcher = home.get();
        RecyclerView list = SidebarTestDevice.openSidebar(launcher);
        ((ConfigHolder) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1))
                .container.performClick();
        Intent config = shadowOf(launcher).getNextStartedActivity();

        switchSidebarAndGoHome(home, config);
        SidebarTestDevice.swipeFromTheEdge(launcher);
        assertFalse(launcher.getSlidingMenu().isMenuShowing());

        // The phone restarted: the home screen is made with the sidebar off.
        home.pause().stop().destroy();
        LauncherStart.forgetAppState();
        home = LauncherStart.startHome();
        switchSidebarAndGoHome(home, config);
        SidebarTestDevice.openSidebar(home.get());
    }

    /** The sidebar's settings screen, its on/off switch tapped, and back to the home screen. */
    private static void switchSidebarAndGoHome(ActivityController<Launcher> home, Intent config) {
        home.pause().stop();
        SiderBarConfigActivity settings = OpenSettings.start(SiderBarConfigActivity.class, config).get();
        settings.findViewById(R.id.as).performClick();
        settings.onBackPressed();
        home.start().resume();
        LauncherStart.idle();
    }
}
