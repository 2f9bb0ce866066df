/*
 * Holds two mutable, publicly shared action name strings, one for installed and one for
 * uninstalled themes.
 */
package com.welrovan.theme.store;

public final class ThemeActions {
    public static String installedThemeAction = "action_installed_theme";
    public static String actionUninstalledTheme = "action_uninstalled_theme";
}
