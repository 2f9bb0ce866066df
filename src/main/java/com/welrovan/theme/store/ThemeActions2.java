package com.welrovan.theme.store;

/**
 * Holds only an action name string.
 */
@Deprecated
public final class ThemeActions2 {
    public static String actionUninstalledTheme = "action_uninstalled_theme";
}
