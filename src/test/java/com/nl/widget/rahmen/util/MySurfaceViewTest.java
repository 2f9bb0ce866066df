/*
 * Checks that MySurfaceView goes on panning with the finger that stays down after another finger
 * lifts in a two-finger gesture. A 100 px blue picture is loaded into a 200 by 200 view. The test
 * then plays down, second-pointer-down, first-pointer-up and move, and draws the view into a
 * bitmap to see where the picture ended up.
 */
package com.nl.widget.rahmen.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySurfaceViewTest {

    /**
     * Builds a multi-pointer MotionEvent with one pointer per entry in ids, each at its x from xs
     * and y fixed at 100, so every movement is horizontal. ids and xs must be the same length.
     */
    private static MotionEvent event(int action, int[] ids, float[] xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theFingerLeftAfterTheFirstLiftsStillPans() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "pan.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MySurfaceView view = new MySurfaceView(activity);
        view.loadWallpaper(Uri.fromFile(file));
        view.layout(0, 0, 200, 200);

        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, new int[]{0}, new float[]{100}));
        // Pointer index 1 is packed into the action bits, which marks the pointer with id 1 at x
        // 150 as the one going down.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new int[]{0, 1}, new float[]{100, 150}));
        // ACTION_POINTER_UP without index bits means pointer index 0, id 0, lifts, so id 1 at x
        // 150 is the only finger left.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP, new int[]{0, 1}, new float[]{100, 150}));
        // Pointer id 1 moves from its last x of 150 to 210, which is the 60 px pan the drawing
        // check below expects.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, new int[]{1}, new float[]{210}));

        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The 100 px picture sat at 50..150; a 60 px pan puts it at 110..210.
        assertEquals(Color.BLACK, drawn.getPixel(80, 100));
        // Pixel 80 lies left of the moved picture and must be drawn black by the view, while pixel
        // 170 lies inside 110..210 and must be blue.
        assertEquals(Color.BLUE, drawn.getPixel(170, 100));
    }
}
