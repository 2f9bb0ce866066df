package com.welrovan.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.standin.server.StandInServer;
import com.welrovan.sidebar.holder.AppGridHolder;
import com.welrovan.sidebar.holder.CleanupHolder;
import com.welrovan.sidebar.holder.ToolRowHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SidebarPanelTest {
    private StandInServer server;
    private Activity host;
    private SidebarContainerView sidebar;

    @Before
    public void openSidebarWithNews() throws Exception {
        server = StandInServer.start(new File("stubs/server-data"), 0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // news is off until the user turns it on in the sidebar settings
        host.getSharedPreferences("LoadNews", 0).edit().putBoolean("load_news", true).commit();
        sidebar = SidebarTestDevice.open(host);
        SidebarTestDevice.until(() -> sidebar.contentAdapter.getItemCount() > 9, 20000);
        SidebarTestDevice.layOut(sidebar.recyclerView);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsToolsCardsAndTheNewsOfTheDevicesCountry() {
        RecyclerView list = sidebar.recyclerView;
        AppGridHolder tools = (AppGridHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals(5, tools.recyclerView.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(3) instanceof CleanupHolder);
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof SidebarViewHolder);
        assertTrue(list.findViewHolderForAdapterPosition(5) instanceof AnimatedHolder2);
        // edit, grid, ad, cleanup, battery, storage, loading, 3 "us" news items, more news, settings
        assertEquals(12, sidebar.contentAdapter.getItemCount());
        ToolRowHolder first = (ToolRowHolder) list.findViewHolderForAdapterPosition(7);
        ToolRowHolder second = (ToolRowHolder) list.findViewHolderForAdapterPosition(8);
        assertEquals("City council approves new riverside park", first.title.getText().toString());
        assertEquals("Local team wins regional final", second.title.getText().toString());
        assertEquals("SPORTS WIRE", second.subtitle.getText().toString());
    }

    @Test
    public void tappingANewsItemOpensItsUrl() {
        ToolRowHolder first = (ToolRowHolder) sidebar.recyclerView.findViewHolderForAdapterPosition(7);
        first.container.performClick();

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://news.example/us/1", opened.getDataString());
    }
}
