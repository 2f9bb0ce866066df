/*
 * Turns an image Uri into a file path: document Uris on the primary external-storage volume map
 * straight onto the external storage directory, and everything else goes to FileUtils.getFilePath.
 */
package com.welrovan.theme.store.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * The file path behind an image Uri on the devices (Xiaomi) whose picker hands out document Uris
 * of the external storage ("primary:dir/file.jpg"); other Uris resolve as in
 * {@link FileUtils#getFilePath}.
 */
public final class UriPathUtil {
    private UriPathUtil() {
    }

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // The limit of 2 keeps any later colon in the path: "primary:DCIM/a:b.jpg" gives
            // "primary" and "DCIM/a:b.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        return FileUtils.getFilePath(context, uri);
    }
}
