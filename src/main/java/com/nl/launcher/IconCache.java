/*
 * Keeps one icon bitmap and label per activity of the current user, keyed by ComponentKey, and
 * fills app, shortcut and package items from it. A miss in cacheLocked loads the label from the
 * ResolveInfo and picks the icon in a fixed order: a picture from the icon editor, then the
 * theme's own drawable, then the app's icon set on the theme's background, then the shared default
 * icon. Every read and write of the map, and of the lazily loaded ThemeUtil, happens under the
 * lock of mCache, so the worker thread and the main thread can share them. flush, remove and
 * removeIconsForPkg drop entries so the next request loads them again. updateIconInBackground does
 * the loading on the model's worker looper and hands the item back on the main thread.
 */
package com.nl.launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nl.launcher.compat.UserHandleCompat;
import com.nl.launcher.desktop.ChangeIconPreference;
import com.nl.launcher.mode.PackageItemInfo;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.theme.ThemeUtil;
import com.nl.launcher.util.ComponentKey;
import com.welrovan.theme.store.util.ThemeFiles;

import java.io.File;
import java.util.HashMap;

/**
 * Cache of application icons and labels, loaded from the PackageManager.
 */
public class IconCache {
    private static final String TAG = "Launcher.IconCache";

    /** A view whose item gets its high-resolution icon later. */
    public interface ReapplyItemInfo {
        /**
         * Called on the main thread with the same item object the load filled in, and only when
         * the request was not cancelled.
         */
        void reapplyItemInfo(ItemInfo info);
    }

    /** A background icon load; cancel() keeps its result from being applied. */
    public class IconLoadRequest {
        private final Runnable mRunnable;
        /**
         * volatile because cancel() sets it on one thread and the runnable that
         * updateIconInBackground posts reads it on the main thread.
         */
        private volatile boolean mCancelled;

        IconLoadRequest(Runnable runnable) {
            mRunnable = runnable;
        }

