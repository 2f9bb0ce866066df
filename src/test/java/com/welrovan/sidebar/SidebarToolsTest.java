package com.welrovan.sidebar;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.welrovan.sidebar.holder.AppGridHolder;
import com.welrovan.sidebar.torch.TorchActivity;
import com.welrovan.sidebar.torch.TorchController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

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

    private static int torchTileColor(SidebarContainerView sidebar) {
        SidebarTestDevice.layOut(sidebar.recyclerView);
        RecyclerView grid = ((AppGridHolder) sidebar.recyclerView.findViewHolderForAdapterPosition(1)).recyclerView;
        ImageView torchIcon = (ImageView) grid.getChildAt(0).findViewById(R.id.sidebar_tool_icon);
        return ((GradientDrawable) torchIcon.getDrawable()).getColor().getDefaultColor();
    }
}
