package com.calvetec;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.nl.cleanupwidget.CleanupWidget;
import com.nl.cleanupwidget.CleanupWidgetHelper;
import com.nl.cleanupwidget.MemorySizeFormatter;
import com.nl.cleanupwidget.UpdateWidgetService;
import com.welrovan.nl.R;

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
@Config(shadows = {StoppingActivityManager.class, ProviderWidgetManager.class})
public class CleanupWidgetTest {
    @Test
    public void widgetShowsUsedAndFreeMemoryAndItsTapFreesMemory() throws Exception {
        final Context context = TestDevice.context();
        StoppingActivityManager.stopped.clear();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        PackageInfo music = new PackageInfo();
        music.packageName = "com.test.music";
        music.applicationInfo = new ApplicationInfo();
        music.applicationInfo.packageName = "com.test.music";
        shadowOf(context.getPackageManager()).installPackage(music);
        ActivityManager.RunningServiceInfo player = new ActivityManager.RunningServiceInfo();
        player.service = new ComponentName("com.test.music", "com.test.music.Player");
        shadowOf(am).setServices(Collections.singletonList(player));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(CleanupWidget.class, R.layout.cleaner_widget_base);

        ServiceController<UpdateWidgetService> service = Robolectric.buildService(UpdateWidgetService.class).create();
        TestDevice.until(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.last_mem)).length() > 0, 20000);
        View widget = widgets.getViewFor(id);
        long total = CleanupWidgetHelper.getTotalMemory();
        assertEquals(context.getString(R.string.cleaner_widget_memory_used, MemorySizeFormatter.formatBytes(total - memory.availMem)),
                ((TextView) widget.findViewById(R.id.used_mem)).getText().toString());
        assertEquals(context.getString(R.string.cleaner_widget_memory_free, MemorySizeFormatter.formatBytes(memory.availMem)),
                ((TextView) widget.findViewById(R.id.last_mem)).getText().toString());

        widget.findViewById(R.id.fastclean).performClick();
        TestDevice.until(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        service.destroy();

        assertTrue(StoppingActivityManager.stopped.contains("com.test.music"));
        assertEquals(context.getString(R.string.cleaner_widget_toast_have_release, 100), ShadowToast.getTextOfLatestToast());
    }
}
