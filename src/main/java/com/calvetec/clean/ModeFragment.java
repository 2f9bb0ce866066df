/*
 * Shows a list of four power-saving modes and lets the user open or edit them. loadModes builds
 * three fixed presets and one custom mode, then hands the new list and the stored selected id to
 * ModeAdapter. The custom mode's settings are read from the device on the first visit and from the
 * "battery_pref" shared preferences afterwards. The list is rebuilt on every onResume and whenever
 * a local "apply_mode_broadcast" arrives, which also shows a toast with the mode's name. Tapping a
 * row opens ModeDetailDialog targeted back at this fragment, while the custom row's edit button
 * starts ModeEditActivity with request code 1111.
 */
package com.calvetec.clean;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetec.activities.ModeEditActivity;
import com.calvetec.battery.R;
import com.calvetec.model.ModeProfile;
import com.calvetec.model.ModeSettings;
import com.calvetec.model.ModeSettings.ScreenOption;
import com.calvetec.model.ModeSettings.ThrottleLevel;
import com.calvetec.prefs.PrefsWriter;
import com.calvetec.util.ModeChecks;
import com.calvetec.util.SettingsApplier;
import com.nl.ripple.layout.RippleView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the mode list; the broadcast receiver is registered in onCreateView and unregistered in
 * onDestroyView, so registrations follow the lifetime of each created view.
 */
public final class ModeFragment extends Fragment {
	private ModeAdapter adapter;
	private List<ModeProfile> modes;
	private RecyclerView recyclerView;
	// Set when the edit button was tapped, so the following ripple click does not open the apply dialog
	boolean suppressDialog = false;

