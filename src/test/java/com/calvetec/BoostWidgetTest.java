package com.calvetec;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherAppState;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.LauncherSettings;
import com.nl.launcher.LauncherSettings.Favorites;
import com.nl.launcher.setting.data.SettingData;
import com.nl.widget.ClearAdDialogActivity;
import com.nl.widget.ClearViewIconCircle;
import com.welrovan.nl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StoppingActivityManager.class})
public class BoostWidgetTest {
    /** The launcher's model is a process singleton: none is left behind for the next test. */
    @After
    public void forgetAppState() throws Exception {
        java.lang.reflect.Field instance = LauncherAppState.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void boostWidgetTapShowsFreedMemoryWithoutAnAd() throws Exception {
        Context context = TestDevice.context();
        forgetAppState();
        TestDevice.runApps("com.test.music", "com.test.game");
        java.util.List<ActivityManager.RunningServiceInfo> services = new java.util.ArrayList<>();
        for (String pkg : new String[] {"com.test.music", "com.test.game"}) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(pkg, pkg + ".Worker");
            services.add(service);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        ContentValues screen = new ContentValues();
        screen.put("_id", 1);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        ContentValues v = new ContentValues();
        v.put(Favorites._ID, 30);
        v.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_KK_WIDGET);
        v.put(Favorites.APPWIDGET_ID, 8092);
        v.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        v.put(Favorites.SCREEN, 1);
        v.put(Favorites.CELLX, 0);
        v.put(Favorites.CELLY, 0);
        v.put(Favorites.SPANX, 1);
        v.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, v);
        SettingData.setVersionStartFirst(context);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        for (int i = 0; i < 4; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        View widget = launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        assertTrue(widget instanceof ClearViewIconCircle);
        widget.findViewById(R.id.clear_view).performClick();
        TestDevice.until(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);

        Intent result = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ClearAdDialogActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(StoppingActivityManager.stopped.contains("com.test.game"));
        ClearAdDialogActivity dialog = Robolectric.buildActivity(ClearAdDialogActivity.class, result).setup().get();
        assertEquals(context.getString(R.string.cleaner_widget_toast_have_release, 200),
                ((TextView) dialog.findViewById(R.id.clean_circle_message)).getText().toString());
        // No ad network has an ad: the ad container holds only the hidden close button, and the
        // deep-clean link stays.
        ViewGroup ads = dialog.findViewById(R.id.container);
        assertEquals(1, ads.getChildCount());
        assertEquals(R.id.close, ads.getChildAt(0).getId());
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.more_boost).getVisibility());
    }
}
