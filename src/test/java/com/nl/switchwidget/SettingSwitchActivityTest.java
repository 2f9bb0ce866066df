package com.nl.switchwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.nl.widget.Home;
import com.nl.widget.WallpaperShadow;
import com.welrovan.nl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class SettingSwitchActivityTest {
    @Rule
    public final Home home = new Home();
    private Launcher launcher;

    /** The switch widget saved on the desktop; its "more" button opens its settings. */
    private SettingSwitchActivity open() {
        home.saveWidget(40, 8089, 0, 0, 4, 1);
        launcher = home.start();
        home.widget(SwitchWidgetHostView.class).findViewById(R.id.more).performClick();
        SettingSwitchActivity settings = Home.next(launcher, SettingSwitchActivity.class);
        assertEquals(40, settings.getIntent().getIntExtra("WidgetId", -1));
        return settings;
    }

    @Test
    public void allSwitchesAreListedAndTheTimeoutOneWorks() {
        SettingSwitchActivity activity = open();
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.switch_draggable);
        assertEquals(11, grid.getChildCount());
        TextView fifth = (TextView) grid.getChildAt(4).findViewById(R.id.title);
        assertEquals(activity.getString(R.string.switch_screentimeoutswitch), fifth.getText().toString());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10000);
        // Scrolled down to the grid, a tap on the cell (the grid takes the touches for its drags
        // and hands the tap on).
        activity.findViewById(R.id.scroll).scrollTo(0, grid.getBottom());
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid, grid.getChildAt(4)));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid, grid.getChildAt(4)));
        assertEquals(30000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    private static MotionEvent touch(int action, View grid, View cell) {
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, at[0] + cell.getLeft() + cell.getWidth() / 2f,
                at[1] + cell.getTop() + cell.getHeight() / 2f, 0);
    }

    @Test
    public void theTimeoutSwitchDraggedFirstIsTheWidgetsFirstAndTheMediaBarSetsTheVolume() {
        SettingSwitchActivity activity = open();
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.switch_draggable);
        View root = activity.getWindow().getDecorView();
        View wifi = grid.getChildAt(0);
        View timeout = grid.getChildAt(4);

        // A long press on the first switch (wifi) and a drag onto the fifth (screen timeout).
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid, wifi));
        assertTrue(grid.performLongClick());
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, grid, timeout));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid, timeout));
        assertEquals(timeout, grid.getChildAt(0));
        assertEquals(wifi, grid.getChildAt(4));

        SeekBar media = (SeekBar) activity.findViewById(R.id.media).findViewById(R.id.seekbar);
        media.setProgress(3);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back on the desktop the widget's first switch is the timeout one.
        LauncherStart.idle();
        Settings.System.putInt(launcher.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10000);
        home.widget(SwitchWidgetHostView.class).findViewById(R.id.position_1).performClick();
        assertEquals(30000, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }
}
