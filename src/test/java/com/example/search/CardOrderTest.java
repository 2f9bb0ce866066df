/*
 * Checks that the search page's section boxes follow the order and visibility chosen in
 * CardManager. order() turns the laid-out boxes into a string: each box's index in its ids array,
 * followed by "-" when the box is hidden. The test drags row 0 below row 1, hides row 3 through
 * its swipe menu, finishes the manager and hands its result to the page. Both that page and a
 * freshly opened one must then show "1023-4".
 */
package com.example.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.standin.server.StandInServer;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.nl.launcher.LauncherStart;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CardOrderTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped in tearDown.
        server = StandInServer.start(new File("stubs/server-data"), 0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        LauncherStart.forgetAppState();
    }

    /**
     * SearchActivity.start only sends an intent through the application; the activity is then
     * built from that recorded intent.
     */
    private SearchActivity open() {
        SearchActivity.start(app, false);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event is at x = 20 and uses the current uptime for both down time and event time;
        // only y changes between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch because obtain takes it from a shared pool.
        event.recycle();
        // Each event is followed by 50 ms of main-looper time, so drag callbacks and scrolling run
        // before the next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The section boxes of the page, as laid out, with null for a hidden one. */
    private static String order(SearchActivity page) {
        LinearLayout sections = page.findViewById(R.id.search_sections);
        int[] ids = {R.id.search_recent_box, R.id.search_hot_words_box, R.id.search_sites_box, R.id.search_news_box,
                R.id.search_history_box};
        StringBuilder order = new StringBuilder();
        // Children are read in layout order, so the string follows what the screen shows; a child
        // whose id is not in ids adds nothing.
        for (int i = 0; i < sections.getChildCount(); i++) {
            View child = sections.getChildAt(i);
            for (int index = 0; index < ids.length; index++) {
                if (child.getId() == ids[index]) {
                    // For example, boxes laid out as news and then a hidden recent give "3" and
                    // then "0-", which makes "30-".
                    order.append(index).append(child.getVisibility() == View.VISIBLE ? "" : "-");
                }
            }
        }
        return order.toString();
    }

    @Test
    public void reorderedAndHiddenSectionsShowInThatOrder() {
        SearchActivity page = open();
        // Default layout: all five boxes in ids order, all visible.
        assertEquals("01234", order(page));
        page.findViewById(R.id.search_manage_cards).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        CardManager manager = Robolectric.buildActivity(CardManager.class, request.intent).setup().visible().get();
        SwipeMenuRecyclerView list = manager.findViewById(R.id.E);
        // Idling lays out the manager's rows so that view holders exist for the drag.
        shadowOf(Looper.getMainLooper()).idle();

        // drag the first row (recent apps) below the second (hot words)
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // All distances are in row heights. With a 100 px row, the down is at 50, six moves of 25
        // px end at 200, and the up also lands at 200, two rows down.
        int rowHeight = first.itemView.getHeight();
        touch(list, MotionEvent.ACTION_DOWN, rowHeight / 2f);
        // startDrag is called right after the down because no long press is simulated to begin the
        // drag.
        list.startDrag(first);
        for (int step = 1; step <= 6; step++) {
            touch(list, MotionEvent.ACTION_MOVE, rowHeight / 2f + step * rowHeight / 4f);
        }
        touch(list, MotionEvent.ACTION_UP, rowHeight * 2f);
        list.getAdapter().notifyDataSetChanged(); // rows bound again show the moved titles
        shadowOf(Looper.getMainLooper()).idle();
        TextView firstTitle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.X);
        // After the drag, row 0 holds the section that was second, and its title must be
        // R.string.e.
        assertEquals(manager.getString(R.string.e), firstTitle.getText().toString());

        // hide the news section (row 3) through its swipe menu
        list.smoothOpenRightMenu(3);
        // One second of looper time covers the animation that opens the right-hand menu of row 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888))); // a frame
        ViewGroup menu = list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        menu.getChildAt(0).performClick();

        manager.finish(); // what the back key ends in
        // Finishing the manager sets RESULT_OK. Its result intent is then passed to the page the
        // way onActivityResult would receive it.
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        // "1023-4" reads as hot words (1), recent (0), sites (2), news (3, hidden) and history
        // (4).
        assertEquals("1023-4", order(page));
        // A newly opened page shows the same order, so the choice outlives the page it was made
        // on.
        assertEquals("1023-4", order(open()));
    }
}
