package com.nl.widget.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.nl.launcher.LauncherKKWidgetHostView;
import com.nl.launcher.setting.data.SettingData;
import com.welrovan.nl.R;

/**
 * The clock widgets on the desktop. The analog one (8090) shows the clock theme chosen in
 * ClockSettingActivity, which a tap opens, and changes with "action_clock_view_update"; the digital
 * one (8093) is added without a theme and always shows the digital clock.
 */
public final class ClockWidgetHostView extends LauncherKKWidgetHostView {
    private final boolean digital;

    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTheme();
        }
    };

    public ClockWidgetHostView(Context context, int kind) {
        super(context);
        digital = kind == 8093;
        if (!digital) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClockSettingActivity.launch(getContext(), 102, false);
                }
            });
        }
        showTheme();
    }

    /** The built-in theme's layout for the saved key; keys of the theme package show the first. */
    private void showTheme() {
        int layout = R.layout.clock_widget_theme_default_first;
        if (digital || TextUtils.equals(SettingData.getWidgetClockThemeKey(getContext()),
                "kk_clock_theme_key_default_second")) {
            layout = R.layout.clock_widget_theme_default_second;
        }
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!digital) {
            getContext().registerReceiver(themeReceiver, new IntentFilter("action_clock_view_update"));
            showTheme();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!digital) {
            getContext().unregisterReceiver(themeReceiver);
        }
    }
}
