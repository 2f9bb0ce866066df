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
 * Volume bar of the media stream. It follows volume changes made elsewhere until
 * unregisterVolumeObserver is called.
 */
public class MediaSeekBar extends FrameLayout {
	private SeekBar seekBar;
	private AudioManager audioManager;

	public MediaSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}

	public MediaSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public MediaSeekBar(final Context context) {
		super(context);
		setupViews();
	}

	private void setupViews() {
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		LayoutInflater.from(getContext()).inflate(R.layout.switchwidget_ringtoneseekbar, this, true);
		final ImageView iconLeft = (ImageView) findViewById(R.id.icon_lowl);
		iconLeft.setImageResource(R.drawable.switcher_volumn_media_min);
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.switch_seekbar_media);
		final Typeface typeface = UserFonts.getTypefaceFromPref(getContext());
		if (typeface != null) {
			title.setTypeface(typeface, UserFonts.getTypefaceStyleFromPref(getContext()));
		}
		title.setTextColor(getContext().getResources().getColor(android.R.color.white));

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		seekBar.setOnSeekBarChangeListener(seekListener);
		getContext().getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.VOLUME_MUSIC), true, volumeObserver);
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
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	};

	private final ContentObserver volumeObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	};

	public final void unregisterVolumeObserver() {
		getContext().getContentResolver().unregisterContentObserver(volumeObserver);
	}
}
