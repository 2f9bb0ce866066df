/*
 * Drives the circular boost widget from the desktop. Two apps run, and each also holds a service.
 * A tap on the ring stops them, and a dialog then reports the freed memory and, with no ad filled,
 * keeps only the deep-clean link. The test waits first on the stopped set and then on the next
 * started activity, because the clean and the dialog arrive at different times.
 */
package com.calvetec;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetec.activities.CleanJunkActivity;
import com.nl.launcher.LauncherSettings.Favorites;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.nl.widget.ClearAdDialogActivity;
import com.nl.widget.ClearViewIconCircle;
import com.welrovan.nl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StoppingActivityManager.class})
public class BoostWidgetTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void boostWidgetTapShowsFreedMemoryWithoutAnAd() throws Exception {
        Context context = TestDevice.context();
        TestDevice.runApps("com.test.music", "com.test.game");
        // Each package also gets a running service named after it, so both appear in the activity
        // manager's running-service list too.
        java.util.List<ActivityManager.RunningServiceInfo> services = new java.util.ArrayList<>();
        for (String pkg : new String[] {"com.test.music", "com.test.game"}) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(pkg, pkg + ".Worker");
            services.add(service);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        View widget = TestDevice.widgetOnTheDesktop(Favorites.ITEM_TYPE_KK_WIDGET, 8092, 1);

        assertTrue(widget instanceof ClearViewIconCircle);
        widget.findViewById(R.id.clear_view).performClick();
        // The clean runs in the background while the ring sweeps (on the test's clock); the sweep's
        // end shows the result, so the clean is let finish first.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !StoppingActivityManager.stopped.containsAll(java.util.Arrays.asList("com.test.music", "com.test.game")); ) {
            Thread.sleep(10);
        }
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // receives this same intent.
        LauncherStart.waitFor(() -> shadowOf(TestDevice.context()).peekNextStartedActivity() != null);

        // The polling loop ends quietly after 20 seconds, so this assertion is what fails if the
        // clean never reached the game.
        assertTrue(StoppingActivityManager.stopped.contains("com.test.game"));
        // The dialog is built from the exact intent the widget started.
        ClearAdDialogActivity dialog = OpenSettings.start(ClearAdDialogActivity.class,
                shadowOf(TestDevice.context()).getNextStartedActivity()).get();
        // The widget keeps memory as the ring's angle, so the freed 200 MB may read a megabyte less.
        String shown = ((TextView) dialog.findViewById(R.id.clean_circle_message)).getText().toString();
        assertTrue(shown, shown.equals(context.getString(R.string.cleaner_widget_toast_have_release, 200))
                || shown.equals(context.getString(R.string.cleaner_widget_toast_have_release, 199)));
        // No ad network has an ad: the ad container holds only the hidden close button, and the
        // deep-clean link stays and opens the junk cleaner.
        ViewGroup ads = dialog.findViewById(R.id.container);
        // Exactly one child, the close button, and the next line expects it hidden.
        assertEquals(1, ads.getChildCount());
        assertEquals(R.id.close, ads.getChildAt(0).getId());
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.more_boost).getVisibility());
        // The deep-clean control must start CleanJunkActivity, checked through the dialog's
        // started intent.
        dialog.findViewById(R.id.goto_clear).performClick();
        assertEquals(CleanJunkActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }
}
