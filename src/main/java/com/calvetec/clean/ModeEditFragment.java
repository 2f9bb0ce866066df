/*
 * Edits a mode profile in place and saves it as the active mode. The profile arrives serialized in
 * the fragment arguments, and onCreateView reads it back, binds the name field, the throttle and
 * screen pickers and five checkboxes straight to the profile, then fills the views from it. Save
 * does nothing while ModeChecks.isRestricted reports true. Otherwise it applies the settings,
 * stores them along with the mode id and name in "battery_pref", sends the same
 * "apply_mode_broadcast" that ModeDetailDialog sends, and goes back. newInstance reuses one shared
 * fragment and replaces its arguments on each call.
 */
package com.calvetec.clean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.calvetec.battery.R;
import com.calvetec.model.ModeProfile;
import com.calvetec.model.ModeSettings;
import com.calvetec.prefs.PrefsWriter;
import com.calvetec.util.ModeChecks;
import com.calvetec.util.SettingsApplier;

/**
 * A <tt>Fragment</tt> that allows the user to modify the settings
 * of a mode.
 * 
 */
public final class ModeEditFragment extends Fragment{

	/**
	 * One shared fragment, created by the first newInstance call and reused after that.
	 */
	private static ModeEditFragment instance;
	/**
	 * Set from the arguments in onCreateView; every listener changes this object, and save reads
	 * from it.
	 */
	ModeProfile modeProfile;
	private EditText nameEdit;
	TextView throttleText;
	TextView screenText;
	private CheckBox option1Box;
	private CheckBox option2Box;
	private CheckBox option3Box;
	private CheckBox option4Box;
	private CheckBox option5Box;
	private Button saveButton;
	private View throttleRow;
	private View screenRow;
	
