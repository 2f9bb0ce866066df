package com.nl.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lottery_spin", Context.MODE_PRIVATE);
    }

    /** Presses GO and lets the wheel run out. */
    private static void spin(LotteryActivity activity) {
        activity.goButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
    }

    /** No theme or wallpaper list kept from a store test before: the store's folder starts empty. */
    @Before
    public void noStoreListsYet() {
        com.welrovan.theme.store.util.ThemeFiles.delete(com.welrovan.theme.store.util.FileUtils.rootPath);
    }

    @Test
    public void spinUsesOneOfTodaysSpinsAndShowsItsOutcome() {
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        assertEquals(10, activity.spinsLeft);

        spin(activity);

        assertTrue(activity.resultType >= 1 && activity.resultType <= 5);
        int bonus = activity.resultType == 4 ? activity.extraSpinCount : 0;
        assertEquals(9 + bonus, activity.spinsLeft);
        assertEquals(9 + bonus, prefs().getInt("spin_num", -1));
        assertTrue(activity.resultDialog.isShowing());
        // No ad from the stand-ins and no theme or wallpaper list: the result is bonus spins or nothing.
        assertSame(activity.turntableResultContainer, activity.dialogContainer.getChildAt(0));
        assertEquals(View.VISIBLE, activity.spinsOrNothingContainer.getVisibility());
    }

    @Test
    public void usedUpSpinsStayUsedTodayAndComeBackAnotherDay() {
        long now = System.currentTimeMillis();
        prefs().edit().putInt("spin_num", 0).putLong("spin_time", now).commit();
        LotteryActivity today = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        today.goButton.performClick();
        assertEquals(0, today.spinsLeft);
        assertEquals(0, prefs().getInt("spin_num", -1));

        // The same day of the month, a month back, is another day.
        java.util.Calendar monthAgo = java.util.Calendar.getInstance();
        monthAgo.add(java.util.Calendar.MONTH, -1);
        prefs().edit().putInt("spin_num", 0).putLong("spin_time", monthAgo.getTimeInMillis()).commit();
        LotteryActivity later = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        assertEquals(10, later.spinsLeft);
    }
}
