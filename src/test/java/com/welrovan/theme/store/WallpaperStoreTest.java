package com.welrovan.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.widget.GridView;

import com.standin.server.StandInServer;
import com.welrovan.theme.R;
import com.welrovan.theme.store.model.WallpaperInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedOnlineWallpaperBecomesTheHomeWallpaper() throws Exception {
        WallpaperTabActivity tab = Robolectric.buildActivity(WallpaperTabActivity.class).setup().get();
        final GridView grid = (GridView) tab.findViewById(R.id.theme_wallpaper_grid);
        StoreTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(tab).getNextStartedActivity();
        WallpaperInfo picked = (WallpaperInfo) next.getSerializableExtra("wallpaper_data");
        assertEquals("forest", picked.fileName);

        ActivityController<WallpaperSetActivity> controller = Robolectric.buildActivity(WallpaperSetActivity.class, next).setup();
        final WallpaperSetActivity preview = controller.get();
        StoreTestSupport.waitFor(() -> preview.findViewById(R.id.ak).getVisibility() != android.view.View.VISIBLE);
        preview.findViewById(R.id.aj).performClick();
        StoreTestSupport.waitFor(preview::isFinishing);

        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("finish", shadowOf(preview).getResultIntent().getStringExtra("order"));
        assertTrue(new java.io.File(com.welrovan.theme.store.util.FileUtils.storageDir + "thumb/forest.png").exists());
    }
}
