/*
 * Drives the search page in several ways. Typing part of an app's label filters the three
 * installed apps, and launching one adds a history entry. The hot-word, site and news lists fill
 * from the server. Under the de-rDE locale the hot words come from German data while sites and the
 * sentence come from US data. The more-news screen loads a second page of ten. Lists that fill
 * from the network are awaited by polling their adapter counts while idling the main looper.
 */
package com.example.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.standin.server.StandInServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/server-data"), 0);
        app = RuntimeEnvironment.getApplication();
        // Package names are built from the labels, so "Music player" becomes com.test.music_player
        // and the launch test expects com.test.calculator.
        for (String label : new String[] {"Camera", "Calculator", "Music player"}) {
            String pkg = "com.test." + label.toLowerCase().replace(' ', '_');
            LauncherStart.install(pkg, label);
        }
    }

    /** LauncherAppState is a process singleton made with the first test's application: none is left for the next. */
    @After
    public void tearDown() {
        server.stop();
        LauncherStart.forgetAppState();
    }

    private SearchActivity open() {
        SearchActivity.start(app, false);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static int count(SearchActivity page, int listId) {
        // Uses the adapter's item count, which counts data even for rows that are not yet laid
        // out.
        return ((RecyclerView) page.findViewById(listId)).getAdapter().getItemCount();
    }

    private static void waitFor(SearchActivity page, int listId, int atLeast) throws InterruptedException {
        // Waits at most 20 s of wall time and returns quietly on timeout, leaving the caller's
        // assertion to fail. The sleep gives background loads time to run, and idling delivers
        // their posted results.
        for (long end = System.currentTimeMillis() + 20000; count(page, listId) < atLeast && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the search page with the home screen's search bar. */
    private static SearchActivity openFromHome() {
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        // Lets the home screen finish starting before its search bar is clicked.
        LauncherStart.idle();
        home.findViewById(com.welrovan.nl.R.id.qsb_search_bar).performClick();
        // The page is built from the intent that the search bar's click started, not from
        // SearchActivity.start.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void typingPartOfALabelFindsTheAppAndLaunchesIt() {
        SearchActivity page = openFromHome();
        EditText input = page.findViewById(R.id.search_input);
        RecyclerView results = page.findViewById(R.id.search_results);

        // Of the three labels, only Calculator contains "calc" when case is ignored.
        input.setText("calc");
        // Any text swaps the home lists for the results at once, without idling the looper.
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.search_home).getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        // Idling lays out the result row, so getChildAt(0) returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        results.getChildAt(0).performClick();
        Intent launched = shadowOf(page).getNextStartedActivity();
        assertEquals("com.test.calculator", launched.getComponent().getPackageName());
        // The launch also records one entry in the history list.
        assertEquals(1, count(page, R.id.search_history));

        // Clearing the text hides the results and brings the home lists back.
        input.setText("");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_home).getVisibility());
    }

    @Test
    public void hotWordsSitesAndNewsShowTheirItems() throws Exception {
        SearchActivity page = open();
        // Only hot words and sites are awaited; news is asserted right after, so it has to be
        // filled by then.
        waitFor(page, R.id.search_hot_words, 2);
        waitFor(page, R.id.search_sites, 2);
        assertTrue(count(page, R.id.search_hot_words) >= 2);
        assertEquals(10, count(page, R.id.search_sites));
        assertEquals(10, count(page, R.id.search_news));
        // Item counts above need no layout, but the child counts below do, so the looper is idled
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        for (int list : new int[] {R.id.search_hot_words, R.id.search_sites, R.id.search_news}) {
            assertTrue(((RecyclerView) page.findViewById(list)).getChildCount() >= 2);
        }
    }

    /** The server holds hot words for Germany, and sites and a daily sentence for the US alone. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void hotWordsAreThoseOfTheDevicesCountrySitesAndSentenceFallBackToUs() throws Exception {
        final SearchActivity page = openFromHome();
        waitFor(page, R.id.search_hot_words, 2);
        // Waits for all ten sites, the count the US data yields.
        waitFor(page, R.id.search_sites, 10);
        final TextView sentence = page.findViewById(R.id.search_sentence);
        // The sentence view stays hidden until its text has arrived.
        LauncherStart.waitFor(() -> sentence.getVisibility() == View.VISIBLE);

        RecyclerView words = page.findViewById(R.id.search_hot_words);
        assertEquals(2, words.getAdapter().getItemCount());
        assertEquals("Bundesliga", ((TextView) words.getChildAt(0).findViewById(R.id.N)).getText().toString());
        assertEquals(10, count(page, R.id.search_sites));
        assertTrue(sentence.getText().toString().startsWith("Every day is a fresh start."));
    }

    @Test
    public void moreNewsPagesToTheNextTen() {
        SearchActivity page = open();
        page.findViewById(R.id.search_more_news).performClick();
        MoreNewsActivity more = Robolectric.buildActivity(MoreNewsActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().visible().get();
        RecyclerView list = more.findViewById(R.id.H);
        // Ten news items plus one extra row.
        assertEquals(10 + 1, list.getAdapter().getItemCount());

        // Scrolling to the last row is what triggers loading the next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Gives at most 50 × 100 ms = 5 s of looper time and stops as soon as the count moves off
        // 11.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 11; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Twenty items plus the same extra row.
        assertEquals(20 + 1, list.getAdapter().getItemCount());
    }
}
