/*
 * Tests the wallpaper side of the store against a StandInServer: the latest and category pages of
 * the wallpapers tab, the preview activity and the cropper. Results are read from the bitmap held
 * by Robolectric's WallpaperManager shadow and from Mine's saved grid. openWallpaperTab sets the
 * store field that is later used to open Mine. openForest builds on it to reach the preview of one
 * picked wallpaper.
 */
package com.welrovan.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.standin.server.StandInServer;
import com.welrovan.theme.R;
import com.welrovan.theme.store.model.WallpaperInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreTestSupport.startServer();
    }

    @After
    public void tearDown() {
        LauncherStart.forgetAppState();
        server.stop();
    }

    private KKStoreTabHostActivity store;

    /** Opens the store from the home screen on its wallpapers tab; waits for the latest page. */
    private WallpaperTabActivity openWallpaperTab() throws Exception {
        store = StoreTestSupport.openStore();
        WallpaperTabActivity tab = StoreTestSupport.openTab(store, R.id.ah, WallpaperTabActivity.class);
        final GridView grid = (GridView) tab.findViewById(R.id.theme_wallpaper_grid);
        // The adapter can still be null before data arrives, so it is checked before its count;
        // the latest page lists 3 wallpapers.
        LauncherStart.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        return tab;
    }

    /** Picks the latest page's second wallpaper and waits for its preview. */
    private WallpaperSetActivity openForest() throws Exception {
        // The click passes a null view, and the wallpaper is found from position 1 alone; the
        // started intent must carry the forest wallpaper.
        WallpaperTabActivity tab = openWallpaperTab();
        ((GridView) tab.findViewById(R.id.theme_wallpaper_grid)).performItemClick(null, 1, 1);
        Intent next = shadowOf(tab).getNextStartedActivity();
        WallpaperInfo picked = (WallpaperInfo) next.getSerializableExtra("wallpaper_data");
        assertEquals("forest", picked.fileName);

        final WallpaperSetActivity preview = OpenSettings.start(WallpaperSetActivity.class, next).get();
        // Waits until R.id.ak is no longer visible, the point at which this test treats the
        // preview as loaded.
        LauncherStart.waitFor(() -> preview.findViewById(R.id.ak).getVisibility() != android.view.View.VISIBLE);
        return preview;
    }

    @Test
    public void pickedOnlineWallpaperBecomesTheHomeWallpaper() throws Exception {
        final WallpaperSetActivity preview = openForest();
        preview.findViewById(R.id.aj).performClick();
        // Setting the wallpaper closes the preview, so its finishing marks that the work is done.
        LauncherStart.waitFor(preview::isFinishing);

        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Only the home-screen wallpaper is set; the lock-screen one stays empty.
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals("finish", shadowOf(preview).getResultIntent().getStringExtra("order"));

        MineTabActivity mine = StoreTestSupport.openTab(store, R.id.x, MineTabActivity.class);
        GridView saved = (GridView) mine.findViewById(R.id.C);
        // The saved grid had one entry before forest, so forest is at position 1 of 2, found by
        // its view's tag.
        assertEquals(2, saved.getAdapter().getCount());
        assertEquals("forest", saved.getAdapter().getView(1, null, saved).getTag());
    }

    @Test
    public void categoryPageListsTheWallpapersOfTheTileAndLeadsBack() throws Exception {
        WallpaperTabActivity tab = openWallpaperTab();
        // Child 1 of the ViewPager is taken as the category page; this relies on the pager's child
        // order.
        View categoryPage = ((android.support.v4.view.ViewPager) tab.findViewById(R.id.Z)).getChildAt(1);
        GridView grid = (GridView) categoryPage.findViewById(R.id.theme_wallpaper_grid);
        View nature = grid.getAdapter().getView(0, null, grid);
        assertEquals("Nature", nature.getTag());
        // The same grid swaps to the Nature wallpapers, 2 of them with forest first, and the title
        // click swaps it back to the 18 items of the page.
        grid.performItemClick(nature, 0, 0);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("forest", ((WallpaperInfo) grid.getAdapter().getItem(0)).fileName);

        categoryPage.findViewById(R.id.theme_wallpaper_category_title).performClick();
        assertEquals(18, grid.getAdapter().getCount());
    }

    @Test
    public void cropperSetsOneScreenOfThePictureAndClosesThePreview() throws Exception {
        WallpaperSetActivity preview = openForest();
        // The cropper is started for a result, so its intent is read from
        // getNextStartedActivityForResult and started by hand.
        preview.findViewById(R.id.j).performClick();
        final WallpaperCropperActivity cropper = OpenSettings.start(WallpaperCropperActivity.class,
                shadowOf(preview).getNextStartedActivityForResult().intent).get();
        final android.widget.ImageView picture = (android.widget.ImageView) cropper.findViewById(R.id.theme_cropper_image);
        // The picture counts as loaded once the ImageView holds a BitmapDrawable.
        LauncherStart.waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        cropper.findViewById(R.id.theme_cropper_set).performClick();
        LauncherStart.waitFor(cropper::isFinishing);

        android.graphics.Bitmap set = shadowOf(WallpaperManager.getInstance(cropper)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The bitmap that is set is as wide as ScreenConfig.screenWidth, which means one screen of
        // the picture.
        assertEquals(com.welrovan.theme.store.config.ScreenConfig.screenWidth, set.getWidth());
        assertEquals("finish", shadowOf(cropper).getResultIntent().getStringExtra("order"));
    }
}