	/**
	 * return a singleton instance of <tt>ModeEditFragment</tt> holding the given profile
	 */
	public static ModeEditFragment newInstance(ModeProfile modeProfile) {
		// Supply profile input as an argument.
		Bundle args = new Bundle();
		// The key must match the getSerializable call in onCreateView.
		args.putSerializable("com.calvetec.battery.extra_edit_mode", modeProfile);
				
		// Both branches set the arguments, so the shared fragment always carries the latest
		// profile; the support library rejects setArguments on a fragment that is already active,
		// so call this only when the previous use has been removed.
		if(instance == null){
			instance = new ModeEditFragment();
			instance.setArguments(args);
		}else{
			instance.setArguments(args);
		}
		
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View modeDetail = inflater.inflate(R.layout.q, container, false);
		
		nameEdit = (EditText) modeDetail.findViewById(R.id.Q);
		throttleText = (TextView) modeDetail.findViewById(R.id.aK);
		screenText = (TextView) modeDetail.findViewById(R.id.aQ);
		option1Box = (CheckBox)modeDetail.findViewById(R.id.aB);
		option2Box = (CheckBox)modeDetail.findViewById(R.id.aC);
		option3Box = (CheckBox)modeDetail.findViewById(R.id.ay);
		option4Box = (CheckBox)modeDetail.findViewById(R.id.aA);
		option5Box = (CheckBox)modeDetail.findViewById(R.id.az);
		saveButton = (Button)modeDetail.findViewById(R.id.p);
		throttleRow = modeDetail.findViewById(R.id.ag);
		screenRow = modeDetail.findViewById(R.id.ai);
		
		
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// When restricted, nothing is saved and the screen stays open.
				if(!ModeChecks.isRestricted(getActivity())){
					SharedPreferences pref = getActivity().getSharedPreferences(
							"battery_pref", 0);
				
					// The settings are applied to the device first, then saved, followed by the
					// mode id and the name.
					SettingsApplier.apply(getActivity(), modeProfile.getSettings());
					SettingsApplier.saveSettings(modeProfile.getSettings(), pref.edit());
					PrefsWriter.writeModeId(pref.edit(), modeProfile.getId());
					// The name is stored separately under "custom_mode_name" with its own commit.
					pref.edit().putString("custom_mode_name", modeProfile.getName()).commit();
					
					Intent i = new Intent("apply_mode_broadcast");
					i.putExtra("extra_mode_name", modeProfile.getName());
					
					LocalBroadcastManager
							.getInstance(ModeEditFragment.this
									.getActivity())
							.sendBroadcast(i);
					// Leaves the edit screen the same way the back key does, once the broadcast
					// has gone out.
					getActivity().onBackPressed();
				}
				
			}
		});
		
		
		//Get Mode
		Bundle args = getArguments();
		
		// If the arguments hold no profile, this is null: no listeners are bound and the views
		// keep their layout defaults.
		modeProfile = (ModeProfile) args.getSerializable("com.calvetec.battery.extra_edit_mode");
		
		
		
		if (modeProfile != null) {
			
			// Captured for the checkbox listeners, which change this object directly.
			final ModeSettings settings = modeProfile.getSettings();

			nameEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs on every edit, including the setText fill below, so save always uses
					// the current field text.
					modeProfile.setName(nameEdit.getText().toString());
				
				}
			});
			
			//set listeners
			throttleRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int sel = 0;

					// Labels are built in enum order, so the index the user picks maps straight
					// back through values()[which].
					final String[] bindings = new String[ModeSettings.ThrottleLevel
							.values().length];

					ModeSettings.ThrottleLevel[] levels = ModeSettings.ThrottleLevel
							.values();

					for (int i = 0; i < levels.length; i++) {
						bindings[i] = levels[i].getLabel(getActivity());
						// The current level is found by matching labels; for example, if it is the
						// third level then sel is 2, and if nothing matches, sel stays 0.
						if (bindings[i]
								.equals(modeProfile
										.getSettings()
										.getThrottle()
										.getLabel(
												getActivity()))) {
							sel = i;
						}
					}

					Dialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.ac)
							.setSingleChoiceItems(bindings, sel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											String msg = bindings[which];

											// Updates the text and the model together; this writes
											// the label, while the initial fill below shows a
											// percentage or a string resource.
											throttleText.setText(msg);

											modeProfile
													.getSettings()
													.setThrottle(
															ModeSettings.ThrottleLevel
																	.values()[which]);

											dialog.dismiss();
										}
									}).create();

					dialog.show();

				}
			});
			
			screenRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int sel = 0;
					// Same index-to-enum scheme as the throttle picker, over ScreenOption.
					final String[] bindings = new String[ModeSettings.ScreenOption
							.values().length];
					ModeSettings.ScreenOption[] screenOpts = ModeSettings.ScreenOption
							.values();
					for (int i = 0; i < screenOpts.length; i++) {
						bindings[i] = screenOpts[i].getLabel(getActivity());
						if (bindings[i]
								.equals(modeProfile
										.getSettings()
										.getScreen()
										.getLabel(
												getActivity()))) {
							sel = i;
						}
					}

					Dialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.ac)
							.setSingleChoiceItems(bindings, sel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int selected) {
											String choice = bindings[selected];

											screenText.setText(choice);

											modeProfile
													.getSettings()
													.setScreen(
															ModeSettings.ScreenOption
																	.values()[selected]);

											dialog.dismiss();
										}
									}).create();

					dialog.show();
				}
			});
			
			// These listeners are attached before the setChecked calls below, so those calls fire
			// them and write each current value back unchanged.
			option1Box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					settings.setOption1(isChecked);
				}
			});
			
			option2Box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					settings.setOption2(isChecked);
				}
			});
			
			option3Box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					settings.setOption3(isChecked);
				}
			});
			
			option4Box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					settings.setOption4(isChecked);
				}
			});
			
			option5Box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					settings.setOption5(isChecked);
				}
			});
			
		}
		
		
		
		//display
		
		if(modeProfile != null){
			ModeSettings mode  = modeProfile.getSettings();
			nameEdit.setText(modeProfile.getName());
			
			// AUTO is shown through a string resource, and every other level as its percent; for
			// example, a level with getPercent() of 50 shows "50%".
			if(mode.getThrottle() == ModeSettings.ThrottleLevel.AUTO){
				throttleText.setText(R.string.r);
			}else{
				throttleText.setText(mode.getThrottle().getPercent()+"%");
			}
			screenText.setText(mode.getScreen().getLabel(getActivity()));
			option1Box.setChecked(mode.isOption1());
			option2Box.setChecked(mode.isOption2());
			option3Box.setChecked(mode.isOption3());
			option4Box.setChecked(mode.isOption4());
			option5Box.setChecked(mode.isOption5());
		}
		
		// The view is returned even when no profile was found, with no listeners bound.
		return modeDetail;
	}

}
