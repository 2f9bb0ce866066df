/*
 * Runs the memory widget end to end. The test sets the free memory, one running music service and
 * a bound widget, then sends the update broadcast. Robolectric does not run started services on
 * its own, so the test builds UpdateWidgetService from the captured intent. It then checks the
 * used and free memory text, and that a tap on fastclean stops the music app and toasts the freed
 * amount.
 */
package com.calvetec;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nl.cleanupwidget.CleanupWidget;
import com.nl.cleanupwidget.CleanupWidgetHelper;
import com.nl.cleanupwidget.MemorySizeFormatter;
import com.nl.cleanupwidget.UpdateWidgetService;
import com.nl.launcher.LauncherSettings.Favorites;
import com.nl.launcher.LauncherStart;
import com.welrovan.nl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StoppingActivityManager.class, ProviderWidgetManager.class, ProviderWidgetManager.Host.class})
public class CleanupWidgetTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void widgetShowsUsedAndFreeMemoryAndItsTapFreesMemory() throws Exception {
        final Context context = TestDevice.context();
        // The record is static, so it is emptied here to hold only what this test stops.
        StoppingActivityManager.stopped.clear();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 MiB is 536870912 bytes; the free-memory text must show this value through
        // MemorySizeFormatter.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        PackageInfo music = new PackageInfo();
        music.packageName = "com.test.music";
        music.applicationInfo = new ApplicationInfo();
        music.applicationInfo.packageName = "com.test.music";
        // Installed so the package manager can resolve com.test.music, the owner of the running
        // service set next.
        shadowOf(context.getPackageManager()).installPackage(music);
        ActivityManager.RunningServiceInfo player = new ActivityManager.RunningServiceInfo();
        player.service = new ComponentName("com.test.music", "com.test.music.Player");
        shadowOf(am).setServices(Collections.singletonList(player));
        // The user picked the memory widget for the desktop: the system bound it.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(context, CleanupWidget.class);
        provider.initialLayout = R.layout.cleaner_widget_base;
        widgets.addInstalledProvider(provider);
        // The same id is bound in the widget manager, used for the desktop item and sent in the
        // update broadcast, so all three refer to one widget.
        int id = 7;
        widgets.bindAppWidgetId(id, provider.provider);
        final View widget = TestDevice.widgetOnTheDesktop(Favorites.ITEM_TYPE_APPWIDGET, id, 4);

        // The system asks the widget for its views; the widget starts its service.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Addressing the broadcast to the provider's component delivers it only to CleanupWidget;
        // idling delivers it, and the started-service queue is read after that.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(TestDevice.context()).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), started.getComponent().getClassName());
        // create() runs only onCreate on the service built from the captured intent.
        ServiceController<UpdateWidgetService> service = Robolectric.buildService(UpdateWidgetService.class, started).create();
        LauncherStart.waitFor(() -> widget.findViewById(R.id.last_mem) != null
                && ((TextView) widget.findViewById(R.id.last_mem)).length() > 0);
        // Used memory is the total minus the 512 MiB set above, and both values are formatted with
        // MemorySizeFormatter.formatBytes.
        long total = CleanupWidgetHelper.getTotalMemory();
        assertEquals(context.getString(R.string.cleaner_widget_memory_used, MemorySizeFormatter.formatBytes(total - memory.availMem)),
                ((TextView) widget.findViewById(R.id.used_mem)).getText().toString());
        assertEquals(context.getString(R.string.cleaner_widget_memory_free, MemorySizeFormatter.formatBytes(memory.availMem)),
                ((TextView) widget.findViewById(R.id.last_mem)).getText().toString());

        widget.findViewById(R.id.fastclean).performClick();
        LauncherStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Destroyed only after the toast is seen, so the service exists for the whole tap and
        // clean.
        service.destroy();

        assertTrue(StoppingActivityManager.stopped.contains("com.test.music"));
        assertEquals(context.getString(R.string.cleaner_widget_toast_have_release, 100), ShadowToast.getTextOfLatestToast());
    }
}
