/*
 * Closes any Closeable while ignoring null and any exception from close, so it can sit in finally
 * blocks.
 */
package com.welrovan.theme.store.util;

import java.io.Closeable;

public final class StreamUtils {
    private StreamUtils() {
    }

    /** Closes quietly; null is fine. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
