/*
 * Static helpers for the launcher's DIY theme feature: scaling and compositing bitmaps into
 * decorated icons, saving images and setting the wallpaper, copying and deleting theme folders,
 * loading icons from another package's resources, and storing cloud config data. clipBitmap chains
 * scaleBitmap, addBlankBaseToBitmap and combineBitmap, and the last two recycle bitmaps handed to
 * them, so a caller must not reuse a bitmap after passing it into either. Version numbers are kept
 * in the SharedPreferences file named by DIY_Theme, while the raw config JSON is written to and
 * read back from the files at ICON_PACK_PATH and DECORATE_PATH.
 */
package com.nl.launcher.diytheme.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.welrovan.nl.R;
import com.nl.launcher.DeviceProfile;
import com.nl.launcher.DynamicGrid;
import com.nl.launcher.util.FileUtil;
import com.nl.launcher.util.IOUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class DIYUtils {


    /**
     * Writes the bitmap as PNG into filepath/filename. mkdir creates only the last directory
     * level, so the parent of filepath must already exist. Failures are only printed, so the
     * caller cannot tell whether the file was written.
     */
    public static void saveImage(Bitmap bitmap, String filepath, String filename) {
        File file = new File(filepath);
        if (!file.exists()) {
            file.mkdir();
        }

        File bitmapfile = new File(file, filename);
        FileOutputStream filerOutputStream = null;
        try {
            filerOutputStream = new FileOutputStream(bitmapfile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    filerOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If opening the stream failed, filerOutputStream is still null here, and the
            // resulting NullPointerException is caught and ignored.
            try {
                filerOutputStream.flush();
                filerOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {

            }

        }
    }

    /**
     * Returns null for a null or recycled input; otherwise returns a new w x h ARGB_8888 bitmap
     * and leaves base untouched. The axes scale independently, so the aspect ratio is not kept: a
     * 100x50 source scaled to 200x200 gives sx = 2.0 and sy = 4.0.
     */
    public static Bitmap scaleBitmap(Bitmap base, int w, int h) {
        Bitmap bitmap = null;
        if (base != null && !base.isRecycled()) {
            int srcWidth = base.getWidth();
            int srcHeight = base.getHeight();
            BitmapDrawable drawable = new BitmapDrawable(base);
            drawable.setBounds(new Rect(0, 0, srcWidth, srcHeight));
            float sx = w * 1.0f / base.getWidth();
            float sy = h * 1.0f / base.getHeight();
            bitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            canvas.scale(sx, sy);

            drawable.draw(canvas);

            // Detaches the canvas from the new bitmap once drawing is done.
            canvas.setBitmap(null);
        }

        return bitmap;
    }


    /**
     * Centers base on a transparent w x h bitmap. If base is larger, the offsets go negative and
     * its edges are cropped: a 110-wide base with w = 100 gives l = -5, trimming 5 px from each
     * side. base is recycled, so the caller must drop it.
     */
    public static Bitmap addBlankBaseToBitmap(Bitmap base, int w, int h) {

        Bitmap resultbBbitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultbBbitmap);
        int newW = base.getWidth();
        int newH = base.getHeight();
        int l = (w - newW) / 2;
        int t = (h - newH) / 2;
        Paint paint = new Paint();
        paint.setColor(0xff424242);
        paint.setAntiAlias(true);
        canvas.drawBitmap(base, l, t, paint);

        // Recycling happens only after drawBitmap has copied the pixels into the result.
        base.recycle();

        canvas.setBitmap(null);
        return resultbBbitmap;
    }

    /**
     * Returns a new bitmap the size of base with overlay drawn centered on top, or null when base
     * is null. When base is non-null, overlay must be non-null. Both inputs are recycled.
     */
    public static Bitmap combineBitmap(Bitmap base, Bitmap overlay) {

        Bitmap resultbBbitmap = null;

        if (base != null) {
            int w = base.getWidth();
            int h = base.getHeight();

            int newW = overlay.getWidth();
            int newH = overlay.getHeight();

            resultbBbitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultbBbitmap);


            canvas.drawBitmap(base, 0, 0, null);


            int l = (w - newW) / 2;
            int t = (h - newH) / 2;
            canvas.drawBitmap(overlay, l, t, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);


            canvas.restore();

            base.recycle();
            overlay.recycle();
        }

        return resultbBbitmap;
    }


    /**
     * Sets the wallpaper by compressing bm to JPEG in memory and passing that stream to
     * WallpaperManager. sprite supplies the suggested desired size, truncated to ints and
     * suggested both before and after setStream. Returns false if any exception occurs, otherwise
     * true.
     */
    public static boolean realSetWallpaper(Context who, Bitmap bm,
                                           PointF sprite) {
        WallpaperManager wpm = WallpaperManager.getInstance(who
                .getApplicationContext());
        wpm.suggestDesiredDimensions((int) sprite.x, (int) sprite.y);
        try {
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, tmpOut);
            byte[] outByteArray = tmpOut.toByteArray();
            wpm.setStream(new ByteArrayInputStream(outByteArray));
            wpm.suggestDesiredDimensions((int) sprite.x, (int) sprite.y);
            return true;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes depth-first, clearing children before the directory itself, because File.delete
     * removes only empty directories. A path that is neither a file nor a directory is left alone,
     * and individual delete results are ignored.
     */
    public static void delete(File f) {
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File delFile[] = f.listFiles();
            if (delFile == null || delFile.length == 0) {
                f.delete();
            } else {
                for (int i = 0; i < delFile.length; i++) {
                    File delF = delFile[i];
                    delete(delF);
                }
                f.delete();
            }
        }
    }

    /**
     * True only when path is a directory with at least one entry; File.list returns null for a
     * non-directory or on an I/O error.
     */
    public static boolean checkResAvailable(String path) {
        boolean result = false;

        File file = new File(path);
        String[] c = file.list();

        if (c != null) {
            if (c.length > 0) {
                result = true;
            }

        }
        return result;
    }


    /**
     * Returns the current system wallpaper's bitmap, or null when WallpaperManager has no
     * drawable. The cast assumes the drawable is a BitmapDrawable.
     */
    public static Bitmap getCurrentWallpaper(Context context) {
        WallpaperManager mWallpaperManager = WallpaperManager
                .getInstance(context);

        DisplayMetrics dm = new DisplayMetrics();

        android.view.WindowManager wm = (android.view.WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        @SuppressWarnings("deprecation")
        Drawable drawable = mWallpaperManager
                .getDrawable();
        Bitmap bitmap;

        if (drawable == null) {
            bitmap = null;
        } else {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();


        }
        return bitmap;
    }


    /**
     * Recursively copies a folder, skipping the wallpaper and the icon decoration images.
     */
    public static void copyFolder(String srcPath, String desPath) {
        try {
            (new File(desPath)).mkdirs();
            File a = new File(srcPath);
            String[] file = a.list();
            File temp = null;
            // The four skipped names are checked at every directory level, because each recursive
            // call repeats the same test. Any exception aborts the rest of the copy, which can
            // leave the destination partly filled.
            for (int i = 0; i < file.length; i++) {
                if (TextUtils.equals(file[i], "wallpaper.jpg")
                        || TextUtils.equals(file[i], "theme_back_icon.png")
                        || TextUtils.equals(file[i], "theme_mask_icon.png")
                        || TextUtils.equals(file[i], "theme_up_icon.png")) {
                    continue;
                }

                // Avoids a doubled separator when srcPath already ends with one.
                if (srcPath.endsWith(File.separator)) {
                    temp = new File(srcPath + file[i]);
                } else {
                    temp = new File(srcPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(desPath
                            + "/" + (temp.getName()).toString());
                    // Copies in 5 KB chunks, writing only len bytes so the final partial read
                    // isn't padded.
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {
                    copyFolder(srcPath + "/" + file[i], desPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("\u590d\u5236\u6574\u4e2a\u6587\u4ef6\u5939\u5185\u5bb9\u64cd\u4f5c\u51fa\u9519");
            e.printStackTrace();
        }
    }

    /**
     * Plain existence check on THEME_FILE_PATH + name; name is appended with no separator added.
     */
    public static boolean checkLocalDIYThemeExists(String name) {
        String path = FileUtil.THEME_FILE_PATH + name;
        File themePath = new File(path);
        return themePath.exists();
    }

    /**
     * Returns true only when theme_mask_icon.png exists under path and decodes as an image. The
     * decode loads the whole image just to test this.
     */
    public static boolean checkCurThemeHasDecorate(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path + "/theme_mask_icon.png");
        if (bitmap == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clips the icon to the shape of the back image, places it on the up image
     * and optionally covers it with the mask image.
     */
    public static BitmapDrawable clipBitmap(Bitmap scaleBitmap, Bitmap back_bitmap, Bitmap up_bitmap, Bitmap mask_bitmap) {
        // Output size is square and based only on the icon's width; its height is ignored.
        int width = scaleBitmap.getWidth();

        int defaultIconWidth = width;
        int defaultIconHeight = width;

        // The icon is enlarged by 10% and then cropped back to its original size, which trims its
        // border. With width 100 it is scaled to 110x110, and addBlankBaseToBitmap then centers it
        // in 100x100, removing 5 px per side and recycling the 110 px intermediate.
        int newWidth = (int) (width * 1.1f);
        int newHeight = (int) (width * 1.1f);

        scaleBitmap = scaleBitmap(scaleBitmap, newWidth, newHeight);

        scaleBitmap = addBlankBaseToBitmap(scaleBitmap,
                defaultIconWidth, defaultIconHeight);

        // back, up and mask images are all scaled to the same square. up_bitmap must be non-null
        // and not recycled, since its size is read below, while a null mask_bitmap simply becomes
        // null here and is handled at the end.
        back_bitmap = scaleBitmap(back_bitmap,
                defaultIconWidth, defaultIconHeight);

        up_bitmap = scaleBitmap(up_bitmap,
                defaultIconWidth, defaultIconHeight);
        mask_bitmap = scaleBitmap(mask_bitmap,
                defaultIconWidth, defaultIconHeight);

        Bitmap mask = Bitmap.createBitmap(up_bitmap.getWidth(),
                up_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);


        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setColor(0xff424242);
        paint.setAntiAlias(true);

        Rect rectF = new Rect(0, 0, up_bitmap.getWidth(), up_bitmap.getHeight());
        Rect rect = new Rect(0, 0, up_bitmap.getWidth(), up_bitmap.getHeight());

        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas, smoothing the
        // clipped edges.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The back image is drawn first so its alpha acts as the shape for the next draw.
        canvas.drawBitmap(back_bitmap, 0, 0, paint);

        // SRC_IN keeps icon pixels only where the back image is opaque. The icon takes the back
        // image's outline, and the back image's own colors are replaced.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleBitmap, rectF, rect, paint);

        canvas.setBitmap(null);


        Bitmap finalResult = null;
        // combineBitmap recycles both of its arguments, so the scaled up image, the clipped layer
        // and the intermediate from the first call are all freed. The final result stacks up, then
        // the clipped icon, then mask_bitmap on top. All layers are the same size, so the
        // centering offsets are 0.
        if (mask_bitmap != null) {

            up_bitmap = combineBitmap(up_bitmap, mask);
            finalResult = combineBitmap(up_bitmap, mask_bitmap);
        } else {
            finalResult = combineBitmap(up_bitmap, mask);
        }

        return new BitmapDrawable(finalResult);
    }

    /**
     * Looks up drawableName as a drawable in packageName's resources. Returns null when res is
     * null, the name is empty, or getIdentifier returns 0 because no such resource exists.
     */
    public static Drawable getOtherThemeIcon(Resources res, String packageName, String drawableName, Context context) {
        Drawable dr = null;
        if (res == null) {

        } else {
            if (!TextUtils.isEmpty(drawableName)) {
                int iconId = res.getIdentifier(
                        drawableName, "drawable", packageName);
                if (iconId != 0) {
                    dr = getFullResIcon(res, iconId, context);
                }
            }
        }
        return dr;
    }

    /**
     * Loads the icon at the launcher icon density, falling back to the system default app icon.
     */
    private static Drawable getFullResIcon(Resources resources, int iconId, Context context) {
        Drawable d;
        // Converts the configured icon size from dp to px and asks DeviceProfile for the matching
        // density, so the drawable is loaded at the resolution the launcher will draw it.
        int iconDpi = DeviceProfile.getLauncherIconDensity(DynamicGrid.pxFromDp(context.getResources().getInteger(R.integer.config_icon_size), context.getResources().getDisplayMetrics()));
        try {
            d = resources.getDrawableForDensity(iconId, iconDpi);
        } catch (Resources.NotFoundException e) {
            d = null;
        } catch (Exception e) {
            d = null;
        } catch (Error e) {
            d = null;
        }

        if (d == null) {
            // Falls back to the platform's default app icon from the system resources.
            d = getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon, context);
        }

        return d;
    }

    /**
     * commit writes synchronously; its success flag is ignored.
     */
    public static void saveIconPackVersion(Context c,int version){
        c.getSharedPreferences(DIY_Theme, Context.MODE_PRIVATE)
                .edit().putInt(ICON_PACK_VER, version).commit();
    }

    public static void saveDecorateVersion(Context c,int version){
        c.getSharedPreferences(DIY_Theme, Context.MODE_PRIVATE)
                .edit().putInt(DECORATE_VER, version).commit();
    }

    /**
     * Returns 0 when no version has been saved yet.
     */
    public static int getIconPackVersion(Context c){
        return c.getSharedPreferences(DIY_Theme, Context.MODE_PRIVATE)
                .getInt(ICON_PACK_VER, 0);

    }
    public static int getDecorateVersion(Context c){
        return c.getSharedPreferences(DIY_Theme, Context.MODE_PRIVATE)
                .getInt(DECORATE_VER, 0);

    }


    /**
     * Reads the "version" field of a config JSON as text and parses it as an int, for example
     * {"version":"3"} gives 3. Malformed JSON or a missing key leaves the result at 0.
     */
    public static int getIconPackVersion(String jsonStr){
        int version = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String v = jsonObject.getString("version") ;
            version = Integer.parseInt(v);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return version;
    }

    /**
     * Same parsing as getIconPackVersion(String), applied to the decoration config.
     */
    public static int getDecorateVersion(String jsonStr){
        int version = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String v = jsonObject.getString("version") ;
            version = Integer.parseInt(v);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return version;
    }


    /**
     * File locations for the two cloud configs and the preference keys and file name for their
     * versions. The fields are public and not final.
     */
    public static String ICON_PACK_PATH = FileUtil.THEME_FILE_PATH + "/diy_theme_icons_pack_cloud_cfg";
    public static String DECORATE_PATH = FileUtil.THEME_FILE_PATH + "/diy_theme_base_up_mask_cloud_conf";
    public static String ICON_PACK_VER = "icon_pack_version";
    public static String DECORATE_VER = "decorate_version";
    public static String DIY_Theme = "diy_themes";

    /**
     * Replaces the whole config file at ICON_PACK_PATH with the bytes of jsonStr. Errors are only
     * printed.
     */
    public static void saveOnLineIconPackConfig(String jsonStr){
        try {
            File config = new File(ICON_PACK_PATH);
            FileOutputStream fo = new FileOutputStream(config);
            fo.write(jsonStr.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveOnLineIconPackConfig, but writes to DECORATE_PATH.
     */
    public static void saveOnLineDecorateConfig(String jsonStr){
        try {
            File config = new File(DECORATE_PATH);
            FileOutputStream fo = new FileOutputStream(config);
            fo.write(jsonStr.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the file can't be opened or read. readLine strips line breaks, so the lines
     * are joined with nothing between them, which leaves JSON content unchanged in meaning.
     */
    public static String getOnLineIconPackConfig() {
        String result = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(ICON_PACK_PATH);
        } catch (Exception e1) {

        }

        if (fis != null) {

            BufferedReader bis = null;
            try {
                StringBuffer sb = new StringBuffer();
                bis = new BufferedReader(new InputStreamReader(fis,
                        "UTF-8"));

                String data = null;
                while ((data = bis.readLine()) != null) {
                    sb.append(data);
                }

                result = sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing fis releases the file handle even when reading fails partway.
                IOUtil.close(fis);
            }
        }
        return result;
    }

    /**
     * Same reading logic as getOnLineIconPackConfig, applied to DECORATE_PATH.
     */
    public static String getOnLineDecorateConfig() {
        String result = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(DECORATE_PATH);
        } catch (Exception e1) {

        }

        if (fis != null) {

            BufferedReader bis = null;
            try {
                StringBuffer sb = new StringBuffer();
                bis = new BufferedReader(new InputStreamReader(fis,
                        "UTF-8"));

                String data = null;
                while ((data = bis.readLine()) != null) {
                    sb.append(data);
                }

                result = sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtil.close(fis);
            }
        }
        return result;
    }
}