        public void cancel() {
            mCancelled = true;
            // Removing the runnable stops a load that has not started yet; a load already running
            // still fills the item, and only the reapply is skipped through mCancelled.
            mWorkerHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * A mutable slot in mCache; its fields are only written while the mCache lock is held.
     */
    private static class CacheEntry {
        public Bitmap icon;
        public CharSequence title;
    }

    private static final int INITIAL_ICON_CACHE_CAPACITY = 50;

    private final Bitmap mDefaultIcon;
    private final Context mContext;
    private final PackageManager mPackageManager;
    /**
     * Guarded by synchronizing on the map itself. The 50 is only an initial capacity; the map
     * grows until flush or remove empties it.
     */
    private final HashMap<ComponentKey, CacheEntry> mCache =
            new HashMap<ComponentKey, CacheEntry>(INITIAL_ICON_CACHE_CAPACITY);
    /**
     * The density every getDrawableForDensity call uses, so icons come at the launcher's
     * large-icon density rather than the screen's.
     */
    private final int mIconDpi;
    /**
     * Background loads run on the model's worker looper, the thread LauncherModel hands out.
     */
    private final Handler mWorkerHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public IconCache(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mContext = context;
        mPackageManager = context.getPackageManager();
        mIconDpi = activityManager.getLauncherLargeIconDensity();
        mWorkerHandler = new Handler(LauncherModel.getWorkerLooper());
        // need to set mIconDpi before getting default icon
        mDefaultIcon = makeDefaultIcon();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * An icon of a theme kept on the storage (a downloaded or DIY theme): the file
     * &lt;theme folder&gt;/&lt;themeFileName&gt;/&lt;iconName&gt;.png, or null when there is none.
     */
    public static Drawable getIconFromSdCard(String iconName, String themeFileName) {
        if (iconName == null || themeFileName == null || themeFileName.length() == 0) {
            return null;
        }
        // ThemeFiles.baseDir is joined to the folder name by plain string concatenation, so it
        // must end with a separator for the path to come out right.
        File file = new File(ThemeFiles.baseDir + themeFileName, iconName + ".png");
        if (!file.isFile()) {
            return null;
        }
        // decodeFile returns null for a file that is not a decodable image, which ends in the null
        // return below.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        Context context = LauncherApplication.getContext();
        // With a context the drawable takes the resources' density; the one-argument constructor
        // is only the fallback when LauncherApplication has no context.
        return context != null ? new BitmapDrawable(context.getResources(), bitmap)
                : new BitmapDrawable(bitmap);
    }

    public Drawable getFullResDefaultActivityIcon() {
        // Resources.getSystem() holds the platform's default app icon, so this works for any
        // package.
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d;
        try {
            // getDrawableForDensity throws NotFoundException for an unknown id; that case and a
            // null result both end in the platform default.
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
            d = null;
        }
        return (d != null) ? d : getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(String packageName, int iconId) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        // An iconId of 0 means no icon resource, so it goes straight to the default instead of a
        // failing lookup.
        if (resources != null && iconId != 0) {
            return getFullResIcon(resources, iconId);
        }
        return getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(ResolveInfo info) {
        // Delegates to the ActivityInfo overload; info must not be null.
        return getFullResIcon(info.activityInfo);
    }

    /** The activity's own icon at the launcher's density, or the app's, or the default one. */
    public Drawable getFullResIcon(ActivityInfo info) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            // getIconResource gives the activity's icon, or the application's when the activity
            // has none; 0 when neither is set.
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        Drawable d = null;
        try {
            // loadIcon is the PackageManager's own lookup, tried when the resources could not be
            // opened or had no icon id; any exception from it is swallowed so one broken package
            // can't stop the cache.
            d = info.loadIcon(mPackageManager);
        } catch (Exception e) {
            // falls back to the default icon
        }
        return d != null ? d : getFullResDefaultActivityIcon();
    }

    private Bitmap makeDefaultIcon() {
        Drawable d = getFullResDefaultActivityIcon();
        // Intrinsic sizes are -1 for drawables without a size, and createBitmap rejects sizes
        // below 1, hence a floor of 1 pixel each way.
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(c);
        // Detaches the canvas from the bitmap so the canvas holds no reference to it.
        c.setBitmap(null);
        return b;
    }

    /** Removes the cached icon and label of one activity, e.g. when its app was updated. */
    public void remove(ComponentName componentName) {
        synchronized (mCache) {
            // Only the entry of the current user is removed, since the key is built with
            // myUserHandle exactly as in cacheLocked.
            mCache.remove(new ComponentKey(componentName, UserHandleCompat.myUserHandle()));
        }
    }

    /** Removes the cached icons and labels of all activities of the package. */
    public void removeIconsForPkg(String packageName) {
        synchronized (mCache) {
            // Iterator.remove is used because removing through the map while walking its key set
            // would throw ConcurrentModificationException.
            java.util.Iterator<ComponentKey> it = mCache.keySet().iterator();
            while (it.hasNext()) {
                if (it.next().componentName.getPackageName().equals(packageName)) {
                    it.remove();
                }
            }
        }
    }

    /** Empties the cache, e.g. after the icon theme changed. */
    public void flush() {
        synchronized (mCache) {
            // Clearing the map and the theme under the same lock means no load can pair the old
            // theme with the emptied cache.
            mCache.clear();
            // The theme is read again with the next icon.
            mThemeUtil = null;
        }
    }

    /**
     * Puts the icon and label the user chose for an activity in place of the app's own, until
     * the cache is flushed.
     */
    public void resetComponentNameCache(ComponentKey key, Bitmap icon, String title) {
        synchronized (mCache) {
            // The entry is overwritten in place or created; cacheLocked then finds it and skips
            // loading, so the chosen icon and title win over the editor picture, the theme and the
            // app's own.
            CacheEntry entry = mCache.get(key);
            if (entry == null) {
                entry = new CacheEntry();
                mCache.put(key, entry);
            }
            entry.icon = icon;
            entry.title = title;
        }
    }

    /** Fills in the title and icon of an app from the cache (loading them if needed). */
    public void getTitleAndIcon(AppInfo application, ResolveInfo info) {
        synchronized (mCache) {
            // cacheLocked needs the lock held; the lock also keeps the item from reading a
            // half-written entry.
            CacheEntry entry = cacheLocked(application.componentName, info);
            application.title = entry.title;
            application.iconBitmap = entry.icon;
            application.usingLowResIcon = false;
        }
    }

    /** Fills in the title and icon of a shortcut to an activity. */
    public void getTitleAndIcon(ShortcutInfo shortcut) {
        // A shortcut without an intent or an explicit component can't be looked up, so it gets the
        // shared default icon and keeps its title.
        ComponentName component = shortcut.intent != null ? shortcut.intent.getComponent() : null;
        if (component == null) {
            shortcut.setIcon(mDefaultIcon);
            return;
        }
        synchronized (mCache) {
            // When the activity no longer resolves, resolveInfo is null and cacheLocked stores an
            // entry with the short class name and the default icon; that entry stays until remove,
            // removeIconsForPkg or flush.
            ResolveInfo resolveInfo = mPackageManager.resolveActivity(shortcut.intent, 0);
            CacheEntry entry = cacheLocked(component, resolveInfo);
            shortcut.title = entry.title;
            shortcut.setIcon(entry.icon);
            shortcut.usingLowResIcon = false;
        }
    }

    public Bitmap getIcon(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // Implicit intents get the default icon, and nothing is cached for them.
            return mDefaultIcon;
        }
        synchronized (mCache) {
            ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
            // Unlike getTitleAndIcon(ShortcutInfo), an activity that does not resolve is not
            // cached here, so a later call loads it once it resolves.
            if (resolveInfo == null) {
                return mDefaultIcon;
            }
            return cacheLocked(component, resolveInfo).icon;
        }
    }

    public Bitmap getIcon(ComponentName component) {
        // ACTION_MAIN with the component set lets resolveActivity find that exact activity; a null
        // component ends in the default icon through getIcon(Intent).
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(component);
        return getIcon(intent);
    }

    public Bitmap getIcon(ComponentName component, ResolveInfo resolveInfo) {
        synchronized (mCache) {
            // Null input returns null, not the default icon, so callers must handle it.
            if (resolveInfo == null || component == null) {
                return null;
            }
            return cacheLocked(component, resolveInfo).icon;
        }
    }

    public boolean isDefaultIcon(Bitmap icon) {
        // Identity, not content: only the shared mDefaultIcon instance counts, so a copy of it or
        // a bitmap drawn from the same drawable reads as not default.
        return mDefaultIcon == icon;
    }

    /** Fills in the icon of a package item from its application's icon. */
    public void getTitleAndIconForApp(PackageItemInfo infoOut) {
        try {
            // Nothing here is cached: each call loads the label and icon from the PackageManager
            // again.
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(infoOut.packageName, 0);
            infoOut.title = appInfo.loadLabel(mPackageManager);
            infoOut.iconBitmap = Utilities.createIconBitmap(appInfo.loadIcon(mPackageManager), mContext);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package keeps whatever title the item had and only swaps in the default
            // icon.
            infoOut.iconBitmap = mDefaultIcon;
        }
        infoOut.usingLowResIcon = false;
    }

    /**
     * Loads the full icon of the item on the worker thread and hands the item back to the caller
     * on the main thread, unless the request was cancelled first.
     */
    public IconLoadRequest updateIconInBackground(final ReapplyItemInfo caller, final ItemInfo info) {
        // A one-element array lets the runnable reach the IconLoadRequest, which can only be built
        // after the runnable exists.
        final IconLoadRequest[] holder = new IconLoadRequest[1];
        Runnable request = new Runnable() {
            @Override
            public void run() {
                if (info instanceof AppInfo) {
                    AppInfo app = (AppInfo) info;
                    // An AppInfo without an intent is resolved from its component with
                    // ACTION_MAIN.
                    Intent intent = app.intent != null ? app.intent : new Intent(Intent.ACTION_MAIN)
                            .setComponent(app.componentName);
                    ResolveInfo ri = mPackageManager.resolveActivity(intent, 0);
                    if (ri != null) {
                        // getTitleAndIcon takes the mCache lock itself, so this worker thread
                        // waits while the main thread reads the cache.
                        getTitleAndIcon(app, ri);
                    } else {
                        app.iconBitmap = mDefaultIcon;
                        app.usingLowResIcon = false;
                    }
                } else if (info instanceof ShortcutInfo) {
                    ((ShortcutInfo) info).updateIcon(IconCache.this);
                    ((ShortcutInfo) info).usingLowResIcon = false;
                } else if (info instanceof PackageItemInfo) {
                    getTitleAndIconForApp((PackageItemInfo) info);
                }
                // The item is filled on the worker thread and only handed to the view on the main
                // thread, where mCancelled is checked last.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!holder[0].mCancelled) {
                            caller.reapplyItemInfo(info);
                        }
                    }
                });
            }
        };
        holder[0] = new IconLoadRequest(request);
        mWorkerHandler.post(request);
        return holder[0];
    }

    private CacheEntry cacheLocked(ComponentName componentName, ResolveInfo info) {
        // Callers hold the mCache lock; entries are always keyed for the current user.
        ComponentKey key = new ComponentKey(componentName, UserHandleCompat.myUserHandle());
        CacheEntry entry = mCache.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            // The entry is in the map before it is filled; with a null ResolveInfo it gets only
            // the fallbacks below, and those are kept.
            mCache.put(key, entry);

            if (info != null) {
                entry.title = info.loadLabel(mPackageManager);
                // A picture the icon editor kept for the app stands before the theme's icon.
                entry.icon = ChangeIconPreference.loadBmp(componentName.getPackageName(),
                        componentName.getClassName());
                if (entry.icon == null) {
                    entry.icon = createThemedIconBitmap(componentName, info);
                }
            }
            if (entry.title == null) {
                // The short class name as a last-resort label, e.g. com.example/com.example.Main
                // gives .Main.
                entry.title = componentName.getShortClassName();
            }
            if (entry.icon == null) {
                entry.icon = mDefaultIcon;
            }
        }
        return entry;
    }

    private ThemeUtil mThemeUtil;

    /**
     * The icon theme the settings name (SettingData.getThemePackageName), loaded once; a theme
     * that cannot be loaded leaves the helper without entries, so the apps keep their own icons.
     */
    public ThemeUtil getThemeUtil() {
        synchronized (mCache) {
            // Loaded once under the cache lock; flush sets it back to null so the next icon reads
            // the theme setting again.
            if (mThemeUtil == null) {
                mThemeUtil = new ThemeUtil(true);
                try {
                    mThemeUtil.setThemePackage(mContext, SettingData.getThemePackageName(mContext));
                } catch (Exception e) {
                    // The helper is kept even when loading failed, so a broken theme is not
                    // retried on every icon until the next flush.
                    Log.w(TAG, "Icon theme not loaded: " + e);
                }
            }
            return mThemeUtil;
        }
    }

    /**
     * The theme's own icon for the activity: the drawable the theme maps the component to (today's
     * one for a calendar), from the theme package or else from the stored theme's folder; null
     * when the theme has none for it.
     */
    private Drawable getThemedIcon(ComponentName componentName) {
        ThemeUtil theme = getThemeUtil();
        // The theme's maps are looked up by ComponentName.toString(), which gives
        // ComponentInfo{package/class}.
        String key = componentName.toString();
        String name = theme.getCalendarDrawableName(key);
        if (name == null) {
            name = theme.getDrawableName(key);
        }
        if (name == null) {
            return null;
        }
        String themePackage = theme.getThemePackageName();
        if (themePackage != null) {
            try {
                // The built-in themes are this app's own resources.
                Resources res = themePackage.equals(mContext.getPackageName()) ? mContext.getResources()
                        : mPackageManager.getResourcesForApplication(themePackage);
                // getIdentifier returns 0 for a missing name, which falls through to the stored
                // theme folder.
                int id = res.getIdentifier(name, "drawable", themePackage);
                if (id > 0) {
                    return getFullResIcon(res, id);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not an installed pack: the stored theme's folder may have it
            }
        }
        // Reached when no theme package is set, when it is not installed, or when it lacks the
        // drawable; null when the folder has no file either.
        return getIconFromSdCard(name, SettingData.getThemeFileName(mContext));
    }

    private static Bitmap toBitmap(Drawable d, Context context) {
        if (d == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned as it is, not copied, so callers must not
        // recycle it.
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        return Utilities.createIconBitmap(d, context);
    }

    /**
     * The icon set on the theme's background, under its "upon" layer and cut by its mask, as the
     * theme draws icons it has no own drawable for. key picks the background (apps with the same
     * first letter share one). Without a theme background the icon comes back as it is.
     */
    public Drawable attachBelowUponBitmapDrawable(BitmapDrawable icon, String key) {
        ThemeUtil theme = getThemeUtil();
        Bitmap back = toBitmap(theme.getIconBackgroundDrawable(key), mContext);
        // Without a background, or with an icon that has no bitmap, nothing is merged and the very
        // same drawable object comes back; createThemedIconBitmap relies on that identity.
        if (back == null || icon.getBitmap() == null) {
            return icon;
        }
        Bitmap upon = toBitmap(theme.getUponDrawable(key), mContext);
        // The mask is only used when the theme says it supports one; otherwise mergeBitmap gets
        // null.
        Bitmap mask = theme.supportIconMask() ? toBitmap(theme.getMaskDrawable(), mContext) : null;
        // mergeBitmap recycles the icon it is given: it gets a copy.
        Bitmap source = icon.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Bitmap merged = ThemeUtil.mergeBitmap(back, source, upon, mask, theme.getScale());
        // A null merge result falls back to the unmerged icon.
        return merged == null ? icon : new BitmapDrawable(mContext.getResources(), merged);
    }

    /** The activity's icon as the theme shows it. */
    private Bitmap createThemedIconBitmap(ComponentName componentName, ResolveInfo info) {
        Drawable themed = getThemedIcon(componentName);
        if (themed != null) {
            // A theme drawable is used alone, with no background, upon layer or mask.
            return Utilities.createIconBitmap(themed, mContext);
        }
        Bitmap plain = Utilities.createIconBitmap(getFullResIcon(info), mContext);
        Drawable attached = attachBelowUponBitmapDrawable(
                new BitmapDrawable(mContext.getResources(), plain), componentName.getPackageName());
        // When attach gave back the very bitmap it got (no theme background), plain is returned as
        // it is instead of being drawn a second time.
        return attached instanceof BitmapDrawable && ((BitmapDrawable) attached).getBitmap() == plain
                ? plain : Utilities.createIconBitmap(attached, mContext);
    }
}
