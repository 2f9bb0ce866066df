/*
 * Tests for the switch widget's settings screen, reached the way a user reaches it. open saves the
 * widget with id 40 and kind 8089 at cell (0,0), spanning 4×1, starts the home screen, and taps
 * the widget's "more" button. It then returns the SettingSwitchActivity that was started, after
 * checking that the activity received the widget id. The Home rule clears the launcher's app state
 * around each test, and WallpaperShadow supplies a wallpaper drawable.
 */
package com.nl.switchwidget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nl.launcher.Launcher;
import com.nl.launcher.OpenSettings;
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
    /**
     * Set only by open; each test calls open first.
     */
    private Launcher launcher;

    /** The switch widget saved on the desktop; its "more" button opens its settings. */
    private SettingSwitchActivity open() {
        home.saveWidget(40, 8089, 0, 0, 4, 1);
        launcher = home.start();
        home.widget(SwitchWidgetHostView.class).findViewById(R.id.more).performClick();
        SettingSwitchActivity settings = OpenSettings.next(launcher, SettingSwitchActivity.class).get();
        // The id must arrive as the "WidgetId" extra; the default of -1 would mean the extra was
        // missing.
        assertEquals(40, settings.getIntent().getIntExtra("WidgetId", -1));
        return settings;
    }

    @Test
    public void allSwitchesAreListedAndTheTimeoutOneWorks() {
        SettingSwitchActivity activity = open();
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.switch_draggable);
        // The grid holds eleven switch tiles, and the one at index 4 is titled with the
        // screen-timeout string.
        assertEquals(11, grid.getChildCount());
        TextView fifth = (TextView) grid.getChildAt(4).findViewById(R.id.title);
        assertEquals(activity.getString(R.string.switch_screentimeoutswitch), fifth.getText().toString());
        // Starting from a 10000 ms timeout, one tap on that tile's switch sets it to 30000 ms.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10000);
        grid.getChildAt(4).findViewById(R.id.switchview).performClick();
        assertEquals(30000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void theMediaBarSetsTheMediaVolume() {
        SettingSwitchActivity activity = open();
        SeekBar media = (SeekBar) activity.findViewById(R.id.media).findViewById(R.id.seekbar);
        // The bar's progress goes straight into the STREAM_MUSIC volume: progress 3 gives volume
        // 3.
        media.setProgress(3);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
