/*
 * Lets the user switch a screen-wide colour filter on and off and set its strength, storing both
 * in SettingData and applying them at once. The filter is an overlay window kept in a static
 * field. It therefore outlives this activity, and showFilter can be called from elsewhere to bring
 * the window in line with the stored settings.
 */
package com.nl.sidebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.welrovan.nl.R;
import com.nl.launcher.setting.data.SettingData;

/**
 * Eye protection, opened by the sidebar's tools tile and the tool box: a switch and a strength
 * bar (SettingData's eye protection and its alpha). While it is on, a tinted window of that alpha
 * lies over the screen, added as the floating sidebar adds its windows.
 */
public class EyeProtectionActivity extends Activity {
    /** The tinted window over the screen while eye protection is on. */
    private static View filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidebar_eye_protection);
        CompoundButton onOff = (CompoundButton) findViewById(R.id.eye_protection_switch);
        // The stored state is set before the listener is attached, so restoring it neither writes
        // it back nor touches the window.
        onOff.setChecked(SettingData.getEyeProtection(this));
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                SettingData.setEyeProtection(EyeProtectionActivity.this, on);
                // The application context is used for the window, so the window is not tied to
                // this activity's lifetime.
                showFilter(getApplicationContext());
            }
        });
        SeekBar strength = (SeekBar) findViewById(R.id.eye_protection_strength);
        // As with the switch, the value is restored before the listener is attached. Progress is
        // stored as the alpha unchanged and is applied on every move, not only when the drag
        // stops.
        strength.setProgress(SettingData.getColorViewAlpha(this));
        strength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                SettingData.setColorViewAlpha(EyeProtectionActivity.this, progress);
                showFilter(getApplicationContext());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /** Shows the tinted window in the stored alpha while eye protection is on, else takes it away. */
    public static void showFilter(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        boolean on = SettingData.getEyeProtection(context);
        // Removal is checked first, so switching off takes the window away; a later call while on
        // finds the window present and only recolours it.
        if (filter != null && !on) {
            windowManager.removeView(filter);
            filter = null;
        }
        if (filter == null && on) {
            View view = new View(context);
            // Adding can fail, e.g. without permission to draw over other apps; filter then stays
            // null, so the next call tries again.
            try {
                // Touches go through it to the screen beneath.
                windowManager.addView(view, new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT));
                filter = view;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (filter != null) {
            // Runs on every call, so a strength change reaches a window already shown; the colour
            // is fixed and only its alpha follows the setting.
            filter.setBackgroundColor(Color.argb(SettingData.getColorViewAlpha(context), 0x4d, 0x33, 0x00));
        }
    }
}
