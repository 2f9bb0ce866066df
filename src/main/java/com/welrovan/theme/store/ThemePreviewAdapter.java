/*
 * Binds theme rows, turning each ThemeInfo into a cell with a preview image, a title, a status
 * mask and an applied marker. getView picks the preview from several sources in turn: a drawable
 * inside the installed theme package (loadPackagePreview), a preview file on disk
 * (loadPreviewBitmap), a remote URL through Picasso, or a built-in drawable chosen by package
 * name. Both private loaders share bitmapCache keyed by package name, so whichever fills a
 * package's slot first supplies the bitmap to the other. release drops the context, inflater and
 * items, after which getCount reports zero.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.welrovan.theme.R;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.BitmapUtils;
import com.welrovan.theme.store.util.ThemeFiles;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class ThemePreviewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Maps a package name to a one-element array. A null element means no bitmap yet; the element
     * is filled in place, so the array in the map never needs replacing.
     */
    private HashMap<String, Bitmap[]> bitmapCache;
    /**
     * A color resource, used both as the fallback background and as Picasso's placeholder.
     */
    private static final int placeholderRes = R.color.d;
    /**
     * Drawable names tried in this order when a theme package names no preview of its own; the
     * first one that resolves wins.
     */
    public static final String[] previewFileNames = {"theme_preview1", "theme_preview", "preview", "preview1",
            "themepreview"};

    private List<ThemeInfo> items;
    /**
     * Picks the cell layout and, for URL previews, the Picasso priority: HIGH when false, LOW when
     * true.
     */
    private boolean largeLayout = false;
    /**
     * Only assigned on tablets; getView reads it only inside the same isTablet checks.
     */
    private Resources resources;
    protected LayoutInflater inflater;

    @Override
    public final Object getItem(int index) {
        return items.get(index);
    }

    public ThemePreviewAdapter(Context context, List<ThemeInfo> items) {
        this.context = context;
        if (ThemeTabActivity.isTablet) {
            this.resources = this.context.getResources();
        }
        bitmapCache = new HashMap<String, Bitmap[]>();
        // The list is kept by reference, so release() clearing it also empties the caller's list.
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        // Layout and container size are fixed only when a cell is inflated; a recycled cell keeps
        // what it got then.
        if (view == null) {
            if (largeLayout) {
                view = inflater.inflate(R.layout.A, parent, false);
                if (ThemeTabActivity.isTablet) {
                    FrameLayout previewContainer = (FrameLayout) view.findViewById(R.id.s);
                    android.view.ViewGroup.LayoutParams param = previewContainer.getLayoutParams();
                    // The large layout's container takes one pair of dimension resources; the
                    // small layout below uses a different pair.
                    param.width = this.resources.getDimensionPixelSize(R.dimen.h);
                    param.height = this.resources.getDimensionPixelSize(R.dimen.g);
                    previewContainer.setLayoutParams(param);
                }
            } else {
                view = inflater.inflate(R.layout.z, parent, false);
                if (ThemeTabActivity.isTablet) {
                    FrameLayout previewContainer = (FrameLayout) view.findViewById(R.id.s);
                    android.view.ViewGroup.LayoutParams param = previewContainer.getLayoutParams();
                    param.width = this.resources.getDimensionPixelSize(R.dimen.f);
                    param.height = this.resources.getDimensionPixelSize(R.dimen.e);
                    previewContainer.setLayoutParams(param);
                }
            }
        }

        ThemeInfo item = items.get(index);

        TextView themeTitle = (TextView) view.findViewById(R.id.T);
        ImageView preview = (ImageView) view.findViewById(R.id.r);
        ImageView pinFlag = (ImageView) view.findViewById(R.id.d);

        try {
            // Drops any Picasso request still bound to this recycled ImageView, so a late result
            // for an earlier row can't overwrite this one.
            Picasso.with(context).cancelRequest(preview);
            // For non-local themes the package's own drawable is shown first; the file or URL
            // steps below may then replace it.
            if (!item.isLocal) {
                Bitmap packageBitmap = loadPackagePreview(item.packageName);
                if (packageBitmap != null) {
                    preview.setImageBitmap(packageBitmap);
                }
            }

            // Example: a non-local theme whose previewPath exists decodes that file. A local theme
            // skips to the URL or built-in branches even when the file exists.
            if (ThemeFiles.exists(item.previewPath) && !item.isLocal) {
                try {
                    Bitmap previewBitmap = this.loadPreviewBitmap(index, item.previewPath);
                    // A null decode means the file is unusable. It is deleted so the next bind
                    // fails the exists check and moves on to the URL branch.
                    if (previewBitmap == null) {
                        preview.setBackgroundResource(placeholderRes);
                        ThemeFiles.delete(item.previewPath);
                    } else {
                        preview.setImageDrawable(new BitmapDrawable(previewBitmap));
                    }
                } catch (OutOfMemoryError e) {
                    // Requests a collection, then shows the placeholder so the row still binds
                    // after the allocation failed.
                    System.gc();
                    preview.setBackgroundResource(placeholderRes);
                }
            } else if (item.previewUrl != null) {
                RequestCreator imageRequest = Picasso.with(context).load(item.previewUrl).placeholder(placeholderRes);
                // Small-layout rows are loaded ahead of other requests, while large-layout rows
                // yield to them.
                if (!largeLayout) {
                    imageRequest.priority(Picasso.Priority.HIGH);
                } else {
                    imageRequest.priority(Picasso.Priority.LOW);
                }
                imageRequest.into(preview);
            } else {
                // With no file and no URL, only the listed package names get a built-in drawable
                // looked up by name; any other name leaves the image as set so far. A null
                // packageName makes this switch throw, and the catch below shows the placeholder.
                switch (item.packageName) {
                    case "com.oro.launcher.Native":
                        int resId = context.getResources().getIdentifier("theme_preview_native", "drawable", context.getPackageName());
                        Picasso.with(context).load(resId).placeholder(placeholderRes).into(preview);
                        break;
                    case "com.oro.launcher.o":
                        resId = context.getResources().getIdentifier("theme_preview_android_o", "drawable", context.getPackageName());
                        Picasso.with(context).load(resId).placeholder(placeholderRes).into(preview);
                        break;
                    case "com.oro.launcher.o.teardrop":
                        resId = context.getResources().getIdentifier("theme_preview_android_o_teardrop", "drawable", context.getPackageName());
                        Picasso.with(context).load(resId).placeholder(placeholderRes).into(preview);
                        break;
                    case "com.oro.launcher.o.square":
                        resId = context.getResources().getIdentifier("theme_preview_android_square", "drawable", context.getPackageName());
                        Picasso.with(context).load(resId).placeholder(placeholderRes).into(preview);
                        break;
                    case "com.oro.launcher.o.round":
                        resId = context.getResources().getIdentifier("theme_preview_android_o_round", "drawable", context.getPackageName());
                        Picasso.with(context).load(resId).placeholder(placeholderRes).into(preview);
                        break;
                    case "com.oro.launcher.o.ios":
                        resId = context.getResources().getIdentifier("theme_preview_android_ios", "drawable", context.getPackageName());
                        Picasso.with(context).load(resId).placeholder(placeholderRes).into(preview);
                        break;
                    case "com.oro.launcher.o.s8":
                        resId = context.getResources().getIdentifier("theme_preview_android_s8", "drawable", context.getPackageName());
                        Picasso.with(context).load(resId).placeholder(placeholderRes).into(preview);
                        break;
                    case "com.oro.launcher.o.s8_no_unity":
                        resId = context.getResources().getIdentifier("theme_preview_android_s8_no_unity", "drawable", context.getPackageName());
                        Picasso.with(context).load(resId).placeholder(placeholderRes).into(preview);
                        break;
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            preview.setBackgroundResource(placeholderRes);
        } catch (Exception error) {
            preview.setBackgroundResource(placeholderRes);
        }

        themeTitle.setText(item.name);

        // show the mask view that matches the item's status
        int status = item.status;
        View downloadMask = view.findViewById(R.id.B);
        View unloadMask = view.findViewById(R.id.n);
        // Both masks are set in every branch because a recycled cell still shows whatever the
        // previous row left visible.
        switch (status) {
            case 1:
                downloadMask.setVisibility(View.VISIBLE);
                unloadMask.setVisibility(View.GONE);
                break;
            case 2:
                downloadMask.setVisibility(View.GONE);
                unloadMask.setVisibility(View.VISIBLE);
                break;
            default:
                downloadMask.setVisibility(View.GONE);
                unloadMask.setVisibility(View.GONE);
                break;
        }

        // The tag carries the package name, letting code that holds the cell identify its theme.
        view.setTag(item.packageName);
        // Both branches set visibility, again because recycled cells keep the previous row's
        // state.
        if (item.applied) {
            pinFlag.setVisibility(View.VISIBLE);
            pinFlag.setImageResource(R.drawable.j);
        } else {
            pinFlag.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Call only when the adapter is finished. Afterwards getCount returns 0 and getView must not
     * be called, since inflater and items are null. bitmapCache is left untouched.
     */
    public final void release() {
        context = null;
        inflater = null;
        for (ThemeInfo info : items) {
            // Each item releases its own resources before the list is emptied.
            info.release();
        }
        items.clear();
        items = null;
    }

    /**
     * Returns the bitmap already in the package's cache slot, which may be the package drawable
     * stored by loadPackagePreview, and decodes the file only while that slot is empty. The index
     * must be valid in items, since the package name comes from items.get(index).
     */
    private Bitmap loadPreviewBitmap(int index, String filePath) {
        String pkgName = items.get(index).packageName;
        Bitmap[] packageBitmap = bitmapCache.get(pkgName);
        if (packageBitmap == null) {
            // Registers an empty slot first so later calls for this package reuse the same array.
            packageBitmap = new Bitmap[1];
            bitmapCache.put(pkgName, packageBitmap);
        }
        Bitmap finalBitmap = packageBitmap[0];
        if (finalBitmap == null) {
            finalBitmap = BitmapUtils.decodeFile(filePath, 360, 640);
            // A null result is stored too, leaving the slot empty so a later call tries again.
            packageBitmap[0] = finalBitmap;
            if (finalBitmap == null) {
                try {
                    File f = new File(filePath);
                    // Deleting the bad file makes the next bind skip the file branch; a failed
                    // delete is ignored.
                    f.delete();
                } catch (Exception err) {
                }
            }
        }
        return finalBitmap;
    }

    /**
     * Finds and decodes a preview drawable shipped inside the theme package, caching the result in
     * the package's slot. On a hit with a filled slot it returns at once without creating any
     * context.
     */
    private Bitmap loadPackagePreview(String packageName) {
        Bitmap[] icons = bitmapCache.get(packageName);

        // targetContext is set when there is no cache entry, or below when an entry exists with an
        // empty slot.
        Context targetContext = null;
        Bitmap previewBitmap = null;
        if (icons == null) {
            // After release() both items and context are null, so this returns null instead of
            // creating a package context.
            if (items == null)
                return previewBitmap;

            try {
                // CONTEXT_IGNORE_SECURITY lets another package's resources be loaded. A package
                // that isn't installed falls back to this app's own context, whose resources are
                // searched instead.
                targetContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                targetContext = context;
            }
            if (targetContext == null)
                return previewBitmap;
            icons = new Bitmap[1];
            bitmapCache.put(packageName, icons);
        }
        previewBitmap = icons[0];
        if (previewBitmap == null) {
            // An entry can exist with an empty slot, for example after a failed decode; the
            // package context is then created here.
            if (targetContext == null) {
                try {
                    targetContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    targetContext = context;
                }
            }
            int iconId = 0;
            Resources targetResources = targetContext.getResources();
            // Exact package names are checked before suffixes, so an exact match that also ends in
            // .teardrop, .square, .ios or .s8 gets its exact-match drawable, not the suffix one.
            if (packageName.equals("com.oro.launcher.Native")){
                iconId = targetResources.getIdentifier("theme_preview_native", "drawable",
                        context.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o")) {
                iconId = targetResources.getIdentifier("theme_preview_android_o", "drawable",
                        context.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.round")) {
                iconId = targetResources.getIdentifier("theme_preview_android_o_round", "drawable",
                        context.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.teardrop")) {
                iconId = targetResources.getIdentifier("theme_preview_android_o_teardrop", "drawable",
                        context.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.square")) {
                iconId = targetResources.getIdentifier("theme_preview_android_square", "drawable",
                        context.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.ios")) {
                iconId = targetResources.getIdentifier("theme_preview_android_ios", "drawable",
                        context.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.s8")) {
                iconId = targetResources.getIdentifier("theme_preview_android_s8", "drawable",
                        context.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.s8_no_unity")) {
                iconId = targetResources.getIdentifier("theme_preview_android_s8_no_unity", "drawable",
                        context.getPackageName());
            } else if (packageName.equals("native")) {
                iconId = targetResources.getIdentifier("theme_preview_native", "drawable",
                        context.getPackageName());
            } else if (packageName.endsWith(".androidL")) {
                iconId = targetResources.getIdentifier("theme_preview_android_n", "drawable",
                        context.getPackageName());
            } else if(packageName.endsWith(".androidO")){
                iconId = targetResources.getIdentifier("theme_preview_up", "drawable",
                        context.getPackageName());
            }else if(packageName.endsWith(".androidO_native")){
                iconId = targetResources.getIdentifier("theme_preview_circle", "drawable",
                        context.getPackageName());
            }else if(packageName.endsWith(".androidO_round")){
                iconId = targetResources.getIdentifier("theme_preview_up_round_icon", "drawable",
                        context.getPackageName());
            } else if(packageName.endsWith(".teardrop")){
                iconId = targetResources.getIdentifier("theme_preview_teardrop", "drawable",
                        context.getPackageName());
            } else if(packageName.endsWith(".square")){
                iconId = targetResources.getIdentifier("theme_preview_square", "drawable",
                        context.getPackageName());
            } else if(packageName.endsWith(".colortheme")){
                iconId = targetResources.getIdentifier("theme_preview_color", "drawable",
                        context.getPackageName());
            } else if(packageName.endsWith(".s8")){
                iconId = targetResources.getIdentifier("theme_preview_s8", "drawable",
                        context.getPackageName());
            } else if(packageName.endsWith(".unity")){
                iconId = targetResources.getIdentifier("theme_preview_s8_unity", "drawable",
                        context.getPackageName());
            }  else if(packageName.endsWith(".ios")){
                iconId = targetResources.getIdentifier("theme_preview_ios", "drawable",
                        context.getPackageName());
            }
            else {
                // the theme package may name its preview drawable in a string resource,
                // otherwise try the well-known preview drawable names
                Resources extResources = targetContext.getResources();
                // getIdentifier returns 0 for an unknown name, hence the > 0 checks; the drawable
                // named by the string is resolved in the theme package.
                int titleId = extResources.getIdentifier("theme_preview1", "string",
                        targetContext.getPackageName());
                if (titleId > 0) {
                    iconId = extResources.getIdentifier(extResources.getString(titleId), "drawable",
                            targetContext.getPackageName());
                }
                // Reached when the string is absent or names no drawable; stops at the first name
                // in previewFileNames that resolves.
                if (iconId == 0) {
                    for (int i = 0; i < previewFileNames.length; ++i) {
                        iconId = extResources.getIdentifier(previewFileNames[i], "drawable",
                                targetContext.getPackageName());
                        if (iconId > 0)
                            break;
                    }
                }
            }
            // If nothing matched, iconId is still 0 here. Whatever decodeResource returns, null
            // included, goes into the slot, and a null keeps the slot empty for a retry on the
            // next bind.
            previewBitmap = BitmapUtils.decodeResource(targetResources, iconId, 360, 640);
            icons[0] = previewBitmap;
        }
        return previewBitmap;
    }

}
