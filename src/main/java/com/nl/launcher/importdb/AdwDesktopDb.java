/*
 * Supplies the provider authority, package name and display label that ImportDesktopDb uses to
 * read and list one source launcher's home-screen data.
 */
package com.nl.launcher.importdb;

public final class AdwDesktopDb extends ImportDesktopDb {
    private final String AUTHORITY = "org.adw.launcher.settings";
    private final String PACKAGE_NAME = "org.adw.launcher";
    private final String APP_NAME = "AWD Launcher";

    public final String getAuthority() { return AUTHORITY; }

    public final String getPackageName() { return PACKAGE_NAME; }

    public final String getAppName() { return APP_NAME; }
}
