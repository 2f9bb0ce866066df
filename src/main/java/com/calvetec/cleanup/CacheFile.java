/*
 * Immutable description of one app cache path: display name, owning package, path and size;
 * CacheRow(CacheFile) copies its name and size into the row.
 */
package com.calvetec.cleanup;

/** A cache path of an app from the cache-path table, relative to external storage. */
public final class CacheFile {
    private final String name;
    private final String packageName;
    private final String path;
    private final long size;

    public CacheFile(String name, String packageName, String path, long size) {
        this.name = name;
        this.packageName = packageName;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
