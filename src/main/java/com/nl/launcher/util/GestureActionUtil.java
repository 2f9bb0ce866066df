/*
 * Static helpers for the gesture settings: splitting stored strings, parsing action indices and
 * building a desktop shortcut for one of the launcher's own actions. showKKAction offers actions
 * 1-5 of the gesture action array in a dialog. The choice becomes an intent aimed at Launcher that
 * carries the action index, added to the desktop under that action's name.
 */
package com.nl.launcher.util;

/** Helpers of the gesture settings: their lists are stored as ';'-joined strings. */
public class GestureActionUtil {

    /** The entries of a ';'-joined list. */
    public static String[] initStringData(String value) {
        // String.split drops trailing empty entries, so "a;b;" gives [a, b], an empty string gives
        // one empty entry, and a null value throws.
        return value.split(";");
    }

    /** The fields of the dock gestures' records ("::"-joined); null when none are saved. */
    public static String[] initStringDataFirst(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        // For example, "1::2::3" gives [1, 2, 3].
        return value.split("::");
    }

    /** The action index a record stores; -1 when it is not a number. */
    public static int switchGuestureStringToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /** The action of a shortcut that runs one of the launcher's own actions, named in EXTRA_KK_ACTION. */
    public static final String ACTION_KK_ACTION = "com.welrovan.nl.ACTION_KK_ACTION";
    public static final String EXTRA_KK_ACTION = "kk_action";

    /**
     * Lists the launcher's own actions (the gesture actions that need no app: drawer,
     * notifications, edit mode, settings, search); the one picked goes on the current page of the
     * desktop as a shortcut that runs it.
     */
    public static void showKKAction(final com.nl.launcher.Launcher launcher,
            final com.nl.launcher.Workspace workspace) {
        final String[] names = launcher.getResources().getStringArray(
                com.welrovan.nl.R.array.pref_guesture_action_entries);
        java.util.ArrayList<String> actions = new java.util.ArrayList<String>();
        // Only indices 1-5 of the array are offered, so a list position is one less than its
        // action index.
        for (int i = 1; i <= 5; i++) {
            actions.add(names[i]);
        }
        final com.nl.launcher.dialog.MaterialDialog dialog = new com.nl.launcher.dialog.MaterialDialog(launcher);
        android.widget.ListView list = new android.widget.ListView(launcher);
        list.setAdapter(new android.widget.ArrayAdapter<String>(launcher,
                android.R.layout.simple_list_item_1, actions));
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view,
                    int position, long id) {
                dialog.dismiss();
                // For example, the first row (position 0) is action 1, named names[1].
                int action = position + 1;
                android.content.Intent intent = new android.content.Intent(ACTION_KK_ACTION)
                        .setClass(launcher, com.nl.launcher.Launcher.class)
                        .putExtra(EXTRA_KK_ACTION, action);
                launcher.addLauncherActionShortcut(intent, names[action]);
            }
        });
        dialog.setTitle(com.welrovan.nl.R.string.shortcut_edit_mode).setContentView(list);
        dialog.show();
    }

    /** Opens the system's settings. */
    public static void startSystemSettings(android.content.Context context) {
        context.startActivity(new android.content.Intent(android.provider.Settings.ACTION_SETTINGS));
    }
}
