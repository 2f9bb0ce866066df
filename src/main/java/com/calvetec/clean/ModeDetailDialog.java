/*
 * Shows one mode's settings read-only in an alert dialog and lets the user apply them. The mode
 * shown lives in static fields that setMode fills, and setMode must run before the dialog resumes,
 * because onResume copies those fields into the text views. The apply button pushes the settings
 * through SettingsApplier, stores the mode id in "battery_pref" and sends a local
 * "apply_mode_broadcast" carrying the name, which modeNameFrom reads back on the receiving side.
 * getInstance hands out one shared dialog object.
 */
package com.calvetec.clean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvetec.battery.R;
import com.calvetec.model.ModeSettings;
import com.calvetec.prefs.PrefsWriter;
import com.calvetec.util.SettingsApplier;

/**
 * A <tt>DialogFragment</tt> that allows the user to view the settings of a
 * mode.
 * 
 */
public final class ModeDetailDialog extends DialogFragment {

	/**
	 * Created on the first getInstance call and returned on every later call, so the same fragment
	 * object is reused.
	 */
	private static ModeDetailDialog instance;
	/**
	 * Static, so the values are shared by every instance and stay until the next setMode call
	 * replaces them.
	 */
	static String modeName;
	static ModeSettings mode;
	static int modeId;
	TextView nameText;
	TextView throttleText;
	TextView screenText;
	TextView option1Text;
	TextView option2Text;
	TextView option3Text;
	TextView option4Text;
	TextView option5Text;
	TextView closeButton;
	TextView applyButton;

	static ModeDetailDialog getInstance() {
		if (instance == null) {
			instance = new ModeDetailDialog();
		}
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The parent is null because the AlertDialog, not a container view, hosts this layout.
		View view = inflater.inflate(R.layout.t, null);

		nameText = (TextView) view.findViewById(R.id.ao);
		throttleText = (TextView) view.findViewById(R.id.aJ);
		screenText = (TextView) view.findViewById(R.id.aQ);
		option1Text = (TextView) view.findViewById(R.id.aS);
		option2Text = (TextView) view.findViewById(R.id.aT);
		option3Text = (TextView) view.findViewById(R.id.aH);
		option4Text = (TextView) view.findViewById(R.id.aP);
		option5Text = (TextView) view.findViewById(R.id.aO);

		closeButton = (TextView) view.findViewById(R.id.aL);
		applyButton = (TextView) view.findViewById(R.id.aG);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only closes the dialog; nothing is applied or stored.
				ModeDetailDialog.this.getDialog().dismiss();

			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/*
				 * apply the settings, persist the mode id and announce the
				 * applied mode
				 */
				SettingsApplier.apply(getActivity(), mode);

				final SharedPreferences pref = getActivity()
						.getSharedPreferences("battery_pref", 0);

				// Stores modeId in the same "battery_pref" file that ModeEditFragment writes to.
				PrefsWriter.writeModeId(pref.edit(), modeId);

				// The action and the extra key must match what receivers and modeNameFrom use, or
				// the mode name is not delivered.
				Intent i = new Intent("apply_mode_broadcast");
				i.putExtra("extra_mode_name", modeName);

				LocalBroadcastManager.getInstance(getActivity())
						.sendBroadcast(i);

				ModeDetailDialog.this.getDialog().dismiss();

			}
		});

		// Cancelable, so the back key closes the dialog like the close button does, without
		// applying anything.
		builder.setView(view).setCancelable(true);

		return builder.create();
	}

	/*
	 * stores the mode shown and applied by the dialog
	 */
	public static void setMode(String name, ModeSettings selectedMode,
			int selectedModeId) {
		// onResume reads these fields, so call setMode before showing the dialog; a call made
		// while it is shown changes what apply uses but not the text already displayed.
		modeName = name;
		mode = selectedMode;
		modeId = selectedModeId;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity parent = getActivity();
		// If setMode has not supplied a mode and a name, the views keep their layout defaults.
		if (mode == null || modeName == null) {
			return;
		}
		nameText.setText(modeName);
		// Throttle and screen are shown as their enum labels, resolved against the host activity.
		throttleText.setText(mode.getThrottle().getLabel(parent));
		screenText.setText(mode.getScreen().getLabel(parent));
		option1Text.setText(enabledText(mode.isOption1()));
		option2Text.setText(enabledText(mode.isOption2()));
		option3Text.setText(enabledText(mode.isOption3()));
		option4Text.setText(enabledText(mode.isOption4()));
		option5Text.setText(enabledText(mode.isOption5()));
	}

	/**
	 * Returns one of two string resources depending on the flag, and is used for all five option
	 * rows.
	 */
	private String enabledText(boolean enable) {
		return enable ? getActivity().getString(R.string.V) : getActivity()
				.getString(R.string.U);
	}

	/**
	 * extracts the mode name from the intent
	 */
	public static String modeNameFrom(Intent intent) {
		// Reads the extra that the apply button writes; the result is null when the intent does
		// not carry it.
		return intent.getStringExtra("extra_mode_name");
	}
}
