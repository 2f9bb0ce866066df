/*
 * Owns a small overlay window at the side of the screen that opens the sidebar when tapped, by
 * sending a broadcast. The attached flag tracks whether the window was added, so show and hide can
 * be called repeatedly. updatePreference restyles the handle and then shows, moves or removes it.
 * notifyShown and notifyHidden hide the handle's view while the sidebar is open, without removing
 * its window.
 */
package com.nl.sidebar.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.nl.launcher.setting.data.SettingData;
import com.nl.sidebar.SidebarConfig;
import com.nl.sidebar.SidebarController;
import com.nl.sidebar.SidebarEverywhereHandleOnclickDialog;

/**
 * The drag handle at the screen edge, its own small window. Tapping it opens the floating sidebar
 * (the first tap also shows a one-time hint); its size, place, colour and opacity follow
 * SidebarConfig.
 */
public final class SidebarHandle {
    private final Context context;
    private final WindowManager windowManager;
    private final SidebarConfig config;
    private final View view;
    private SidebarController controller;
    private boolean attached;

    public SidebarHandle(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        config = SidebarConfig.getInstance(context);
        view = new View(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint opens only while the first-tap setting is on and the hint is not
                // already showing; NEW_TASK is needed because the context may not be an activity.
                if (SettingData.getSidebarEverywhereHandleOnclickFirst(SidebarHandle.this.context)
                        && !SidebarEverywhereHandleOnclickDialog.isShowing) {
                    Intent hint = new Intent(SidebarHandle.this.context, SidebarEverywhereHandleOnclickDialog.class);
                    hint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SidebarHandle.this.context.startActivity(hint);
                }
                // Sent on every tap, whether or not the hint opened.
                SidebarHandle.this.context.sendBroadcast(new Intent("com.nl.launcher.toucher.ACTION_SHOW_OVERLAY"));
            }
        });
        applyStyle();
    }

    public void setController(SidebarController controller) {
        this.controller = controller;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isAttached() {
        return attached;
    }

    public void show() {
        if (attached) {
            return;
        }
        try {
            // If adding fails the handle stays detached, so a later show tries again.
            windowManager.addView(view, createLayoutParams());
            attached = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        if (!attached) {
            return;
        }
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when removal fails, so the handle counts as detached either way.
        attached = false;
    }

    /** A preference changed (null: all were loaded): restyle, and follow the handle switch. */
    public void updatePreference(String key) {
        // The key is not looked at: every call restyles and then follows handleEnabled.
        applyStyle();
        if (!config.handleEnabled) {
            hide();
        } else if (attached) {
            relayout();
        } else {
            show();
        }
    }

    public void relayout() {
        if (attached) {
            windowManager.updateViewLayout(view, createLayoutParams());
        }
    }

    public void notifyShown() {
        // Only the view goes, as GONE; the window stays attached.
        setVisible(false);
    }

    public void notifyHidden() {
        // With auto-hide on, the handle stays hidden after the sidebar closes.
        if (!config.autoHideHandle) {
            setVisible(true);
        }
    }

    private void applyStyle() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(config.handleColor);
        shape.setCornerRadius(config.handleRadius);
        view.setBackgroundDrawable(shape);
        view.setAlpha(config.handleOpacity);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // The width is handleInset scaled by density and rounded: 6 at density 2.75 gives 16.5,
        // rounded to 17 px. handleHeight is used unchanged. NOT_FOCUSABLE leaves key input to the
        // app beneath while the handle still takes touches.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                Math.round(config.handleInset * config.density), config.handleHeight,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Mode 0 puts the handle on the right edge and any other mode on the left, placed down
        // from the top by getHandlePosPx.
        params.gravity = (config.sidebarMode == 0 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        params.y = config.getHandlePosPx();
        return params;
    }
}
