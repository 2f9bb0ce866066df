package com.welrovan.sidebar;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Opens the sidebar panel in a host activity and lets the app's threads and main looper run. */
final class SidebarTestDevice {
    private SidebarTestDevice() {
    }

    static SidebarContainerView open(Activity host) {
        SidebarContainerView sidebar = new SidebarContainerView(host, false);
        host.setContentView(sidebar.getContainerView());
        layOut(sidebar.recyclerView);
        return sidebar;
    }

    /** Lays the list out tall enough for every row to be bound. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    static void until(Callable<Boolean> done, long limitMs) throws Exception {
        for (long t = 0; t < limitMs; t += 20) {
            if (done.call()) return;
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!done.call()) fail("not done after " + limitMs + " ms");
    }
}
