/*
 * Toggles airplane mode and keeps an ImageView icon in step with it. bindView shows the current
 * state and registers a receiver for airplane-mode broadcasts. Each broadcast re-reads the setting
 * and passes the new state to onStateChanged, which swaps the icon and then calls the base class.
 * toggle reads the current state and calls applyState with the opposite value; applyState writes
 * the system setting and broadcasts the change. unbind unregisters that same receiver, so it must
 * come after bindView.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.switchwidget.SwitchBase;

public final class AirplaneModeSwitch extends SwitchBase {

	private final int STATE_ON = 1;// Airplane模式简单的状态开
	private final int STATE_OFF = 0;// Airplane模式简单的状态关
	/**
	 * Indexed by state, so OFF (0) and ON (1) pick the matching drawable.
	 */
	private int[] icons = new int[] { R.drawable.switch_air_off,
			R.drawable.switch_air_on };
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// The broadcast's extras are not read. The state comes from the setting, and the
			// opposite value is passed as the previous state.
			switch (queryState()) {
			case STATE_OFF:
				onStateChanged(STATE_ON, STATE_OFF);
				break;
			case STATE_ON:
				onStateChanged(STATE_OFF, STATE_ON);
				break;
			default:
				break;
			}
		}

	};
	private ImageView icon;

	public AirplaneModeSwitch(final Activity ctx) {
		super(ctx);
		title = ctx.getResources().getString(R.string.switch_airplaneswitch);
	}

	@Override
	public final void applyState(int state) {
		super.applyState(state);
		Settings.System.putInt(getContext().getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, state);
		// Notice of 切换飞行模式
		Intent airplane = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// The extra carries a boolean, so state 1 gives true.
		airplane.putExtra("state", state == STATE_ON);
		try {//发送
			getContext().sendBroadcast(airplane);
		} catch (Exception e) {
			// If sending the broadcast throws, the user is sent to the wireless settings screen
			// instead. The setting has already been written by this point.
			getContext().startActivity(
					new Intent(Settings.ACTION_WIRELESS_SETTINGS)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));// 打开设置网络setting
		}
	}

	@Override
	public final void bindView(final ImageView toggleImageView) {
		icon = toggleImageView;
		int state = queryState();
		icon.setImageResource(icons[state]);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		getContext().registerReceiver(receiver, filter);
	}

	@Override
	public final int queryState() {
		ContentResolver cr = getContext().getContentResolver();
		int state = STATE_OFF;
		try {
			// A null or non-numeric value makes parseInt throw NumberFormatException. That
			// exception is swallowed, so the result stays OFF.
			state = Integer.parseInt(Settings.System.getString(cr,
					Settings.Global.AIRPLANE_MODE_ON));
		} catch (NumberFormatException e) {
		}
		return state;
	}

	@Override
	public final void toggle() {
		switch (queryState()) {
		case STATE_OFF:
			applyState(STATE_ON);
			break;
		case STATE_ON:
			applyState(STATE_OFF);
			break;
		default:
			break;
		}
	}

	@Override
	public final void unbind() {
		getContext().unregisterReceiver(receiver);
	}

	@Override
	public final void onStateChanged(int orig, int current) {
		// icon is assigned in bindView, so bindView must run before any state change arrives.
		icon.setImageResource(icons[current]);
		super.onStateChanged(orig, current);
	}

	@Override
	public final String getTitle() {
		return title;
	}
}
