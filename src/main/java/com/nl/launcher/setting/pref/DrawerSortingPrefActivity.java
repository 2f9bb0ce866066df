/*
 * Single-choice list of drawer sort styles that saves the picked row's position to SettingData and
 * closes. The position is the stored sort code, so the order of the entries array fixes the codes.
 * Row 3 instead opens the drag-to-order screen, and this list closes only when that screen returns
 * RESULT_OK.
 */
package com.nl.launcher.setting.pref;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nl.draggablegridviewpager.DraggableGridViewPagerTestActivity;
import com.nl.launcher.setting.data.SettingData;
import com.welrovan.nl.R;

/**
 * How the drawer sorts its apps: by name, newest or oldest install first, or in the user's own
 * order, which opens the screen where the apps are dragged into place.
 */
public class DrawerSortingPrefActivity extends Activity {

    /** The rows' positions are their sort codes (3 is the user's own order). */
    private static final int REQUEST_CUSTOM_ORDER = 3;

    public static void startDrawerSortingPreActivity(Context context) {
        Intent intent = new Intent(context, DrawerSortingPrefActivity.class);
        // Started from a non-Activity context, the screen needs its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.drawer_sort_style_entries)));
        int current = SettingData.getAppsSort(this);
        // A stored code beyond the rows leaves every row unchecked rather than checking a wrong
        // one.
        if (current < list.getCount()) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 3) {
                    // The own order is saved (with sort 3) by that screen's Done button.
                    startActivityForResult(new Intent(DrawerSortingPrefActivity.this,
                            DraggableGridViewPagerTestActivity.class), REQUEST_CUSTOM_ORDER);
                } else {
                    // The style is saved at once and the screen closes, with no confirm step.
                    SettingData.setAppsSort(DrawerSortingPrefActivity.this, position);
                    finish();
                }
            }
        });
        setContentView(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled custom order, keeps this list open so another
        // style can be chosen.
        if (requestCode == REQUEST_CUSTOM_ORDER && resultCode == RESULT_OK) {
            finish();
        }
    }
}
