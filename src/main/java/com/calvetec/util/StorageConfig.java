/*
 * Hands out one lazily created instance. Each call to getStorageInfo reads the SECONDARY_STORAGE
 * environment variable again and wraps its first path.
 */
package com.calvetec.util;

/** The secondary SD card the system names in SECONDARY_STORAGE. */
public final class StorageConfig {
    private static StorageConfig instance;

    public static StorageConfig getInstance() {
        if (instance == null) instance = new StorageConfig();
        return instance;
    }

    /** The first secondary storage; throws ArrayIndexOutOfBoundsException when there is none. */
    public StorageInfo getStorageInfo() {
        String env = System.getenv("SECONDARY_STORAGE");
        // The variable is a colon-separated list, so "/a:/b" gives "/a". An unset or empty
        // variable gives an empty array.
        String[] paths = env == null || env.isEmpty() ? new String[0] : env.split(":");
        return new StorageInfo(paths[0]);
    }

    public static final class StorageInfo {
        private final String path;

        StorageInfo(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
