/*
 * Switches the default Bluetooth adapter on or off and shows its state on an icon. bindView paints
 * the current state and registers for adapter state-change broadcasts. Each broadcast re-reads the
 * adapter and reports the new state, with its opposite as the previous one. toggle flips the
 * queried state and passes it to applyState. A device with no adapter reads as off, and applyState
 * then does nothing, not even the base class call.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.switchwidget.SwitchBase;

/**
 * Bluetooth Switch
 * 
 */
public final class BluetoothSwitch extends SwitchBase {
	private final int STATE_ON = 1;// 蓝牙开状态
	private final int STATE_OFF = 0;// 蓝牙闭状态
	private int[] icons = new int[] { R.drawable.switch_bluetooth_off,
			R.drawable.switch_bluetooth_on };
	private ImageView icon;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The broadcast extras are ignored; isEnabled at this moment decides the state.
			int state = queryState();
			switch (state) {
			case STATE_OFF:
				onStateChanged(STATE_ON, state);
				break;
			case STATE_ON:
				onStateChanged(STATE_OFF, state);
				break;
			default:
				break;
			}
		}
	};

	public BluetoothSwitch(final Activity ctx) {
		super(ctx);
		title = ctx.getResources().getString(R.string.switch_bluetoothswitch);
	}

	@Override
	public final void bindView(ImageView toggleImageView) {
		int state = queryState();
		this.icon = toggleImageView;
		icon.setImageResource(icons[state]);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		getContext().registerReceiver(receiver, filter);
	}

	@Override
	public final void toggle() {
		int state = queryState() == STATE_ON ? STATE_OFF : STATE_ON;
		applyState(state);
	}

	@Override
	public final void unbind() {
		getContext().unregisterReceiver(receiver);
	}

	@Override
	public final int queryState() {
		int state = STATE_OFF;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null where Bluetooth is absent, and that case is read as off.
		boolean enable = adapter == null ? false : adapter.isEnabled();
		state = enable ? STATE_ON : STATE_OFF;
		return state;
	}

	@Override
	public final void applyState(int state) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			if (state == STATE_ON) {
				adapter.enable();
			} else {
				adapter.disable();
			}
			// Only reached when an adapter exists. enable and disable return before the radio
			// finishes changing, so the icon follows later through the receiver.
			super.applyState(state);
		}
	}

	@Override
	public final void onStateChanged(int orig, int current) {
		icon.setImageResource(icons[current]);
		super.onStateChanged(orig, current);
	}

	@Override
	public final String getTitle() {
		return title;
	}
}
