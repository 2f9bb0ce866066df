/*
 * Helpers shared by the sidebar tests, all working on the real view tree. Touch events are
 * dispatched to the launcher's root view or to a given view, each stamped with the current uptime.
 * Lists are measured and laid out at a fixed 1080 by 20000 size, so that RecyclerView binds the
 * rows and findViewHolderForAdapterPosition can return their holders.
 */
package com.welrovan.sidebar;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;


import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the sidebar by a swipe from the home screen's left edge, follows the screens it starts, and
 * lets the main looper run.
 */
public final class SidebarTestDevice {
    private SidebarTestDevice() {
    }

    /** Swipes from the home screen's left edge. */
    static void swipeFromTheEdge(Launcher launcher) {
        // The touches go to the drag layer's root view, so the whole window, sliding menu
        // included, sees the gesture.
        View root = launcher.getDragLayer().getRootView();
        // The swipe starts at x 2, inside the left edge, and moves 118 px right at a steady y of
        // 200 before lifting. Each event takes the current uptime as both its down time and its
        // event time.
        root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2, 200));
        root.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 200));
        root.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 120, 200));
        LauncherStart.idle();
    }

    /** Swipes from the home screen's left edge and gives the sidebar's list, laid out. */
    static RecyclerView openSidebar(Launcher launcher) {
        swipeFromTheEdge(launcher);
        // Fails the calling test at once if the swipe did not open the menu.
        assertTrue(launcher.getSlidingMenu().isMenuShowing());
        // The list is looked up inside the sidebar_frame container taken from the app's R, while
        // the inner id comes from the sidebar package's own R.
        RecyclerView list = (RecyclerView) launcher.findViewById(com.welrovan.nl.R.id.sidebar_frame)
                .findViewById(R.id.av);
        layOut(list);
        return list;
    }

    /** A tap on a RippleView: it acts once its ripple has played. */
    static void tapRipple(View ripple) {
        ripple.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        ripple.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        // Two seconds of looper time cover the ripple's animation, after which the view's action
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Lays the list out tall enough for every row to be bound. */
    public static void layOut(RecyclerView list) {
        // Measuring with EXACTLY specs and laying out to the same 1080 by 20000 bounds gives a
        // fixed, very tall viewport. Rows past 20000 px would still be left without holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }
}
