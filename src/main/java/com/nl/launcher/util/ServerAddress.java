/*
 * Rewrites fixed server addresses at runtime from one system property.
 */
package com.nl.launcher.util;

/**
 * The one setting that points the app's fixed server addresses at another server: the system property
 * {@code app.server} (e.g. {@code http://127.0.0.1:8090}) replaces the scheme, host and port of every address
 * passed through {@link #resolve}; unset, the address stays as written in the code.
 */
public final class ServerAddress {
    public static final String SETTING = "app.server";

    private ServerAddress() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(SETTING);
        if (url == null || base == null || base.isEmpty()) {
            return url;
        }
        // Everything from the first slash after "://" is kept and put behind the setting, so an
        // address with path /api/v1 becomes the setting followed by /api/v1. An address with no
        // path becomes just the setting, and one without "://" is left alone.
        int host = url.indexOf("://");
        if (host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
