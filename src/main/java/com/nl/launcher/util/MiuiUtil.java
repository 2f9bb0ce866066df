/*
 * A single lookup of the MIUI version code.
 */
package com.nl.launcher.util;

import java.lang.reflect.Method;

/** The MIUI version of the phone (its system property "ro.miui.ui.version.code"); -1 elsewhere. */
public final class MiuiUtil {

    public static int getMiuiVersion() {
        try {
            // Reads the property through reflection on android.os.SystemProperties; an unset
            // property (the empty default), a non-number or any reflection failure all give -1.
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method get = sp.getMethod("get", String.class, String.class);
            String code = (String) get.invoke(null, "ro.miui.ui.version.code", "");
            return code == null || code.isEmpty() ? -1 : Integer.parseInt(code.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
