/*
 * Writes one int under a fixed key into whatever preferences editor the caller passes, and commits
 * it at once.
 */
package com.calvetec.prefs;

import android.content.SharedPreferences;

/** Stores the id of the power mode applied last; ModeFragment reads it back to tick its row. */
public final class PrefsWriter {
    public static void writeModeId(SharedPreferences.Editor editor, int modeId) {
        editor.putInt("selected_mode_id", modeId).commit();
    }
}
