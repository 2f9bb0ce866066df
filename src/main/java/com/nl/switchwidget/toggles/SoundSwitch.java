/*
 * Cycles the ringer through silent, normal and vibrate with AudioManager, and shows the mode on an
 * icon. toggle moves 0 to 1 to 2 and back to 0, so the order is silent, normal, vibrate.
 * applyState sets the ringer mode and, for silent and vibrate, the ringer vibrate setting.
 * bindView registers for ringer-mode-changed broadcasts, and each one re-reads the mode and
 * repaints the icon. applyState itself leaves the icon to that broadcast.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.switchwidget.SwitchBase;

public final class SoundSwitch extends SwitchBase {

	private AudioManager audioManager;

	private final int MODE_SILENT = 0;//Sound静噪的模式
	private final int MODE_NORMAL = 1;// Sound正常模式
	private final int MODE_VIBRATE = 2;// Sound震动模式
	/**
	 * Entries follow the MODE constants: silent with no vibration, normal ringing, and vibrate
	 * only.
	 */
	private int[] icons = { R.drawable.switch_ringer_off_vibrate_off,
			R.drawable.switch_ringer_on_vibrate_off,
			R.drawable.switch_ringer_off_vibrate_on };
	private ImageView icon;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			int state = queryState();
			// The previous mode is always reported as silent.
			onStateChanged(MODE_SILENT, state);
		}
	};

	public SoundSwitch(final Activity ctx) {
		super(ctx);
		audioManager = (AudioManager)ctx.getSystemService( Context. AUDIO_SERVICE);
		title = ctx.getResources().getString(R.string.switch_soundswitch);
	}

	@Override
	public final void bindView(ImageView toggleImageView) {
		icon = toggleImageView;
		int state = queryState();
		icon.setImageResource(icons[state]);
		IntentFilter intentFilter = new IntentFilter(
				AudioManager.RINGER_MODE_CHANGED_ACTION);
		getContext().registerReceiver(receiver, intentFilter);
	}

	@Override
	public final void toggle() {
		// For example, vibrate (2) gives (2+1)%3 = 0, which is silent.
		int state = (queryState() + 1) % 3;
		applyState(state);
	}

	@Override
	public final void unbind() {
		getContext().unregisterReceiver(receiver);
	}

	@Override
	public final int queryState() {
		int state = MODE_NORMAL;
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			state = MODE_VIBRATE;
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			state = MODE_NORMAL;
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			state = MODE_SILENT;

		} else {
			// Any ringer mode other than the three known ones falls back to the base class value.
			state = super.queryState();
		}
		return state;
	}
/*声音、震动、铃声、静音的模式调整*/
	@Override
	public final void applyState(int state) {
		switch (state) {
		case MODE_SILENT:
			//set the silent mode of ringer
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			//set the setting for whether to activate vibrate静音，不震动
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_OFF);
			break;
		case MODE_NORMAL:
			// Normal mode leaves the vibrate setting as the other cases last set it.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case MODE_VIBRATE:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			//震动开
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_ON);
			break;

		default:
			break;
		}
		super.applyState(state);
	}

	@Override
	public final void onStateChanged(final int orig, final int current) {
		// current must be 0 to 2 to index icons.
		icon.setImageResource(icons[current]);
		super.onStateChanged(orig, current);
	}

	@Override
	public final String getTitle() {
		return title;
	}
}
