/*
 * Shows whether the GPS provider is enabled but cannot change it itself. toggle opens the system
 * location settings screen. A ContentObserver on the allowed-location-providers setting re-reads
 * the provider when the user makes a change there. onStateChanged posts the icon update to the
 * main looper, and applyState only forwards to the base class.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.switchwidget.SwitchBase;

public final class GpsSwitch extends SwitchBase {

	private LocationManager locationManager;

	private final int STATE_ON = 1;// GPS 开状态
	private final int STATE_OFF = 0;// GPS 关状态
	private int[] icons = { R.drawable.switch_gps_off, R.drawable.switch_gps_on };
	private ImageView icon;

	/**
	 * Built with a null Handler, so onChange runs on the thread that delivers the notification.
	 * That is why onStateChanged posts to the main looper.
	 */
	private ContentObserver locationObserver = new ContentObserver(null) {
		// 内容观察员 定位源

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			final int state = queryState();
			// The previous state is always passed as OFF, whatever the real previous value.
			onStateChanged(STATE_OFF, state);
		}
	};

	public GpsSwitch(final Activity ctx) {
		super(ctx);
		locationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		title = ctx.getResources().getString(R.string.switch_gpsswitch);
	}

	@Override
	public final void applyState(int state) {
		super.applyState(state);
	}

	@Override
	public final void bindView(final ImageView toggleImageView) {
		icon = toggleImageView;
		final int state = queryState();
		icon.setImageResource(icons[state]);
		getContext()
				.getContentResolver()
				.registerContentObserver(
						Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
						false, locationObserver);
	}

	@Override
	public final int queryState() {
		// Reads only the GPS provider; network location does not count.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? STATE_ON : STATE_OFF;
	}

	@Override
	public final void toggle() {
		Intent mIntent = new Intent();
		mIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK puts the settings screen in its own task.
		getContext().startActivity(mIntent);
	}

	@Override
	public final void unbind() {
		if (locationObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(
					locationObserver);
		}
	}

	@Override
	public final void onStateChanged(final int orig, final int current) {
		final Looper looper = getContext().getMainLooper();
		new Handler(looper).post(new Runnable() {
			@Override
			public void run() {
				// Only the icon change is posted. The base call below runs on the caller's thread,
				// possibly before the icon changes.
				icon.setImageResource(icons[current]);
			}
		});
		super.onStateChanged(orig, current);
	}

	@Override
	public final String getTitle() {
		return title;
	}
}
