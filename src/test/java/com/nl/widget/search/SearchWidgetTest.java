/*
 * Tests the search widget in two ways. Choosing a style in SelectSearchStyleActivity must store it
 * per widget id and broadcast a create request. A search bar added from the home screen's edit
 * panel must start SearchActivity when tapped. pick opens the style screen for widget 31 as a
 * dropped widget, taps one style view and returns the newest broadcast, and the first test runs it
 * for both styles.
 */
package com.nl.widget.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.search.SearchActivity;
import com.nl.launcher.Launcher;
import com.nl.widget.Home;

import com.welrovan.nl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchWidgetTest {
    @Rule
    public final Home home = new Home();

    /**
     * styleView is the id of the style option to tap. The activity must finish right after the
     * tap, and the last broadcast sent is taken as the one that tap produced.
     */
    private Intent pick(int styleView) {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, SelectSearchStyleActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 31)
                .putExtra(IntentExtras.EXTRA_IS_DROP_WIDGET, true);
        SelectSearchStyleActivity activity = Robolectric.buildActivity(SelectSearchStyleActivity.class, start).setup().get();
        activity.findViewById(styleView).performClick();
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void eachStyleIsSavedForTheWidgetAndCreatesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Both passes reuse widget 31, so the second pass also shows that a new choice overwrites
        // the value stored under key "31".
        for (int style : new int[]{R.id.google_search_style, R.id.enhanced_search_style}) {
            Intent create = pick(style);
            assertEquals("action_create_search_widget_view", create.getAction());
            assertEquals(31, create.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertTrue(create.getBooleanExtra(IntentExtras.EXTRA_IS_DROP_WIDGET, false));
            // The preference key is the widget id as text, and the lookup falls back to an empty
            // string, so a choice that was never saved fails the comparison.
            String saved = context.getSharedPreferences("search_widget_pref", Context.MODE_PRIVATE).getString("31", "");
            assertEquals(style == R.id.google_search_style ? "google_style" : "enhanced_style", saved);
        }
    }

    @Test
    public void theSearchBarAddedFromTheEditPanelOpensTheSearchPageOnATap() {
        Launcher launcher = home.start();
        home.addFromEditPanel(8081);
        View bar = home.widget(IntentExtras.class).findViewById(R.id.search_widget_short);
        // The bar is given a 400 by 60 size so the touch at 20,20 lands inside it.
        bar.layout(0, 0, 400, 60);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 20, 0));
        // Two seconds of looper time let any delayed tap handling run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
    }
}
