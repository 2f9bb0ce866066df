/*
 * Opens the sidebar with news on and a local server serving the feed, then checks the rows it
 * shows and that tapping a news row opens its link. Setup order matters: the server and the news
 * preference come first, then cleared app state, the launcher start and the edge swipe. After that
 * the test waits for more than nine rows and lays the list out tall so every row has a holder. The
 * server is stopped and app state forgotten after each test.
 */
package com.welrovan.sidebar;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.standin.server.StandInServer;
import com.welrovan.sidebar.holder.AppGridHolder;
import com.welrovan.sidebar.holder.CleanupHolder;
import com.welrovan.sidebar.holder.ToolRowHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SidebarPanelTest {
    private StandInServer server;
    private Launcher launcher;
    private RecyclerView list;

    @Before
    public void openSidebarWithNews() throws Exception {
        server = StandInServer.start(new File("stubs/server-data"), 0);
        // news is off until the user turns it on in the sidebar settings
        RuntimeEnvironment.getApplication().getSharedPreferences("LoadNews", 0).edit()
                .putBoolean("load_news", true).commit();
        LauncherStart.forgetAppState();
        launcher = LauncherStart.startHome().get();
        list = SidebarTestDevice.openSidebar(launcher);
        // Ten or more rows means the news has arrived; inspecting the list before then would find
        // no news holders.
        LauncherStart.waitFor(() -> list.getAdapter().getItemCount() > 9);
        SidebarTestDevice.layOut(list);
    }

    @After
    public void stopServer() {
        server.stop();
        LauncherStart.forgetAppState();
    }

    @Test
    public void showsToolsCardsAndTheNewsOfTheDevicesCountry() {
        AppGridHolder tools = (AppGridHolder) list.findViewHolderForAdapterPosition(1);
        // The tools grid starts with five tiles before any apps are chosen.
        assertEquals(5, tools.recyclerView.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(3) instanceof CleanupHolder);
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof SidebarViewHolder);
        assertTrue(list.findViewHolderForAdapterPosition(5) instanceof AnimatedHolder2);
        // edit, grid, ad, cleanup, battery, storage, loading, 3 "us" news items, more news, settings
        assertEquals(12, list.getAdapter().getItemCount());
        ToolRowHolder first = (ToolRowHolder) list.findViewHolderForAdapterPosition(7);
        ToolRowHolder second = (ToolRowHolder) list.findViewHolderForAdapterPosition(8);
        assertEquals("City council approves new riverside park", first.title.getText().toString());
        assertEquals("Local team wins regional final", second.title.getText().toString());
        assertEquals("SPORTS WIRE", second.subtitle.getText().toString());
    }

    @Test
    public void tappingANewsItemOpensItsUrl() {
        ToolRowHolder first = (ToolRowHolder) list.findViewHolderForAdapterPosition(7);
        // A click on the row's container must start an ACTION_VIEW intent carrying the story's URL
        // from the served feed.
        first.container.performClick();

        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://news.example/us/1", opened.getDataString());
    }
}
