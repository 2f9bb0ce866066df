/*
 * Robolectric tests for the floating sidebar that SwitchService shows over other apps. Before each
 * test the home screen is started, the queue of started services is drained, and the settings
 * switch is clicked; the one service that click starts is then built and run by hand, and it is
 * destroyed after the test. The tests reach the service's windows through the views that the
 * shadow WindowManager holds. The edge handle is the window whose class is exactly View, and the
 * open sidebar is the window holding new_samplelistfragment.
 */
package com.nl.sidebar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calvetec.battery.BatteryActivity;
import com.welrovan.nl.R;
import com.welrovan.sidebar.SiderBarConfigActivity;
import com.welrovan.sidebar.SidebarTestDevice;
import com.welrovan.sidebar.holder.AppGridHolder;
import com.welrovan.sidebar.holder.ConfigHolder;
import com.welrovan.sidebar.SidebarViewHolder;
import com.welrovan.sidebar.holder.ToolViewHolder;
import com.welrovan.sidebar.torch.TorchActivity;

import org.junit.After;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class FloatingSidebarTest {
    /**
     * Robolectric's application; its shadow records the started services, activities and
     * broadcasts that the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SwitchService> service;

    /** The settings' sidebar-everywhere switch, turned on, runs SwitchService. */
    @Before
    public void turnTheFloatingSidebarOnInTheSettings() {
        com.nl.launcher.LauncherSetting settings = OpenSettings.from(LauncherStart.startHome());
        // The queue is emptied first, so the next service taken from it is the one started by the
        // switch click and not one left over from the home screen.
        while (shadowOf(app).getNextStartedService() != null) {
            // The services the home screen started.
        }
        OpenSettings.click(settings, "drag_handle_enable");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SwitchService.class.getName(), started.getComponent().getClassName());
        // The service is not run by Robolectric on its own: it is built from the recorded intent,
        // created, and given onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(SwitchService.class, started).create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        // Destroying the service and forgetting the launcher's app state keep one test's windows
        // and singletons out of the next test.
        service.destroy();
        LauncherStart.forgetAppState();
    }

    @Test
    public void theEdgeHandleShowsTheFloatingSidebarAndItsHideBroadcastHidesIt() {
        // Tapping the edge handle opens the sidebar; idling the main looper for a second runs
        // whatever the opening posted or delayed.
        window(app, null).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlayShown(app));

        // The hide action is sent as an ordinary app broadcast; after idling, no window should
        // hold the sidebar's list.
        app.sendBroadcast(new Intent("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlayShown(app));
    }

    @Test
    public void theShownFloatingSidebarHoldsThePanelsCards() {
        window(app, null).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The cards list is searched only inside the sidebar window, so a view with the same id in
        // another window cannot match.
        RecyclerView cards = window(app, R.id.new_samplelistfragment).findViewById(com.welrovan.sidebar.R.id.av);
        assertTrue(cards.getChildCount() > 0);
    }

    @Test
    public void theFloatingSidebarsSettingsRowTorchTileAndBatteryCardOpenTheirScreensAlsoOnceTheTorchIsLeft() {
        window(app, null).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView cards = window(app, R.id.new_samplelistfragment).findViewById(com.welrovan.sidebar.R.id.av);
        // The list gets a layout pass so that findViewHolderForAdapterPosition can return holders
        // for its rows.
        SidebarTestDevice.layOut(cards);

        ((ConfigHolder) cards.findViewHolderForAdapterPosition(cards.getAdapter().getItemCount() - 1))
                .container.performClick();
        // The last adapter position is the settings row; tapping its container starts
        // SiderBarConfigActivity.
        assertEquals(SiderBarConfigActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Flash support is turned on before the torch tile is tapped, so the tile does not see a
        // device without a flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Adapter position 1 is a grid of tools with its own RecyclerView, which needs its own
        // layout pass before tile 0 can be found.
        RecyclerView tools = ((AppGridHolder) cards.findViewHolderForAdapterPosition(1)).recyclerView;
        SidebarTestDevice.layOut(tools);
        ((ToolViewHolder) tools.findViewHolderForAdapterPosition(0)).clickView.performClick();

        // Leaving the torch rebuilds the panel's list; its rows still open their screens.
        OpenSettings.start(TorchActivity.class, shadowOf(app).getNextStartedActivity()).pause().stop();
        // Runs the work that the torch screen's pause and stop posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is laid out again because its holders were rebuilt, and the old references
        // would not point at the current rows.
        SidebarTestDevice.layOut(cards);
        ((ConfigHolder) cards.findViewHolderForAdapterPosition(cards.getAdapter().getItemCount() - 1))
                .container.performClick();
        // After the rebuild the last row still opens the settings screen.
        assertEquals(SiderBarConfigActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((SidebarViewHolder) cards.findViewHolderForAdapterPosition(4)).getItemRoot().performClick();
        // Adapter position 4 is the battery card; a tap on its root view starts BatteryActivity.
        assertEquals(BatteryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSidewaysFlingOnTheFloatingSidebarClosesIt() {
        // This test opens the sidebar with the show broadcast instead of the edge handle.
        app.sendBroadcast(new Intent("com.nl.launcher.toucher.ACTION_SHOW_OVERLAY"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View list = window(app, R.id.new_samplelistfragment);
        // The gesture is a leftward fling at y 300. DOWN is at 0 ms with x 400, the MOVEs are at
        // 10 and 20 ms, and UP is at 30 ms with x 100, so it covers 300 px in 30 ms.
        float[] xs = {400, 300, 200, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // The obtain arguments are downTime 0, eventTime 10·i, the action, x, y and metaState
            // 0.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], xs[i], 300, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlayShown(app));
    }

    private static boolean overlayShown(Context context) {
        // The sidebar counts as shown while any added window contains its list.
        return window(context, R.id.new_samplelistfragment) != null;
    }

    /** The overlay's view of that id, or with no id the edge handle (a plain view window). */
    private static View window(Context context, Integer id) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) extract(windowManager)).getViews()) {
            // With a null id, only a window whose class is exactly View matches, so subclasses are
            // skipped; otherwise a window matches if it has a descendant with that id. The search
            // follows the shadow's view order and returns the first match, or null if nothing
            // matches.
            View found = id == null ? (window.getClass() == View.class ? window : null) : window.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
