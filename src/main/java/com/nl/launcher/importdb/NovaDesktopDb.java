/*
 * Names the provider authority, package and label that ImportDesktopDb queries for this source
 * launcher and shows in the import list.
 */
package com.nl.launcher.importdb;

public final class NovaDesktopDb extends ImportDesktopDb {
    private final String AUTHORITY = "com.teslacoilsw.launcher.settings";
    private final String PACKAGE_NAME = "com.teslacoilsw.launcher";
    private final String APP_NAME = "Nova Launcher";

    public final String getAuthority() { return AUTHORITY; }

    public final String getPackageName() { return PACKAGE_NAME; }

    public final String getAppName() { return APP_NAME; }
}
