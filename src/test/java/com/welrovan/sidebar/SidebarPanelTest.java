package com.welrovan.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import java.time.Duration;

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
        sidebar = new SidebarContainerView(host, false);
        host.setContentView(sidebar.getContainerView());
        for (int i = 0; i < 400 && sidebar.contentAdapter.getItemCount() <= 9; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        RecyclerView list = sidebar.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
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
        assertEquals("LOCAL TEAM WINS REGIONAL FINAL".toLowerCase(), second.title.getText().toString().toLowerCase());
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
