/*
 * Opens the mode editor with the ModeProfile passed in the launch intent and hands it to
 * ModeEditFragment.newInstance.
 */
package com.calvetec.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calvetec.battery.R;
import com.calvetec.clean.ModeEditFragment;
import com.calvetec.model.ModeProfile;

/** Hosts the editor of the custom power mode. */
public final class ModeEditActivity extends AppCompatActivity {
    static final String EXTRA_EDIT_MODE = "com.calvetec.battery.extra_edit_mode";

    public static Intent createIntent(Context context, ModeProfile profile) {
        // Stores the profile under EXTRA_EDIT_MODE; onCreate reads it back with
        // getSerializableExtra and a cast.
        return new Intent(context, ModeEditActivity.class).putExtra(EXTRA_EDIT_MODE, profile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_host);
        // The extra is read only on first creation; a recreated activity keeps its restored
        // fragment instead of building a new one.
        if (savedInstanceState == null) {
            ModeProfile profile = (ModeProfile) getIntent().getSerializableExtra(EXTRA_EDIT_MODE);
            getSupportFragmentManager().beginTransaction().add(R.id.X, ModeEditFragment.newInstance(profile)).commit();
        }
    }
}
