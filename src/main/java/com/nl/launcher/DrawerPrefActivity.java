/*
 * A settings screen for the drawer, built in code rather than from XML: one list for slide
 * orientation and two checkboxes, for the quick A-Z bar and for two-line labels. The activity's
 * preference manager stores each value under its key.
 */
package com.nl.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.welrovan.nl.R;

/** The drawer's settings: its layout (paged, vertical, list, by category), the A-Z bar, labels. */
public class DrawerPrefActivity extends PreferenceActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, because starting an
     * activity from such a context needs it.
     */
    public static void startSettingDrawer(Context context) {
        Intent intent = new Intent(context, DrawerPrefActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

        ListPreference orientation = new ListPreference(this);
        // Stored values are found by these key strings, so renaming a key makes the old stored
        // value unreachable.
        orientation.setKey("pref_drawer_slide_orientation");
        orientation.setTitle(R.string.pref_drawer_slide_orientation_title);
        orientation.setEntries(R.array.pref_drawer_slide_orientation_entries);
        orientation.setEntryValues(R.array.pref_drawer_slide_orientation_values);
        // The default applies only while no value is stored under the key.
        orientation.setDefaultValue("Horizontal");
        // "%s" makes the summary show the entry that is currently chosen.
        orientation.setSummary("%s");
        screen.addPreference(orientation);

        CheckBoxPreference azBar = new CheckBoxPreference(this);
        azBar.setKey("pref_drawer_enable_quick_A_Z_bar");
        azBar.setTitle(R.string.pref_drawer_enable_quick_az_bar_title);
        azBar.setDefaultValue(true);
        screen.addPreference(azBar);

        CheckBoxPreference twoLines = new CheckBoxPreference(this);
        twoLines.setKey("pref_drawer_display_label_as_two_lines");
        twoLines.setTitle(R.string.pref_drawer_display_label_as_two_lines_title);
        twoLines.setDefaultValue(false);
        screen.addPreference(twoLines);

        setPreferenceScreen(screen);
    }
}
