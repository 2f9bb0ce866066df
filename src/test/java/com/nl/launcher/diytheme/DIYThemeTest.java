package com.nl.launcher.diytheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Process;
import android.support.v7.widget.RecyclerView;

import com.nl.launcher.LauncherSetting;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.nl.launcher.diytheme.act.DIYThemeActivity;
import com.nl.launcher.diytheme.act.SaveAndUseDIYThemeAct;
import com.nl.launcher.diytheme.model.DecorateBean;
import com.nl.launcher.diytheme.model.ThemeIconBeans;
import com.nl.launcher.diytheme.ui.DIYThemeView;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.FileUtil;
import com.standin.server.StandInServer;
import com.welrovan.nl.R;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.ThemeFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DIYThemeTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ThemeFiles.delete(ThemeFiles.baseDir);
        ThemeFiles.delete(FileUtils.rootPath);
        ThemeFiles.delete(FileUtil.ROOT_PATH);
        // Runs after the deletes, so whatever init sets up is made again on empty folders.
        FileUtils.init();
        LauncherStart.forgetAppState();
        server = StandInServer.start(new File("stubs/server-data"), 0);
    }

    @After
    public void tearDown() {
        // Stopped in the @After method, so a failing test does not leave the server running for
        // the next one.
        server.stop();
        LauncherStart.forgetAppState();
    }

    /**
     * Reads 0 until an adapter is set, so waits on this keep polling until the list is bound.
     */
    private static int rows(DIYThemeView view) {
        RecyclerView.Adapter adapter = view.getRecyclerView().getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void wallpaperIconPackAndDecorationFromTheServerAreSavedAsATheme() throws Exception {
        LauncherSetting settings = OpenSettings.from(LauncherStart.startHome());
        OpenSettings.click(settings, "pref_diy_theme");
        final DIYThemeActivity editor = OpenSettings.next(settings, DIYThemeActivity.class).get();
        final DIYThemeView view = editor.getView();

        // Wallpapers: the header, "Local" and the server's three.
        LauncherStart.waitFor(() -> rows(view) == 5);
        // Row 0 is the header and row 1 is Local, so row 3 is the server's second wallpaper,
        // forest in the later check.
        view.onItemClick(3);
        // The save button turns on and the wallpaper view gets a tag once the picked wallpaper has
        // loaded.
        LauncherStart.waitFor(() -> editor.findViewById(R.id.diy_save).isEnabled() && view.getWallpaperView().getTag() != null);

        // Icon packs: the header, "None" and the server's two; the first one's preview icons are unpacked.
        editor.findViewById(R.id.diy_tab_icons).performClick();
        LauncherStart.waitFor(() -> rows(view) == 4);
        // After the header and None, row 2 is the server's first pack, Candy.
        view.onItemClick(2);
        final File candyPreview = new File(FileUtil.THEME_FILE_PATH + "Candy_preview/phone.png");
        LauncherStart.waitFor(() -> candyPreview.isFile() && editor.findViewById(R.id.diy_save).isEnabled());

        // Decorations: the header, "None", (the pack's own decoration when it has one: under Robolectric's
        // stand-in bitmaps every picture file "has" one) and the server's two; the last one is picked.
        editor.findViewById(R.id.diy_tab_decoration).performClick();
        // The decoration row count varies with the pack, so the wait is on the stored
        // decorate_version showing the server list has arrived.
        LauncherStart.waitFor(() -> editor.getSharedPreferences("diy_themes", 0).getInt("decorate_version", 0) > 0);
        // The last row is the server's second decoration, Ring.
        view.onItemClick(rows(view) - 1);
        final File ring = new File(FileUtil.ROOT_PATH + "/.DIY_decorate_temple/.Ring/theme_back_icon.png");
        LauncherStart.waitFor(() -> ring.isFile() && editor.findViewById(R.id.diy_save).isEnabled());

        editor.findViewById(R.id.diy_save).performClick();
        // Saving finishes the editor and starts the save activity with the three choices as
        // serializable extras.
        assertTrue(editor.isFinishing());
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals("forest", ((WallpaperInfo) save.getSerializableExtra("diy_wallpaper")).fileName);
        assertEquals("Candy", ((ThemeIconBeans) save.getSerializableExtra("diy_theme_icon")).theme_name_cn);
        assertEquals("Ring", ((DecorateBean) save.getSerializableExtra("diy_decorate")).name);

        // Setup runs the save; the wait ends only when the current process is marked killed.
        Robolectric.buildActivity(SaveAndUseDIYThemeAct.class, save).setup();
        LauncherStart.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));

        // The first DIY theme saved gets the index 0.
        assertEquals("DIY_0", SettingData.getThemeFileName(RuntimeEnvironment.getApplication()));
        assertEquals("com.nl.launcher.androidDIY", SettingData.getThemePackageName(RuntimeEnvironment.getApplication()));
        String theme = FileUtil.THEME_FILE_PATH + "DIY_0/";
        // The file name is the assertion message, so a failure names the missing file.
        for (String part : new String[] {"wallpaper.jpg", "preview.jpg", "phone.png", "theme_back_icon.png"}) {
            assertTrue(part, new File(theme + part).isFile());
        }
        // A system wallpaper bitmap in the shadow WallpaperManager shows the theme's wallpaper was
        // applied.
        assertNotNull(shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
