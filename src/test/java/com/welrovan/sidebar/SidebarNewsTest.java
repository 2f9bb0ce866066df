/*
 * Tests where the sidebar's news rows come from. A cache file written today is shown as it is, a
 * cache older than a day is replaced by the served feed, and a locale whose country the feed lacks
 * falls back to the "us" entries. Each test starts a local server from stubs/server-data and turns
 * news on in the LoadNews preferences before the home screen starts. firstNewsTitle then reads the
 * title in adapter row 7.
 */
package com.welrovan.sidebar;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.nl.launcher.LauncherStart;
import com.standin.server.StandInServer;
import com.welrovan.sidebar.holder.ToolRowHolder;
import com.welrovan.sidebar.utils.DensityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SidebarNewsTest {
    /**
     * The cache holds one "us" story whose title differs from the served feed's first story, so
     * the title in the first news row shows which source was used.
     */
    private static final String CACHED = "{\"us\":[{\"title\":\"Cached story\",\"source\":\"cache\",\"url\":\"http://news.example/cached\","
            + "\"thumb_image\":\"\",\"ori_image\":\"\",\"time\":\"2026-12-14 06:00:00\"}]}";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/server-data"), 0);
        RuntimeEnvironment.getApplication().getSharedPreferences("LoadNews", 0).edit().putBoolean("load_news", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
        LauncherStart.forgetAppState();
    }

    @Test
    public void todaysCachedNewsIsShownWithoutFetching() throws Exception {
        DensityUtil.writeFile(CACHED, "/KKSearch/", "News.txt");

        assertEquals("Cached story", firstNewsTitle());
    }

    @Test
    public void yesterdaysCachedNewsIsFetchedAgain() throws Exception {
        DensityUtil.writeFile(CACHED, "/KKSearch/", "News.txt");
        File cache = new File(Environment.getExternalStorageDirectory(), "KKSearch/News.txt");
        // Moves the file's time 26 hours back: 26 * 3600 * 1000 = 93,600,000 ms, more than one
        // day, so the cache is treated as stale and fetched again.
        cache.setLastModified(System.currentTimeMillis() - 26 * 3600 * 1000L);

        assertEquals("City council approves new riverside park", firstNewsTitle());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aCountryTheFeedDoesNotServeGetsTheUsNews() throws Exception {
        assertEquals("City council approves new riverside park", firstNewsTitle());
    }

    private String firstNewsTitle() throws Exception {
        LauncherStart.forgetAppState();
        final RecyclerView list = SidebarTestDevice.openSidebar(LauncherStart.startHome().get());
        // More than nine rows appear only once the news rows are added. The list is then laid out
        // tall so that row 7 has a bound holder.
        LauncherStart.waitFor(() -> list.getAdapter().getItemCount() > 9);
        SidebarTestDevice.layOut(list);
        return ((ToolRowHolder) list.findViewHolderForAdapterPosition(7)).title.getText().toString();
    }
}
