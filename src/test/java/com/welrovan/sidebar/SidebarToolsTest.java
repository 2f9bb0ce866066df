/*
 * Tests the sidebar's tools grid and the screens its tiles open. The torch tile turns the light on
 * and off and recolours the tile. The eye protection screen lays a tinted view over the screen.
 * The torch's blink strip remembers its level, and the app chooser adds at most five apps to the
 * grid. Each test opens the sidebar on a fresh home screen and reaches the grid through grid(),
 * which lays out both the list and the nested grid; app state is forgotten afterwards.
 */
package com.welrovan.sidebar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.nl.sidebar.EyeProtectionActivity;
import com.welrovan.sidebar.holder.AppGridHolder;
import com.welrovan.sidebar.holder.EditHolder;
import com.welrovan.sidebar.holder.ToolViewHolder;
import com.welrovan.sidebar.torch.TorchActivity;
import com.welrovan.sidebar.torch.TorchController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SidebarToolsTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    /**
     * Expected tile colours, compared as ARGB ints with the icon GradientDrawable's default
     * colour: TORCH_ON_COLOR while the light is on and TOOL_COLOR otherwise.
     */
    private static final int TORCH_ON_COLOR = 0xffffc107;
    private static final int TOOL_COLOR = 0xff00a8ff;

    @Test
    public void torchTurnsOnAndOffAndTheToolsGridShowsItsState() {
        LauncherStart.forgetAppState();
        Launcher launcher = LauncherStart.startHome().get();
        // Camera permission, the flash feature and a back-facing camera at index 0 are set up so
        // the torch has a device to drive.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(launcher.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        RecyclerView list = SidebarTestDevice.openSidebar(launcher);

        ActivityController<TorchActivity> torch = openTorch(launcher, list);
        // Opening the torch screen must turn the light on at once, without any further tap.
        assertTrue(TorchController.getInstance().isOn());
        // The screen is only paused and stopped, not destroyed, so the light stays on and the tile
        // must show the on colour once the looper has run.
        torch.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TORCH_ON_COLOR, torchTileColor(list));

        torch = openTorch(launcher, list);
        // After this tap in the reopened screen the controller must report the light off, and once
        // the screen is destroyed the tile must be back to TOOL_COLOR.
        torch.get().findViewById(R.id.aO).performClick();
        assertFalse(TorchController.getInstance().isOn());
        torch.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TOOL_COLOR, torchTileColor(list));
    }

    @Test
    public void eyeProtectionTileOpensItsScreenWhoseSwitchLaysATintOfTheStoredStrengthOverTheScreen() {
        Launcher launcher = LauncherStart.startHome().get();
        RecyclerView list = SidebarTestDevice.openSidebar(launcher);
        ((ToolViewHolder) grid(list).findViewHolderForAdapterPosition(4)).clickView.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        ResolveInfo answer = launcher.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(EyeProtectionActivity.class.getName(), answer.activityInfo.name);
        EyeProtectionActivity eye = Robolectric.buildActivity(EyeProtectionActivity.class, started).setup().get();

        ((SeekBar) eye.findViewById(R.id.eye_protection_strength)).setProgress(200);
        // The strength of 200 is set before the switch is turned on, and the tint's background
        // alpha must then read 200.
        eye.findViewById(R.id.eye_protection_switch).performClick();
        assertEquals(200, Color.alpha(((ColorDrawable) tint(eye).getBackground()).getColor()));
        eye.findViewById(R.id.eye_protection_switch).performClick();
        // A second tap removes the tint window, so no plain View is left among the window
        // manager's views.
        assertNull(tint(eye));
    }

    /** The eye protection tint: the plain view window over the screen, or null. */
    private static View tint(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // The tint is recognised by its exact class being View, so views of any subclass, such
            // as layouts in other windows, are skipped.
            if (window.getClass() == View.class) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void theTorchsBlinkStripReachesItsTopLevelAndStandsThereWhenReopened() {
        LauncherStart.forgetAppState();
        Launcher launcher = LauncherStart.startHome().get();
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(launcher.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        RecyclerView list = SidebarTestDevice.openSidebar(launcher);
        ActivityController<TorchActivity> torch = openTorch(launcher, list);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup strip = (ViewGroup) torch.get().findViewById(R.id.H);
        // Level 9 is the tenth child of the strip's inner row, and that child's left edge is the
        // scroll offset which selects it.
        int topLevel = ((ViewGroup) strip.getChildAt(0)).getChildAt(9).getLeft();
        strip.scrollTo(topLevel, 0);
        torch.pause().stop().destroy();
        // After the screen is destroyed the chosen level must be stored as 9 under
        // flashlight_blink_frequency in the TorchActivity.prefsName preferences.
        assertEquals(9, launcher.getSharedPreferences(TorchActivity.prefsName, 0).getInt("flashlight_blink_frequency", 0));

        torch = openTorch(launcher, list);
        shadowOf(Looper.getMainLooper()).idle();
        // The reopened screen, once the looper has run, must scroll itself back to the same offset
        // from the stored level.
        assertEquals(topLevel, torch.get().findViewById(R.id.H).getScrollX());
    }

    @Test
    public void upToFiveChosenAppsJoinTheToolsGridAndASixthIsRefused() {
        // Six apps are installed so that the sixth choice is one past the limit of five.
        String[] names = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot"};
        for (String name : names) {
            installLaunchable(name);
        }
        LauncherStart.forgetAppState();
        Launcher launcher = LauncherStart.startHome().get();
        RecyclerView list = SidebarTestDevice.openSidebar(launcher);

        SidebarTestDevice.tapRipple(((EditHolder) list.findViewHolderForAdapterPosition(0)).ripple);
        ChooseAppsActivity chooser = OpenSettings.next(launcher, ChooseAppsActivity.class).get();
        RecyclerView apps = (RecyclerView) chooser.findViewById(R.id.recycler_view);
        SidebarTestDevice.layOut(apps);
        for (int i = 0; i < names.length; i++) {
            // Rows are tapped in install order. The sixth tap must be refused, which leaves its
            // checkbox unchecked and shows the limit toast.
            apps.getChildAt(i).performClick();
        }
        assertFalse(((CheckBox) apps.getChildAt(5).findViewById(R.id.app_checkbox)).isChecked());
        assertEquals("You can select up to 5", ShadowToast.getTextOfLatestToast());
        // The done button is a ripple view, so tapRipple waits out its animation; the chooser must
        // then be finishing.
        SidebarTestDevice.tapRipple(chooser.findViewById(R.id.ripple_done));
        assertTrue(chooser.isFinishing());

        RecyclerView grid = grid(list);
        // Ten tiles means the five built-in tools come first, followed at positions 5..9 by the
        // chosen apps in the order chosen, Alpha to Echo.
        assertEquals(10, grid.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            TextView label = (TextView) grid.getChildAt(5 + i).findViewById(R.id.sidebar_tool_label);
            assertEquals(names[i], label.getText().toString());
        }
    }

    /**
     * Registers a package named com.test. plus the lowercased name, labelled with the name,
     * together with an ACTION_MAIN/CATEGORY_LAUNCHER activity, so it shows up as a launchable app.
     * For example, "Bravo" becomes com.test.bravo with activity com.test.bravo.Main.
     */
    private static void installLaunchable(String name) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = "com.test." + name.toLowerCase();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = name;
        shadowOf(pm).installPackage(info);
        ResolveInfo launch = new ResolveInfo();
        launch.activityInfo = new ActivityInfo();
        launch.activityInfo.packageName = pkg;
        launch.activityInfo.name = pkg + ".Main";
        launch.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(pm).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launch);
    }

    /** The tools grid, laid out. */
    private static RecyclerView grid(RecyclerView list) {
        // The outer list is laid out first so the grid's holder at position 1 exists, and then the
        // grid itself is laid out so its tiles have holders.
        SidebarTestDevice.layOut(list);
        RecyclerView grid = ((AppGridHolder) list.findViewHolderForAdapterPosition(1)).recyclerView;
        SidebarTestDevice.layOut(grid);
        return grid;
    }

    /** Taps the torch, the grid's first tile. */
    private static ActivityController<TorchActivity> openTorch(Launcher launcher, RecyclerView list) {
        ((ToolViewHolder) grid(list).findViewHolderForAdapterPosition(0)).clickView.performClick();
        return OpenSettings.next(launcher, TorchActivity.class);
    }

    private static int torchTileColor(RecyclerView list) {
        // The colour comes from the icon of grid child 0, the torch tile, whose drawable must be a
        // GradientDrawable.
        ImageView torchIcon = (ImageView) grid(list).getChildAt(0).findViewById(R.id.sidebar_tool_icon);
        return ((GradientDrawable) torchIcon.getDrawable()).getColor().getDefaultColor();
    }
}
