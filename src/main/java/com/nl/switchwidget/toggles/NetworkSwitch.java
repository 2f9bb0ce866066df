/*
 * Reads and sets the mobile data switch through ConnectivityManager's getMobileDataEnabled and
 * setMobileDataEnabled, looked up by name through reflection. bindView paints the current state
 * and registers for connectivity-change broadcasts. Each broadcast re-reads the flag and reports
 * it with OFF as the previous state. toggle flips the flag through applyState. applyState neither
 * calls the base class nor updates the icon, so the icon changes only when a connectivity
 * broadcast arrives.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.switchwidget.SwitchBase;

import java.lang.reflect.Method;

/**
 * APN Switch
 * 
 */
public final class NetworkSwitch extends SwitchBase {

	/**
	 * Used for reads; applyState fetches its own instance from the context.
	 */
	private ConnectivityManager connectivityManager;

	private final int STATE_ON = 1;// Întrerupător netwook stare deschis
	private final int STATE_OFF = 0;// Întrerupător netwook stare de închidere
	private int[] icons = { R.drawable.switch_network_off,
			R.drawable.switch_network_on };
	private ImageView icon;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			int state = queryState();
			onStateChanged(STATE_OFF, state);
		}
	};

	public NetworkSwitch(final Activity ctx) {
		super(ctx);
		connectivityManager = (ConnectivityManager) ctx
				//附加 给定名称系统服务的对象。支持可用系统服务名称，连接对象类型“连”
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		title = ctx.getResources().getString(R.string.switch_apnswitch);
	}

	@Override
	public final void applyState(int state) {
		// Below API 9, applyState does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			boolean enabled = state == STATE_ON;
			ConnectivityManager cm = (ConnectivityManager) getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				Method method = cm.getClass().getMethod("setMobileDataEnabled",
						boolean.class);
				// Any failure, such as a missing method or a refused call, is printed and ignored,
				// and the data state stays as it was.
				method.invoke(cm, enabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void bindView(final ImageView toggleImageView) {
		icon = toggleImageView;
		int state = queryState();
		icon.setImageResource(icons[state]);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(receiver, intentFilter);
	}

	@Override
	public final int queryState() {
		int connect = STATE_OFF;
		try {
			// A device without the mobile data getter throws inside the try and is reported as off.
			Method method = connectivityManager.getClass().getMethod("getMobileDataEnabled");
			// Boolean.TRUE.equals also treats a null result as off.
			if (Boolean.TRUE.equals(method.invoke(connectivityManager))) {
				connect = STATE_ON;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connect;
	}

	@Override
	public final void toggle() {
		// Uses the literals 1 and 0, which match STATE_ON and STATE_OFF.
		int state = queryState() == 1 ? 0 : 1;
		applyState(state);
	}

	@Override
	public final void unbind() {
		getContext().unregisterReceiver(receiver);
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
