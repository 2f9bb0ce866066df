/*
 * Stores the icon editor's per-app overrides. A name goes into a private SharedPreferences file
 * under the key pkg/cls, and a picture goes into a PNG named pkg_cls.png in the app's
 * files/changeicon folder. One shared instance, built on the application context, handles the
 * names. The picture methods are static and find the folder through LauncherApplication.
 * removeValue clears the name and the picture together, while setValue and saveBmp write them
 * separately.
 */
package com.nl.launcher.desktop;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nl.launcher.LauncherApplication;
import com.nl.launcher.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The names and pictures the user gave apps in the icon editor, kept by component
 * (package and class).
 */
public final class ChangeIconPreference {
    private static final String PREFS = "change_icon_preference";
    private static ChangeIconPreference sInstance;
    private final SharedPreferences mPrefs;

    private ChangeIconPreference(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ChangeIconPreference getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context means the singleton does not hold on to whichever
            // activity asked for it first.
            sInstance = new ChangeIconPreference(context.getApplicationContext());
        }
        return sInstance;
    }

    private static String key(String pkg, String cls) {
        return pkg + "/" + cls;
    }

    /** Keeps the name of the component; false when there is no component to keep it under. */
    public boolean setValue(String pkg, String cls, String name) {
        // Both parts must be non-null and at least one must be non-empty. For example, pkg "" with
        // cls "" is refused, while pkg "" with cls "Main" is kept under "/Main".
        if (pkg == null || cls == null || (pkg.length() == 0 && cls.length() == 0)) {
            return false;
        }
        // apply writes to disk in the background, but the new value can be read at once through
        // getValue.
        mPrefs.edit().putString(key(pkg, cls), name).apply();
        return true;
    }

    /** The name kept for the component, or null. */
    public String getValue(String pkg, String cls) {
        return mPrefs.getString(key(pkg, cls), null);
    }

    /** Forgets the name and picture of the component. */
    public void removeValue(String pkg, String cls) {
        mPrefs.edit().remove(key(pkg, cls)).apply();
        File f = iconFile(pkg, cls);
        if (f != null) {
            f.delete();
        }
    }

    private static File iconFile(String pkg, String cls) {
        Context context = LauncherApplication.getContext();
        // Without an application context there is no folder, so every picture method does nothing
        // or returns null.
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "changeicon");
        dir.mkdirs();
        return new File(dir, pkg + "_" + cls + ".png");
    }

    /** The picture kept for the component (the app's icon in the drawer); null when none. */
    public static Bitmap loadBmp(String pkg, String cls) {
        File f = iconFile(pkg, cls);
        return f == null || !f.isFile() ? null : BitmapFactory.decodeFile(f.getPath());
    }

    /** Keeps the picture of the component as a PNG file. */
    public static void saveBmp(Bitmap bitmap, String pkg, String cls) {
        File f = iconFile(pkg, cls);
        if (f == null || bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            f.delete();
        } finally {
            IOUtil.close(out);
        }
    }
}
