/*
 * A sticky background service that owns the SidebarController and turns broadcast actions into
 * sidebar and handle changes. onCreate builds the shared config and the controller, registers a
 * receiver for seven actions, applies the preferences once and then listens for preference
 * changes, reloading the config and restyling the handle after each change. onDestroy reverses
 * this: it hides a visible overlay, unregisters the receiver, releases the handle and drops the
 * listener. A configuration change hides the overlay, restarts the service while the handle is
 * meant to be shown, and refreshes the layout.
 */
package com.nl.sidebar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class SwitchService extends Service {
	private SidebarController controller;
	
	/**
	 * Holds the last handle show or hide request; configuration changes use it to decide whether
	 * to restart the service.
	 */
	private boolean handleShown = true;
	private SharedPreferences preferences;
	private static boolean verbose = true;
    private RecentsReceiver receiver;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	private SidebarConfig config;
	
	public class RecentsReceiver extends BroadcastReceiver {
		
		public RecentsReceiver() {
			super();
		}

		private void showOverlay() {
			controller.showSidebar();
		}

		private void hideOverlay() {
			controller.hideSidebar();
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.nl.launcher.toucher.ACTION_SHOW_OVERLAY".equals(action)) {
				if (!controller.isSidebarVisible()) {
					if (verbose)
						// log message is built but not written anywhere
						new StringBuilder("ACTION_SHOW_OVERLAY ").append(System.currentTimeMillis());
					showOverlay();
				}
			} else if ("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY".equals(action)) {
				if (controller.isSidebarVisible()) {
					hideOverlay();
				}
			} else if ("com.nl.launcher.toucher.ACTION_HANDLE_SHOW".equals(action)) {
				handleShown = true;
				// A show request is honoured only when the handle is enabled in preferences, while
				// a hide request always takes effect.
				if (config.handleEnabled) {
					controller.getHandle().show();
				}
			} else if ("com.nl.launcher.toucher.ACTION_HANDLE_HIDE".equals(action)) {
				handleShown = false;
				controller.getHandle().hide();
			} else if ("com.nl.launcher.toucher.ACTION_TOGGLE_OVERLAY".equals(action)) {
				if (controller.isSidebarVisible()) {
					hideOverlay();
				} else {
					showOverlay();
				}
			} else if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
			} else if ("android.intent.action.SCREEN_OFF".equals(action)) {
				// Screen off is turned into a hide-overlay broadcast, which this same receiver
				// also handles because it listens for that action.
				Intent i = new Intent("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY");
				sendBroadcast(i);
			}
		}
	}

	/**
	 * Static so that it reflects whether an instance of the service has been created and not yet
	 * destroyed.
	 */
	private static boolean running = false;

	@Override
	public void onCreate() {
		super.onCreate();
		config = SidebarConfig.getInstance(this);
		controller = new SidebarController(this);
		receiver = new RecentsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nl.launcher.toucher.ACTION_SHOW_OVERLAY");
		filter.addAction("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY");
		filter.addAction("com.nl.launcher.toucher.ACTION_HANDLE_HIDE");
		filter.addAction("com.nl.launcher.toucher.ACTION_HANDLE_SHOW");
		filter.addAction("com.nl.launcher.toucher.ACTION_TOGGLE_OVERLAY");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.ACTION_SHUTDOWN");
		registerReceiver(receiver, filter);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The first pass gives a null key, so the handle style is applied with no particular
		// preference named.
		applyPreferences(this, preferences, null);
		preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
			{
				applyPreferences(SwitchService.this, sharedPreferences, key);
			}
		};
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		running = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (controller.isSidebarVisible()) {
			receiver.hideOverlay();
		}
		unregisterReceiver(receiver);
		controller.releaseHandle();
		preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		running = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	public final void applyPreferences(Context context, SharedPreferences sharedPreferences, String key) {
		// The config is reloaded before the handle is restyled, so the handle reads the new
		// values.
		config.loadPreferences(context, sharedPreferences);
		controller.setHandleStyle(key);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Any failure while hiding the overlay is ignored, so the handle and layout refresh below
		// still run.
		try {
			if (controller.isSidebarVisible()) {
				receiver.hideOverlay();
			}
		} catch (Exception e) {
		}
		if (running) {
			sendBroadcast(new Intent("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY"));
			// forces a new handle
			if (handleShown) {
				// The service is stopped and started again only while the handle should be
				// visible; if it was hidden by broadcast, no new handle is made.
				Intent serviceIntent = new Intent(SwitchService.this, SwitchService.class);
				if (running) {
					stopService(serviceIntent);
				}
				startService(serviceIntent);
			}
			// The layout is refreshed so the overlay and handle match the new screen size and
			// orientation.
			controller.refreshSidebar();
		}
	}
}
