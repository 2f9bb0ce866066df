/*
 * Static wrappers that read and write single int, string and long values in one private
 * preferences file, which is looked up again from the context on each call.
 */
package com.calvetec.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The battery screens' values, kept in the "battery_pref" file that ModeFragment also reads. */
public final class PreferenceHelper {
    /**
     * Looking the file up on every call means no Context is held in a static field; the framework
     * hands back the same instance for the same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("battery_pref", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // commit writes synchronously, so the value is on disk when the call returns, but the
        // caller is blocked until then.
        prefs(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
