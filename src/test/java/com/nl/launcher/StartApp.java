package com.nl.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The app's start command (see README): starts the manifest's MAIN/HOME activity (or the activity
 * named by -Dactivity=...) through its lifecycle, with the stand-in server answering the app's
 * fixed addresses, and saves a picture of its window as target/<activity>.png. Not part of the
 * test suite: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so network calls made in onCreate find it running.
        StandInServer server = StandInServer.start(new File("stubs/server-data"), 0);
        try {
            Class<? extends Activity> activityClass = activityToStart();
            Activity activity = Robolectric.buildActivity(activityClass).setup().get();
            // Twenty rounds of 100 ms of looper time, two seconds in all, with 20 ms real sleeps
            // so work finishing on other threads can post back between rounds.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if
            // either side is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws
            // FileNotFoundException.
            File out = new File("target", activityClass.getSimpleName() + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Started " + activityClass.getName() + "; its window: " + out);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityToStart() throws ClassNotFoundException {
        String name = System.getProperty("activity");
        // An empty property counts as unset.
        if (name == null || name.isEmpty()) {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(home, 0);
            // Takes the first match; with no HOME activity in the package, get(0) throws
            // IndexOutOfBoundsException.
            name = found.get(0).activityInfo.name;
        }
        // The cast is unchecked, so a class that is not an Activity only fails once it is built.
        return (Class<? extends Activity>) Class.forName(name);
    }
}
