package com.nl.switchwidget.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.data.UserFonts;

/**
 * Volume bar of the ringtone stream. It follows ringer-mode and volume broadcasts until
 * unregisterReceivers is called.
 */
public class RingtoneSeekBar extends FrameLayout {
	private SeekBar seekBar;
	private AudioManager audioManager;

	public RingtoneSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}

	public RingtoneSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public RingtoneSeekBar(final Context context) {
		super(context);
		setupViews();
	}

	private void setupViews() {
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		LayoutInflater.from(getContext()).inflate(R.layout.switchwidget_ringtoneseekbar, this, true);
		final ImageView iconLeft = (ImageView) findViewById(R.id.icon_lowl);
		iconLeft.setImageResource(R.drawable.switcher_volumn_ringtone_min);
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.switch_seekbar_ringtone);
		final Typeface typeface = UserFonts.getTypefaceFromPref(getContext());
		if (typeface != null) {
			title.setTypeface(typeface, UserFonts.getTypefaceStyleFromPref(getContext()));
		}
		title.setTextColor(getContext().getResources().getColor(android.R.color.white));

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
		seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
		seekBar.setOnSeekBarChangeListener(seekListener);
		IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		getContext().registerReceiver(receiver, filter);
	}

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
			seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
		}
	};

	public final void unregisterReceivers() {
		getContext().unregisterReceiver(receiver);
	}
}
