/*
 * Drives the photo-frame widget end to end on a launcher home screen under Robolectric with native
 * graphics. The test adds the widget from the edit panel, picks the first frame in the grid,
 * answers the gallery request with a generated blue picture, confirms the crop and then reads the
 * widget's image pixels. Each screen is fetched with OpenSettings.next from the activity that
 * started it, so the steps must run in this order. The Home rule supplies the launcher and the
 * widget lookup.
 */
package com.nl.widget.rahmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.nl.widget.Home;
import com.welrovan.nl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameWidgetTest {
    @Rule
    public final Home home = new Home();

    /**
     * Writes a 300 by 300 solid blue PNG into the app's cache directory and returns a file Uri to
     * it, so any pixel the crop keeps from it reads as Color.BLUE.
     */
    private static Uri testPicture(Application app) throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void heartFrameCropsThePictureIntoTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = home.start();

        home.addFromEditPanel(8087);
        SelectRahmenActivity select = OpenSettings.next(launcher, SelectRahmenActivity.class).get();
        GridView grid = (GridView) select.findViewById(R.id.rahmen_grid);
        // populateItems must come before performItemClick, because the shadow grid has no item
        // views to click until its adapter items are created.
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is the one the frame choice sent, and its widget id must match the
        // ItemInfo id kept in the placed widget's tag.
        Intent chosen = sent.get(sent.size() - 1);
        assertEquals(RahmenHostView.ACTION_SELECT_RAHMEN_TO_PHOTO, chosen.getAction());
        // Pending launcher work runs here, before the widget is fetched and its tag compared with
        // the broadcast's widget id.
        LauncherStart.idle();
        RahmenHostView widget = home.widget(RahmenHostView.class);
        assertEquals(((com.nl.launcher.ItemInfo) widget.getTag()).id,
                chosen.getIntExtra(RahmenHostView.EXTRA_WIDGET_ID, -1));

        // The new frame asks for its photo at once.
        SelectPhotoHideActivity pick = OpenSettings.next(launcher, SelectPhotoHideActivity.class).get();
        // The gallery request is answered with RESULT_OK and the generated picture's Uri as data,
        // and this answer is what leads the picker on to the crop screen.
        Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(testPicture(app)));
        CropPhotoActivity crop = OpenSettings.next(pick, CropPhotoActivity.class).get();
        crop.findViewById(R.id.action).performClick();
        // The main looper is drained so that the work started by the crop's confirm has run before
        // the widget's image is read.
        ShadowLooper.idleMainLooper();

        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.rahmen)).getDrawable()).getBitmap();
        // The centre pixel must come from the blue picture, but the corner at 0,0 must be the
        // frame's own colour. Together these show the picture was cut to the frame's shape instead
        // of filling the whole image, and the crop screen must also close itself.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(Color.rgb(220, 60, 90), shown.getPixel(0, 0));
        assertTrue(crop.isFinishing());
    }
}
