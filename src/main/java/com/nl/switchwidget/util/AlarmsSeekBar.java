/*
 * Shows a titled seek bar bound to the alarm stream volume. setupViews, which every constructor
 * calls, inflates the layout into this frame. It styles the icon and title and loads the range and
 * current level from AudioManager. It then wires two-way sync: dragging the bar sets the stream
 * volume, and a ContentObserver on VOLUME_ALARM moves the bar when the volume changes elsewhere.
 * The owner calls releaseVolumeObserver to stop observing.
 */
package com.nl.switchwidget.util;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.data.UserFonts;

/**
 * کلاس ایجاد نوار جستجو گر (SeekBar) زنگ ها
 */
public class AlarmsSeekBar extends FrameLayout {
	private SeekBar seekBar ;
	private AudioManager audioManager;
	public AlarmsSeekBar(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		// Field initializers run before this constructor body, so seekListener and volumeObserver
		// already exist when setupViews uses them.
		setupViews();
	}

	public AlarmsSeekBar(final Context context,final AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public AlarmsSeekBar(final Context context) {
		super(context);
		setupViews();
	}

	private void setupViews() {
		audioManager=(AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		LayoutInflater.from(getContext()).inflate(
				R.layout.switchwidget_ringtoneseekbar, this,true);
		final ImageView iconLeft=(ImageView)findViewById(R.id.icon_lowl);
		iconLeft.setImageResource(R.drawable.switcher_volumn_alarm_min);
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.switch_seekbar_alarms);

		final Typeface typeface=UserFonts.getTypefaceFromPref(getContext());
		// The stored font and style are applied only when a typeface is returned; otherwise the
		// layout's font stays.
		if(typeface!=null){
			title.setTypeface(typeface,UserFonts.getTypefaceStyleFromPref(getContext()));
		}
		title.setTextColor(getContext().getResources().getColor(android.R.color.white));
		
		seekBar=(SeekBar)findViewById(R.id.seekbar);
		// Progress runs from 0 to the stream maximum, so each step of the bar is one volume index.
		int maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		seekBar.setMax(maxVolume);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		seekBar.setProgress(currentVolume);
		seekBar.setOnSeekBarChangeListener(seekListener);
		getContext().getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.VOLUME_ALARM), 
				true,
		volumeObserver);
	}

	public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Flag 0 asks for no volume UI or sound. fromUser is not checked, so progress set by
			// the observer also writes the same volume back.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
			// Reading the volume back moves the bar to the level the stream actually took.
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			AlarmsSeekBar.this.seekBar.setProgress(currentVolume);
		}
	};
	
	public final void releaseVolumeObserver(){
		getContext().getContentResolver().unregisterContentObserver(volumeObserver);
	}
	private ContentObserver volumeObserver=new ContentObserver(new Handler()){
		@Override
		public void onChange(final boolean selfChange) {
			// Runs on the handler of the thread that built this view and copies the current alarm
			// volume into the bar.
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			seekBar.setProgress(currentVolume);
		}
	};
}
