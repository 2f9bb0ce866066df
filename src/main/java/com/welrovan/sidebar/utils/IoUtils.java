/*
 * Closes a stream, ignoring null and swallowing any failure, so cleanup code never throws.
 */
package com.welrovan.sidebar.utils;

import java.io.Closeable;

public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
}
