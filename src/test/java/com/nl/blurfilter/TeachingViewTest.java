/*
 * Drives the Launcher's first-start tutorial on Robolectric's paused main looper. It checks which
 * guide title shows as virtual time moves on, that the search step starts SearchActivity once with
 * its guide extra, and that the exit button detaches the view and clears
 * Launcher.isShowTeachingView. A rebuilt Launcher after a state reset then has no tutorial view.
 */
package com.nl.blurfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.search.SearchActivity;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.welrovan.nl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The tutorial over the desktop on the Launcher's first start. */
@RunWith(RobolectricTestRunner.class)
public class TeachingViewTest {

    @After
    public void forgetAppState() {
        // LauncherStart's reset runs after every test, so a Launcher built later starts from fresh
        // app state.
        LauncherStart.forgetAppState();
        // The static flag outlives the activity, so it is cleared by hand between tests.
        Launcher.isShowTeachingView = false;
    }

    /**
     * Advances the paused main looper by millis of virtual time, then reads the title shown now.
     * Delays add up across calls, and 0 only runs tasks that are already due.
     */
    private static String titleAfter(TeachingView teach, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return ((TextView) teach.findViewById(R.id.teaching_title)).getText().toString();
    }

    @Test
    public void firstStartPlaysTheThreeStepsAndExitLeavesItForGood() {
        Context context = RuntimeEnvironment.getApplication();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TeachingView teach = (TeachingView) launcher.mTeachView;
        assertTrue(teach.isAttachedToWindow());

        assertEquals(context.getString(R.string.user_guide_editmode), titleAfter(teach, 0));
        // Times add up: the second step is read 9700 ms after start, the third at 9700 + 7600 =
        // 17300 ms, and the search launch is checked at 21900 ms.
        assertEquals(context.getString(R.string.user_guide_sidepage), titleAfter(teach, 9700));
        assertEquals(context.getString(R.string.user_guide_search), titleAfter(teach, 7600));
        // The search step then opens the search page once, in its guide form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        int searches = 0;
        // Drains every intent the Launcher has started so far. Launches from other steps are
        // skipped, so the count of search launches is exact.
        for (Intent started; (started = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null
                    && SearchActivity.class.getName().equals(started.getComponent().getClassName())) {
                searches++;
                assertTrue(started.getBooleanExtra("GUIDE_TO_SHOW_SEARCH", false));
            }
        }
        assertEquals(1, searches);

        teach.findViewById(R.id.teaching_exit).performClick();
        assertNull(launcher.mTeachView);
        assertFalse(teach.isAttachedToWindow());
        assertFalse(Launcher.isShowTeachingView);

        // The same cleanup as @After runs here, so the null view at the end comes from the exit
        // and not from the first Launcher's leftover state.
        forgetAppState();
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNull(again.mTeachView);
    }
}
