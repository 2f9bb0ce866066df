/*
 * Reads a secure system setting to tell whether the notification badges can work.
 */
package com.nl.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/** System settings the badges depend on. */
public final class SystemUIUtils {

    /** Whether one of this app's notification listeners has notification access. */
    public static boolean isNotificationListenerServiceEnabled(Context context) {
        // The setting holds flattened component names joined by colons. An entry that cannot be
        // parsed is skipped, and any listener of this package counts, whatever its class.
        String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        for (String name : flat.split(":")) {
            ComponentName cn = ComponentName.unflattenFromString(name);
            if (cn != null && TextUtils.equals(cn.getPackageName(), context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
