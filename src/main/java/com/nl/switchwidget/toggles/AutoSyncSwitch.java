/*
 * Turns the master auto-sync flag on and off and mirrors it in an icon. toggle reads the flag,
 * flips it and calls applyState. applyState sets the flag, updates the icon through onStateChanged
 * and then calls the base class. No listener is registered, so changes made elsewhere show only on
 * the next bindView or toggle.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.content.ContentResolver;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.switchwidget.SwitchBase;

public final class AutoSyncSwitch extends SwitchBase {

	private final int STATE_ON = 1;// Auto Sync simple（asn10） open模式
	private final int STATE_OFF = 0;// Auto Sync simple（asn10） close 模式
	private int[] icons = new int[] { R.drawable.switch_sync_off,
			R.drawable.switch_sync_on };
	private ImageView icon;

	public AutoSyncSwitch(final Activity ctx) {
		super(ctx);
		title = ctx.getResources().getString(R.string.switch_autosyncswitch);
	}

	@Override
	public final void applyState(int state) {
		ContentResolver.setMasterSyncAutomatically(state == STATE_ON);
		// The previous state is taken as the opposite of the new one. For example, applying 1
		// reports a change from 0 to 1.
		onStateChanged(state == STATE_ON ? STATE_OFF : STATE_ON, state);
		super.applyState(state);
	}

	@Override
	public final void bindView(ImageView toggleImageView) {
		icon = toggleImageView;
		int state = queryState();
		icon.setImageResource(icons[state]);
	}

	@Override
	public final int queryState() {
		boolean synsable = ContentResolver.getMasterSyncAutomatically();
		return synsable ? STATE_ON : STATE_OFF;
	}

	@Override
	public final void toggle() {
		int state = queryState() == STATE_ON ? STATE_OFF : STATE_ON;
		applyState(state);
	}

	@Override
	public final void unbind() {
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
