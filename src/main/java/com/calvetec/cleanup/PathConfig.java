/*
 * Holds one static path that the junk-scan classes share.
 */
package com.calvetec.cleanup;

/** An extra SD-card directory the junk scan also walks; null when there is none. */
public final class PathConfig {
    public static String cacheDir;
}
