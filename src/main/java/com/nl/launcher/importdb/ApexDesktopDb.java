/*
 * Gives ImportDesktopDb one source launcher's provider authority, package name and list label, so
 * doImport and the import list can reach it.
 */
package com.nl.launcher.importdb;

public final class ApexDesktopDb extends ImportDesktopDb {
    private final String AUTHORITY = "com.anddoes.launcher.settings";
    private final String PACKAGE_NAME = "com.anddoes.launcher";
    private final String APP_NAME = "Apex Launcher";

    public final String getAuthority() { return AUTHORITY; }

    public final String getPackageName() { return PACKAGE_NAME; }

    public final String getAppName() { return APP_NAME; }
}
