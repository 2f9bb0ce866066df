package com.welrovan.sidebar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.sidebar.holder.AppGridHolder;
import com.welrovan.sidebar.torch.TorchActivity;
import com.welrovan.sidebar.torch.TorchController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SidebarToolsTest {
    private static final int TORCH_ON_COLOR = 0xffffc107;
    private static final int TOOL_COLOR = 0xff00a8ff;

    @Test
    public void torchTurnsOnAndOffAndTheToolsGridShowsItsState() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        SidebarContainerView sidebar = SidebarTestDevice.open(host);

        ActivityController<TorchActivity> torch = Robolectric.buildActivity(TorchActivity.class).setup();
        assertTrue(TorchController.getInstance().isOn());
        torch.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TORCH_ON_COLOR, torchTileColor(sidebar));

        torch = Robolectric.buildActivity(TorchActivity.class).setup();
        torch.get().findViewById(R.id.aO).performClick();
        assertFalse(TorchController.getInstance().isOn());
        torch.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TOOL_COLOR, torchTileColor(sidebar));
    }

    @Test
    public void upToFiveChosenAppsJoinTheToolsGridAndASixthIsRefused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] names = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot"};
        for (String name : names) {
            installLaunchable(host, name);
        }
        SidebarContainerView sidebar = SidebarTestDevice.open(host);

        ChooseAppsActivity chooser = Robolectric.buildActivity(ChooseAppsActivity.class).setup().get();
        RecyclerView apps = (RecyclerView) chooser.findViewById(R.id.recycler_view);
        SidebarTestDevice.layOut(apps);
        for (int i = 0; i < names.length; i++) {
            apps.getChildAt(i).performClick();
        }
        assertFalse(((CheckBox) apps.getChildAt(5).findViewById(R.id.app_checkbox)).isChecked());
        assertEquals("You can select up to 5", ShadowToast.getTextOfLatestToast());
        View done = chooser.findViewById(R.id.ripple_done);
        done.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        done.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(chooser.isFinishing());

        SidebarTestDevice.layOut(sidebar.recyclerView);
        RecyclerView grid = ((AppGridHolder) sidebar.recyclerView.findViewHolderForAdapterPosition(1)).recyclerView;
        assertEquals(10, grid.getAdapter().getItemCount());
        SidebarTestDevice.layOut(grid);
        for (int i = 0; i < 5; i++) {
            TextView label = (TextView) grid.getChildAt(5 + i).findViewById(R.id.sidebar_tool_label);
            assertEquals(names[i], label.getText().toString());
        }
    }

    private static void installLaunchable(Activity host, String name) {
        String pkg = "com.test." + name.toLowerCase();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = name;
        shadowOf(host.getPackageManager()).installPackage(info);
        ResolveInfo launch = new ResolveInfo();
        launch.activityInfo = new ActivityInfo();
        launch.activityInfo.packageName = pkg;
        launch.activityInfo.name = pkg + ".Main";
        launch.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launch);
    }

    private static int torchTileColor(SidebarContainerView sidebar) {
        SidebarTestDevice.layOut(sidebar.recyclerView);
        RecyclerView grid = ((AppGridHolder) sidebar.recyclerView.findViewHolderForAdapterPosition(1)).recyclerView;
        ImageView torchIcon = (ImageView) grid.getChildAt(0).findViewById(R.id.sidebar_tool_icon);
        return ((GradientDrawable) torchIcon.getDrawable()).getColor().getDefaultColor();
    }
}
