/*
 * Home-screen host view for a switch widget with four slots, filled from the stored order of its
 * widget id. populate builds a switch group whose view id is the widget id; the update receiver
 * and the detach handler find that group by this id. Switches are bound and the receiver
 * registered on attach, and both are released on detach. The more button opens
 * SettingSwitchActivity for this widget.
 */
package com.nl.switchwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.nl.R;
import com.nl.launcher.LauncherKKWidgetHostView;
import com.nl.switchwidget.util.SwitchFactory;
import com.nl.switchwidget.util.SwitchOrderStore;

import java.util.List;

public final class SwitchWidgetHostView extends LauncherKKWidgetHostView {
    private ViewGroup container;
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Reacts only to the update action carrying this widget's id. It clears the four current slots
     * and rebuilds the group from the stored order.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int widgetId = intent.getIntExtra("WidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
                if (SwitchWidgetHostView.this.widgetId == widgetId && TextUtils.equals(intent.getAction(), "com.nl.switchwidget.ACTION_SWITCH_WIDGET_UPDATE")) {
                    // The group view carries the widget id as its view id, which populate sets.
                    View oldGroupView = findViewById(widgetId);
                    ((SwitchViewImageView)oldGroupView.findViewById(R.id.position_1)).clearItem();
                    ((SwitchViewImageView)oldGroupView.findViewById(R.id.position_2)).clearItem();
                    ((SwitchViewImageView)oldGroupView.findViewById(R.id.position_3)).clearItem();
                    ((SwitchViewImageView)oldGroupView.findViewById(R.id.position_4)).clearItem();
                    populate();
                }
            }
        }
    };
    private List<String> items;

    public SwitchWidgetHostView(Context context, int widgetId) {
        super(context);
        this.widgetId = widgetId;
        // Inflating with this view as the root attaches the layout and returns the root, so
        // container is this host view itself.
        container = (ViewGroup)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.switchwidget_groupview, this);
    }

    private void populate() {
        Context context = getContext();
        // Only the first four names are read, so the stored order needs at least four entries. The
        // context is cast to Activity for SwitchFactory.
        items = SwitchOrderStore.loadOrder(context, widgetId);
        // inflate the switch group view
        View switchGroupView = View.inflate(context, R.layout.switchwidget_switchgroup, null);
        // The widget id becomes the group's view id, which is how the receiver and
        // onDetachedFromWindow find the group again.
        switchGroupView.setId(widgetId);
        SwitchBase item1 = SwitchFactory.createSwitch((Activity) context, items.get(0));
        SwitchBase item2 = SwitchFactory.createSwitch((Activity) context, items.get(1));
        SwitchBase item3 = SwitchFactory.createSwitch((Activity) context, items.get(2));
        SwitchBase item4 = SwitchFactory.createSwitch((Activity) context, items.get(3));

        SwitchViewImageView siv1 = (SwitchViewImageView)switchGroupView.findViewById(R.id.position_1);
        SwitchViewImageView siv2 = (SwitchViewImageView)switchGroupView.findViewById(R.id.position_2);
        SwitchViewImageView siv3 = (SwitchViewImageView)switchGroupView.findViewById(R.id.position_3);
        SwitchViewImageView siv4 = (SwitchViewImageView)switchGroupView.findViewById(R.id.position_4);

        View moreBtn = switchGroupView.findViewById(R.id.more);
        // Opens the settings screen for this widget, passing its id under the same "WidgetId" key
        // that SettingSwitchActivity reads.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(context, SettingSwitchActivity.class);
                intent.putExtra("WidgetId", widgetId);
                context.startActivity(intent);
            }
        });
        siv1.setItem(item1);
        siv2.setItem(item2);
        siv3.setItem(item3);
        siv4.setItem(item4);

        // Old children are removed before the new group is added, so a rebuild leaves exactly one
        // group in the host.
        container.removeAllViews();
        container.addView(switchGroupView);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Switches are bound on every attach, as onDetachedFromWindow releases them.
        populate();
        getContext().registerReceiver(receiver, new IntentFilter("com.nl.switchwidget.ACTION_SWITCH_WIDGET_UPDATE"));
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = getContext();
        // The group is found by widget id, matching the id set in populate; clearing each slot
        // releases its switch.
        View switchGroupView = findViewById(widgetId);
        SwitchViewImageView siv1 = (SwitchViewImageView)switchGroupView.findViewById(R.id.position_1);
        SwitchViewImageView siv2 = (SwitchViewImageView)switchGroupView.findViewById(R.id.position_2);
        SwitchViewImageView siv3 = (SwitchViewImageView)switchGroupView.findViewById(R.id.position_3);
        SwitchViewImageView siv4 = (SwitchViewImageView)switchGroupView.findViewById(R.id.position_4);
        siv1.clearItem();
        siv2.clearItem();
        siv3.clearItem();
        siv4.clearItem();
        // Unregistering is wrapped because a receiver that was never registered makes the call
        // throw, and such errors are ignored here.
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {}
        }
    }
}
