package com.nl.switchwidget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nl.widget.WallpaperShadow;
import com.welrovan.nl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class SettingSwitchActivityTest {

    private SettingSwitchActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingSwitchActivity.class)
                .putExtra("WidgetId", 8089);
        return Robolectric.buildActivity(SettingSwitchActivity.class, intent).setup().get();
    }

    @Test
    public void allSwitchesAreListedAndTheTimeoutOneWorks() {
        SettingSwitchActivity activity = start();
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.switch_draggable);
        assertEquals(11, grid.getChildCount());
        TextView fifth = (TextView) grid.getChildAt(4).findViewById(R.id.title);
        assertEquals(activity.getString(R.string.switch_screentimeoutswitch), fifth.getText().toString());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10000);
        grid.getChildAt(4).findViewById(R.id.switchview).performClick();
        assertEquals(30000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void theMediaBarSetsTheMediaVolume() {
        SettingSwitchActivity activity = start();
        SeekBar media = (SeekBar) activity.findViewById(R.id.media).findViewById(R.id.seekbar);
        media.setProgress(3);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
