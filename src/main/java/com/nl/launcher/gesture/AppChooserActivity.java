/*
 * Lets the user choose what a gesture does and returns the choice as a result. Most rows of the
 * action list finish at once with their index. The app row turns the same ListView into a sorted
 * app list. The shortcut row runs a two-step system flow through onActivityResult: pick a shortcut
 * maker, then let it build the shortcut. Every choice ends in finishWith, so a caller that gets no
 * RESULT_OK got no choice.
 */
package com.nl.launcher.gesture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nl.launcher.Launcher;
import com.welrovan.nl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the action of a gesture: one of the gesture actions, and for "app" an installed app,
 * for "shortcut" a shortcut made by an app. The result gives EXTRA_ACTION (the action's index),
 * EXTRA_APP ("package;class;label") and EXTRA_SHORTCUT (an intent URI naming itself in
 * "shortcut_extra_name").
 */
public class AppChooserActivity extends Activity {
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_APP = "app";
    public static final String EXTRA_SHORTCUT = "shortcut";
    /**
     * These are row positions in pref_guesture_action_entries, so they must follow that array's
     * order.
     */
    static final int ACTION_APP = 6;
    static final int ACTION_SHORTCUT = 7;
    private static final int REQUEST_PICK_SHORTCUT = 1;
    private static final int REQUEST_CREATE_SHORTCUT = 2;

    private ListView mList;
    /**
     * Filled by showApps and sorted before the labels are built, so a clicked row indexes straight
     * into it.
     */
    private List<ResolveInfo> mApps;

    /** Opens the chooser; the result comes back to the Launcher under the request code. */
    public static void showAppChooserAcivity(Launcher launcher, int requestCode) {
        launcher.startActivityForResult(new Intent(launcher, AppChooserActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ListView(this);
        setContentView(mList);
        mList.setAdapter(ArrayAdapter.createFromResource(this,
                R.array.pref_guesture_action_entries, android.R.layout.simple_list_item_1));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any other row returns its own position, e.g. row 2 gives EXTRA_ACTION=2 with no
                // app or shortcut.
                if (position == ACTION_APP) {
                    showApps();
                } else if (position == ACTION_SHORTCUT) {
                    // The picker lists the activities that answer ACTION_CREATE_SHORTCUT; the one
                    // chosen comes back to onActivityResult as an intent to start.
                    Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
                    pick.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
                    startActivityForResult(pick, REQUEST_PICK_SHORTCUT);
                } else {
                    finishWith(new Intent().putExtra(EXTRA_ACTION, position));
                }
            }
        });
    }

    private void showApps() {
        final PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mApps = pm.queryIntentActivities(main, 0);
        Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pm));
        ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        for (ResolveInfo ri : mApps) {
            labels.add(ri.loadLabel(pm));
        }
        mList.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo ri = mApps.get(position);
                // The app is joined into one string, e.g. "pkg;pkg.Main;Label".
                String app = ri.activityInfo.packageName + ";" + ri.activityInfo.name + ";"
                        + ri.loadLabel(pm);
                finishWith(new Intent().putExtra(EXTRA_ACTION, ACTION_APP).putExtra(EXTRA_APP, app));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty step keeps the chooser open on its current list, so the user can
        // choose again.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_SHORTCUT) {
            // Starts the chosen maker, whose finished shortcut arrives under
            // REQUEST_CREATE_SHORTCUT.
            startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
        } else if (requestCode == REQUEST_CREATE_SHORTCUT) {
            Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (shortcut == null) {
                return;
            }
            // The name goes inside the shortcut's own intent so that the single URI string
            // returned carries both the launch intent and its label.
            shortcut.putExtra("shortcut_extra_name", data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            finishWith(new Intent().putExtra(EXTRA_ACTION, ACTION_SHORTCUT)
                    .putExtra(EXTRA_SHORTCUT, shortcut.toUri(0)));
        }
    }

    private void finishWith(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }
}
