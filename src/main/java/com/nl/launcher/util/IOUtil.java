/*
 * Null-tolerant close for any Closeable; a failing close is swallowed, so it cannot replace an
 * exception already in flight.
 */
package com.nl.launcher.util;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public class IOUtil {

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
