/*
 * Holds the activity through which a picked shortcut will be created.
 */
package com.nl.launcher.widget;

import android.content.pm.ActivityInfo;

import com.nl.launcher.PendingAddItemInfo;

/**
 * A shortcut-making activity picked in the edit panel, about to be started to make a shortcut.
 */
public class PendingAddShortcutInfo extends PendingAddItemInfo {

    /**
     * The activity that is started to make the shortcut.
     */
    public ActivityInfo activityInfo;

    public PendingAddShortcutInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }
}
