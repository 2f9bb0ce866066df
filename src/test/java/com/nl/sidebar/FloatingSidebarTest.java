package com.nl.sidebar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welrovan.nl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class FloatingSidebarTest {
    @Test
    public void switchServiceShowsAndHidesTheFloatingSidebarOnItsBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SwitchService> service = Robolectric.buildService(SwitchService.class).create();

        app.sendBroadcast(new Intent("com.nl.launcher.toucher.ACTION_SHOW_OVERLAY"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlayShown(app));

        app.sendBroadcast(new Intent("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlayShown(app));
        service.destroy();
    }

    @Test
    public void aSidewaysFlingOnTheFloatingSidebarClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SwitchService> service = Robolectric.buildService(SwitchService.class).create();
        app.sendBroadcast(new Intent("com.nl.launcher.toucher.ACTION_SHOW_OVERLAY"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View list = overlay(app);
        float[] xs = {400, 300, 200, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], xs[i], 300, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlayShown(app));
        service.destroy();
    }

    private static boolean overlayShown(Context context) {
        return overlay(context) != null;
    }

    private static View overlay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) extract(windowManager)).getViews()) {
            View list = window.findViewById(R.id.new_samplelistfragment);
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
