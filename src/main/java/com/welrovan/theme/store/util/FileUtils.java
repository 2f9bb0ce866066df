/*
 * Manages the store's folders on external storage: saved wallpapers sit directly in storageDir,
 * their PNG thumbnails in storageDir/thumb/, and the Cache folder sits under rootPath. The save
 * methods call init first so the folders exist. The listing sorts thumbnails by modification time,
 * newest first. getFilePath turns file and media Uris into plain paths for decoding. Failures
 * while saving are reported and swallowed, so the callers always return normally.
 */
package com.welrovan.theme.store.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The store's wallpaper storage: saved wallpapers (*.jpg) in storageDir with their thumbnails
 * (*.png) in storageDir/thumb/, and theme thumbnails in rootPath/Cache/.
 */
public final class FileUtils {
    /**
     * Both paths are computed once, when the class loads. They are public and mutable, and every
     * method below builds its paths from them.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/.launcher/store/";
    public static String storageDir = rootPath + "wallpaper/";

    private FileUtils() {
    }

    /**
     * mkdirs creates any missing parent folders and does nothing when the folders already exist.
     */
    public static void init() {
        new File(rootPath + "Cache/").mkdirs();
        new File(storageDir + "thumb/").mkdirs();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The thumbnails of the saved wallpapers, newest first. */
    public static List<String> listWallpapers() {
        List<String> paths = new ArrayList<>();
        // listFiles gives null when the folder is missing or cannot be read, and the result is
        // then an empty list.
        File[] files = new File(storageDir + "thumb/").listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b against a puts the largest modification time first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Only regular files ending in .png are kept, so stray files in the folder are
                // skipped.
                if (file.isFile() && file.getName().endsWith(".png")) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    public static void deleteFile(String name) {
        // name is resolved inside storageDir.
        new File(storageDir, name).delete();
    }

    public static void deleteThumbnail(String name) {
        new File(storageDir + "thumb/", name).delete();
    }

    /** The file path behind a file or media Uri; null when it has none. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Asks the media provider for the DATA column; providers without that column or
                // row end up returning null.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** Whether the wallpaper of this name ("/name.jpg") is saved already. */
    public static boolean isCached(String name) {
        return new File(storageDir + name).exists();
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Saves the picture behind uri as the wallpaper of this name ("/name.jpg"). */
    public static void copyToCache(Context context, Uri uri, String name) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Creates the folders before the output file is opened.
            init();
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(storageDir + name);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            // Any failure is only reported; the method still returns normally.
            CrashReporter.report(e);
        } finally {
            StreamUtils.close(in);
            StreamUtils.close(out);
        }
    }

    /** Saves the thumbnail of this name ("/name.png"). */
    public static void saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            init();
            out = new FileOutputStream(storageDir + "thumb/" + name);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            CrashReporter.report(e);
        } finally {
            StreamUtils.close(out);
        }
    }
}