	/**
	 * Binds ModeProfile rows; loadModes replaces its list and selectedId from outside and then
	 * calls notifyDataSetChanged so every row is rebound.
	 */
	final class ModeAdapter extends RecyclerView.Adapter {
		/**
		 * Id of the mode whose checkbox is shown checked; each profile's getId is compared with it
		 * during binding.
		 */
		int selectedId;
		List<ModeProfile> modes;

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ModeViewHolder holder2 = (ModeViewHolder) holder;
			ModeProfile mode;
			// An empty list binds nothing; since getItemCount returns the same size, no binding is
			// requested in that case anyway.
			if (this.modes.size() > 0) {
				mode = this.modes.get(position);
				holder2.icon.setImageResource(mode.getIconResId());
				holder2.title.setText(mode.getName());
				holder2.summary.setText(mode.getDescription());
				holder2.checkBox.setChecked(this.selectedId == mode.getId());
				// The checkbox is not clickable, so its checked state changes only through
				// selectedId on the next bind.
				holder2.checkBox.setClickable(false);
				// Only the custom mode (-1004) shows the edit button; other rows set it to GONE,
				// which matters because holders are recycled between rows and may still show it
				// from an earlier bind.
				if (mode.getId() == -1004) {
					holder2.editButton.setVisibility(View.VISIBLE);
					View.OnClickListener editButtonListener = new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							ModeFragment.this.startActivityForResult(ModeEditActivity.createIntent(ModeFragment.this.getActivity(), mode), 1111);
							ModeFragment.this.suppressDialog = true;
						}
					};
					holder2.editButton.setOnClickListener(editButtonListener);
				} else {
					holder2.editButton.setVisibility(View.GONE);
				}
				holder2.ripple.setOnRippleClickListener(new RippleView.OnRippleClickListener() {
					@Override
					public final void onRippleClick() {
						// The flag is consumed only by the custom-mode row and cleared here, so
						// the next tap on that row opens the dialog normally.
						if (ModeFragment.this.suppressDialog && mode.getId() == -1004) {
							ModeFragment.this.suppressDialog = false;
							return;
						} else if (ModeChecks.requestPermissionIfNeeded(ModeFragment.this.getActivity())) {
							return;
						} else {
							DialogFragment fragment = ModeDetailDialog.getInstance();
							ModeDetailDialog.setMode(mode.getName(), mode.getSettings(), mode.getId());
							// Using the mode id as request code tags the dialog's result with the
							// chosen mode, for example -1001 for the first preset.
							fragment.setTargetFragment(ModeFragment.this, mode.getId());
							fragment.show(ModeFragment.this.getFragmentManager(), "");
						}
					}
				});
			}
		}

		@Override
		public final int getItemCount() {
			return this.modes.size();
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			// The row is inflated without attaching to the parent, because RecyclerView attaches
			// item views itself.
			View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.u, parent, false);
			return new ModeViewHolder(inflate);
		}

		/**
		 * Starts with an empty list so the RecyclerView can be set up before loadModes fills it in
		 * onResume.
		 */
		ModeAdapter() {
			this(new ArrayList());
		}

		private ModeAdapter(List<ModeProfile> modes) {
			this.modes = modes;
		}
	}

	/**
	 * Looks up the row's child views once per inflated row, so binding does not repeat
	 * findViewById.
	 */
	final class ModeViewHolder extends RecyclerView.ViewHolder {
		CheckBox checkBox;
		ImageView editButton;
		ImageView icon;
		RippleView ripple;
		TextView summary;
		TextView title;

		public ModeViewHolder(View itemView) {
			super(itemView);
			this.icon = (ImageView) itemView.findViewById(R.id.an);
			this.title = (TextView) itemView.findViewById(R.id.ao);
			this.summary = (TextView) itemView.findViewById(R.id.am);
			this.checkBox = (CheckBox) itemView.findViewById(R.id.ak);
			this.editButton = (ImageView) itemView.findViewById(R.id.ac);
			this.ripple = (RippleView) itemView.findViewById(R.id.al);
		}
	}

	private BroadcastReceiver applyReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The list is reloaded before the toast, so the checkbox reflects the newly stored
			// selected id.
			if ("apply_mode_broadcast".equals(intent.getAction())) {
				ModeFragment.this.loadModes();
				Toast.makeText(context, ModeDetailDialog.modeNameFrom(intent) + " " + context.getString(R.string.I), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.r, container, false);
		this.recyclerView = (RecyclerView) root.findViewById(R.id.ar);
		this.adapter = new ModeAdapter();
		this.recyclerView.setAdapter(this.adapter);
		// Registered with LocalBroadcastManager, so only broadcasts sent within this app's process
		// reach it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.applyReceiver, new IntentFilter("apply_mode_broadcast"));
		return root;
	}

	@Override
	public final void onResume() {
		super.onResume();
		loadModes();
		// Modes are loaded before the permission check, so the list is shown even while a
		// permission request is pending.
		ModeChecks.requestPermissionIfNeeded(getActivity());
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.applyReceiver);
	}

	private void loadModes() {
		ModeSettings settings;
		ModeSettings settings2;
		ScreenOption option;
		ScreenOption option2;
		ThrottleLevel throttle;
		long timeout;
		BluetoothAdapter bluetoothAdapter;
		Context ctx = getActivity();
		// Mode 0 is Context.MODE_PRIVATE; prefs and prefs2 below open the same "battery_pref"
		// file.
		SharedPreferences prefs = ctx.getSharedPreferences("battery_pref", 0);
		// Defaults to true, so a fresh install takes the first-visit branch that snapshots the
		// device's settings.
		boolean isFirstEnterMode = prefs.getBoolean("is_first_enter_mode", true);
		ModeAdapter cat = this.adapter;
		Context context = ctx;
		// A new list is built on each call, so repeated loads never accumulate duplicate rows.
		this.modes = new ArrayList();
		List modes = this.modes;
		String string = context.getString(R.string.O);
		String string2 = context.getString(R.string.P);
		// The three presets, ids -1001 to -1003, are rebuilt from resources each time; only the
		// custom mode at -1004 depends on stored state.
		ModeProfile modeProfile = new ModeProfile(-1001, R.drawable.u, string, string2);
		ModeSettings settings3 = new ModeSettings();
		settings3.setBrightness(ThrottleLevel.PERCENT_5);
		settings3.setScreenTimeout(ScreenOption.SEC_15);
		settings3.setVibrate(false);
		settings3.setWifiOn(false);
		settings3.setBluetoothOn(false);
		settings3.setSyncOn(false);
		settings3.setHapticFeedbackOn(false);
		modeProfile.setSettings(settings3);
		modes.add(modeProfile);
		modes = this.modes;
		string = context.getString(R.string.L);
		string2 = context.getString(R.string.M);
		modeProfile = new ModeProfile(-1002, R.drawable.q, string, string2);
		settings3 = new ModeSettings();
		settings3.setBrightness(ThrottleLevel.AUTO);
		settings3.setScreenTimeout(ScreenOption.SEC_30);
		settings3.setVibrate(true);
		settings3.setWifiOn(false);
		settings3.setBluetoothOn(false);
		settings3.setSyncOn(false);
		settings3.setHapticFeedbackOn(false);
		modeProfile.setSettings(settings3);
		modes.add(modeProfile);
		modes = this.modes;
		string = context.getString(R.string.Q);
		string2 = context.getString(R.string.R);
		modeProfile = new ModeProfile(-1003, R.drawable.w, string, string2);
		settings3 = new ModeSettings();
		settings3.setBrightness(ThrottleLevel.PERCENT_10);
		settings3.setScreenTimeout(ScreenOption.SEC_15);
		settings3.setVibrate(false);
		settings3.setWifiOn(false);
		settings3.setBluetoothOn(false);
		settings3.setSyncOn(false);
		settings3.setHapticFeedbackOn(false);
		modeProfile.setSettings(settings3);
		modes.add(modeProfile);
		modes = this.modes;
		SharedPreferences prefs2 = ctx.getSharedPreferences("battery_pref", 0);
		int i = R.drawable.t;
		// On the first visit the name comes from a string resource; afterwards it comes from
		// "custom_mode_name", falling back to "My mode" when that key is absent.
		string = isFirstEnterMode ? ctx.getString(R.string.N) : prefs2.getString("custom_mode_name", "My mode");
		modeProfile = new ModeProfile(-1004, i, string, ctx.getString(R.string.J));
		settings = new ModeSettings();
		if (isFirstEnterMode) {
			// First visit: the custom mode starts from the device's current settings
			Context context2 = ctx;
			settings = new ModeSettings();
			if (ModeChecks.isAutoBrightness(context2)) {
				throttle = ThrottleLevel.AUTO;
			} else {
				// The brightness percentage is bucketed: 100 gives PERCENT_100, 70–99 PERCENT_80,
				// 20–69 PERCENT_50, 10–19 PERCENT_10, and anything else PERCENT_5; for example 75
				// gives PERCENT_80 and 12 gives PERCENT_10.
				int level = ModeChecks.getBrightnessPercent(context2);
				if (level == 100) {
					throttle = ThrottleLevel.PERCENT_100;
				} else if (level < 100 && level >= 70) {
					throttle = ThrottleLevel.PERCENT_80;
				} else if (level < 70 && level >= 20) {
					throttle = ThrottleLevel.PERCENT_50;
				} else if (level < 20 && level >= 10) {
					throttle = ThrottleLevel.PERCENT_10;
				} else {
					throttle = ThrottleLevel.PERCENT_5;
				}
			}
			settings.setBrightness(throttle);
			// Only exact matches with the listed durations are recognized; a 45000 ms timeout, for
			// instance, matches none and falls back to SEC_30.
			timeout = ModeChecks.getScreenTimeout(context2);
			if (timeout == TimeUnit.SECONDS.toMillis(15)) {
				option = ScreenOption.SEC_15;
			} else if (timeout == TimeUnit.SECONDS.toMillis(30)) {
				option = ScreenOption.SEC_30;
			} else if (timeout == TimeUnit.MINUTES.toMillis(1)) {
				option = ScreenOption.MIN_01;
			} else if (timeout == TimeUnit.MINUTES.toMillis(2)) {
				option = ScreenOption.MIN_02;
			} else if (timeout == TimeUnit.MINUTES.toMillis(5)) {
				option = ScreenOption.MIN_05;
			} else if (timeout == TimeUnit.MINUTES.toMillis(10)) {
				option = ScreenOption.MIN_10;
			} else if (timeout == TimeUnit.MINUTES.toMillis(30)) {
				option = ScreenOption.MIN_30;
			} else {
				option = ScreenOption.SEC_30;
			}
			settings.setScreenTimeout(option);
			// Silent and normal both count as not vibrating.
			settings.setVibrate(((AudioManager) context2.getSystemService("audio")).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
			WifiManager wManager = (WifiManager) context2.getSystemService("wifi");
			// A missing Wi-Fi service is treated as Wi-Fi off instead of failing.
			settings.setWifiOn(wManager != null ? wManager.isWifiEnabled() : false);
			// BluetoothManager exists only from API 18, so older devices use the static default
			// adapter; a null adapter, as on devices without Bluetooth, counts as off.
			if (Build.VERSION.SDK_INT < 18) {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} else {
				bluetoothAdapter = ((BluetoothManager) context2.getSystemService("bluetooth")).getAdapter();
			}
			settings.setBluetoothOn(bluetoothAdapter != null ? bluetoothAdapter.isEnabled() : false);
			settings.setSyncOn(ContentResolver.getMasterSyncAutomatically());
			settings.setHapticFeedbackOn(ModeChecks.isHapticFeedbackEnabled(context2));
			// The snapshot goes to SettingsApplier.saveSettings with its own editor, then the
			// first-visit flag is committed as false so later loads take the else branch and read
			// the stored keys.
			SettingsApplier.saveSettings(settings, prefs2.edit());
			prefs2.edit().putBoolean("is_first_enter_mode", false).commit();
			PrefsWriter.writeModeId(prefs2.edit(), -1004);
		} else {
			settings2 = new ModeSettings();
			// A missing key defaults to AUTO, and a stored value that matches none of the levels
			// also becomes AUTO.
			int temp = prefs2.getInt("screen_brightness", ThrottleLevel.AUTO.getValue());
			if (temp != ThrottleLevel.AUTO.getValue()) {
				if (temp == ThrottleLevel.PERCENT_5.getValue()) {
					throttle = ThrottleLevel.PERCENT_5;
				} else if (temp == ThrottleLevel.PERCENT_10.getValue()) {
					throttle = ThrottleLevel.PERCENT_10;
				} else if (temp == ThrottleLevel.PERCENT_50.getValue()) {
					throttle = ThrottleLevel.PERCENT_50;
				} else if (temp == ThrottleLevel.PERCENT_80.getValue()) {
					throttle = ThrottleLevel.PERCENT_80;
				} else if (temp == ThrottleLevel.PERCENT_100.getValue()) {
					throttle = ThrottleLevel.PERCENT_100;
				} else {
					throttle = ThrottleLevel.AUTO;
				}
			} else {
				throttle = ThrottleLevel.AUTO;
			}
			settings2.setBrightness(throttle);
			// The stored timeout is compared with each ScreenOption value; a missing key and an
			// unknown value both give SEC_30.
			timeout = prefs2.getLong("screen_timeout", ScreenOption.SEC_30.getValue());
			if (timeout == ScreenOption.SEC_15.getValue()) {
				option2 = ScreenOption.SEC_15;
			} else if (timeout == ScreenOption.SEC_30.getValue()) {
				option2 = ScreenOption.SEC_30;
			} else if (timeout == ScreenOption.MIN_01.getValue()) {
				option2 = ScreenOption.MIN_01;
			} else if (timeout == ScreenOption.MIN_02.getValue()) {
				option2 = ScreenOption.MIN_02;
			} else if (timeout == ScreenOption.MIN_05.getValue()) {
				option2 = ScreenOption.MIN_05;
			} else if (timeout == ScreenOption.MIN_10.getValue()) {
				option2 = ScreenOption.MIN_10;
			} else if (timeout == ScreenOption.MIN_30.getValue()) {
				option2 = ScreenOption.MIN_30;
			} else {
				option2 = ScreenOption.SEC_30;
			}
			settings2.setScreenTimeout(option2);
			// Each toggle defaults to false when its key has never been stored.
			settings2.setVibrate(prefs2.getBoolean("is_vibrate", false));
			settings2.setWifiOn(prefs2.getBoolean("is_wifi_on", false));
			settings2.setBluetoothOn(prefs2.getBoolean("is_bluetooth_on", false));
			settings2.setSyncOn(prefs2.getBoolean("is_sync_on", false));
			settings2.setHapticFeedbackOn(prefs2.getBoolean("is_haptic_feedback_on", false));
			settings = settings2;
		}
		modeProfile.setSettings(settings);
		modes.add(modeProfile);

		// cat is the same adapter object, so its list is swapped for the freshly built one before
		// rebinding.
		cat.modes = this.modes;
		// Defaults to -1004, so the custom mode is checked when no selection has been stored yet.
		this.adapter.selectedId = prefs.getInt("selected_mode_id", -1004);
		this.adapter.notifyDataSetChanged();
	}
}
