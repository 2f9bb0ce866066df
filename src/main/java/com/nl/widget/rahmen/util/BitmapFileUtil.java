/*
 * Saves a bitmap as a PNG file in the app's private file area and later decodes such a file back
 * by name. The name returned by saveBitmapToFile is the one loadBitmap expects, and an empty
 * string means the save failed.
 */
package com.nl.widget.rahmen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public final class BitmapFileUtil {

    public static String saveBitmapToFile(Context ctx, Bitmap bitmap) {
        OutputStream os = null;
        // The name is the current time in milliseconds, so two saves in the same millisecond write
        // to the same file.
        String filename = new Date().getTime() +".png";
        try {
            os = ctx.openFileOutput(filename, Context.MODE_MULTI_PROCESS);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Callers get an empty string instead of an exception when the save fails.
            filename = "";
            e.printStackTrace();
        } finally {
            try {
                os.flush();
                os.close();
            } catch (Exception e) {
                
            }
        }

        return filename;
    }

    /**
     * Returns null when the file is missing or the stream cannot be decoded as an image.
     */
    public static Bitmap loadBitmap(Context ctx, String name) {
        Bitmap bitmap = null;
        try {
            InputStream is = ctx.openFileInput(name);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

}
