/*
 * Fills a grid of theme cards, each sized from the screen width and column count, with a preview
 * image, a title and a "new" badge, and opens ThemeApplyActivity when the preview is tapped.
 * getView picks the image in stages: for non-local themes it first tries a preview drawable inside
 * the installed theme package, then that package's launcher icon on a colored background, then a
 * placeholder. A later stage can then replace that image with a cached preview file, a preview URL
 * loaded through Picasso, or a bundled drawable picked by package name. Preview bitmaps, icons and
 * background colors are cached per package name for the adapter's lifetime. release() drops the
 * context and the theme list, after which getCount reports 0.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.welrovan.theme.R;
import com.welrovan.theme.store.config.ScreenConfig;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.BitmapUtils;
import com.welrovan.theme.store.util.ThemeFiles;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class ThemeStoreAdapter extends BaseAdapter {

    /**
     * Fallback drawable names, tried in this order, when a theme package declares no preview
     * through its theme_preview1 string.
     */
    public static final String[] PREVIEW_NAMES = new String[]{"theme_preview1", "theme_preview", "preview", "preview1", "themepreview"};

    private Context context;
    private Resources resources;
    protected LayoutInflater inflater;
    private SharedPreferences preferences;
    private List<ThemeInfo> themes;
    /**
     * One single-slot array per package name; loadPreview and loadPackagePreview share this map
     * and its keys, so a bitmap cached by either is returned by both.
     */
    private HashMap<String, Bitmap[]> previewCache;
    private HashMap<String, Bitmap> iconCache;
    /**
     * Keeps the background color picked for a package so the card keeps the same color on each
     * rebind and the apply screen gets that color too.
     */
    private HashMap<String, Integer> colorCache;
    private PackageManager packageManager;
    private static final int PLACEHOLDER_COLOR = R.color.d;
    private final Integer[] BACKGROUND_COLORS = new Integer[] { -9122305, -1379187, -80821, -1399809 };
    private boolean useAlternateTint = false;
    private int columnCount, itemWidth, itemHeight;

    @Override
    public final Object getItem(int position) {
        return themes.get(position);
    }

    public ThemeStoreAdapter(Context context, List<ThemeInfo> themes) {
        this.context = context;
    	if ( ThemeTabActivity.isTablet ) {
    		this.resources = this.context.getResources();
    	}
        this.previewCache = new HashMap<>();
        this.iconCache = new HashMap<>();
        this.colorCache = new HashMap<>();
        this.packageManager = context.getPackageManager();
        this.themes = themes;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        columnCount = this.context.getResources().getInteger(R.integer.b);
        itemWidth = (int) ((ScreenConfig.screenWidth - ((columnCount + 1) * 14 * ScreenConfig.density)) / columnCount);
        // Uses the same column split as the icon grid but a taller ratio; with a 304-pixel width
        // this gives (int) (304 * 1.78) = 541.
        itemHeight = (int) (((float) itemWidth) * 1.78f);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public final int getCount() {
        return themes != null ? themes.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        if ( convertView == null ) {
        	convertView = inflater.inflate(R.layout.h, parent, false);
        }
 	    
 	    ThemeInfo info = themes.get(position);
 	   
        ImageView imgPreview = (ImageView) convertView.findViewById(R.id.z);
        ViewGroup.LayoutParams params = imgPreview.getLayoutParams();
        // The size is reapplied on every bind, and the decoded previews are sized to the same
        // itemWidth by itemHeight.
        params.width = itemWidth;
        params.height = itemHeight;
        imgPreview.setLayoutParams(params);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.y);
        RelativeLayout mNewBadge = (RelativeLayout) convertView.findViewById(R.id.p);
        ViewGroup.LayoutParams l = mNewBadge.getLayoutParams();
        l.width = itemWidth;
        l.height = itemHeight;
        mNewBadge.setLayoutParams(l);
        try {
            imgPreview.setBackgroundDrawable(null);
            if (!info.isLocal) {
                Bitmap pkgPreview = loadPackagePreview(info.packageName);
                // Cancels any Picasso load still pending for this recycled view, so it cannot
                // overwrite the bitmap set directly below.
                Picasso.with(context).cancelRequest(imgPreview);
                if (pkgPreview != null) {
                    imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgPreview.setImageBitmap(pkgPreview);
                } else {
                    Bitmap pkgIcon = iconCache.get(info.packageName);
                    // Falls back to the package's launcher icon
                    if ( pkgIcon == null && packageManager != null ) {
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, 0);
                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            if (applicationInfo != null) {
                                Drawable pkgIconDrawable = applicationInfo.loadIcon(packageManager);
                                if (pkgIconDrawable != null) {
                                    // The cast assumes the launcher icon is a BitmapDrawable; any
                                    // other drawable type throws here, the empty catch swallows
                                    // it, and the card falls through to the placeholder.
                                    pkgIcon = ((BitmapDrawable) pkgIconDrawable).getBitmap();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (pkgIcon != null) {
                        // Find saved color
                        Integer color = colorCache.get(info.packageName);
                        // Or generate a random one
                        if (color == null) {
                        	// Math.random() * 4 truncates to an index from 0 to 3, one per entry
                        	// of BACKGROUND_COLORS.
                        	color = BACKGROUND_COLORS[(int) (Math.random() * 4)];
                            colorCache.put(info.packageName, color);
                        }
                        imgPreview.setBackgroundColor(color);
                        imgPreview.setScaleType(ImageView.ScaleType.CENTER);
                        imgPreview.setImageBitmap(pkgIcon);
                        // The icon is cached only after it has been shown, so the next bind of
                        // this package skips the package manager lookup.
                        iconCache.put(info.packageName, pkgIcon);
                    } else {
                        // Default image
                        imgPreview.setImageResource(PLACEHOLDER_COLOR);
                    }
                }
            }
            // This check runs after the package stage, so for non-local themes an existing preview
            // file replaces whatever that stage showed.
            if (ThemeFiles.exists(info.previewPath) && !info.isLocal) {
                Picasso.with(context).cancelRequest(imgPreview);
                imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                try {
                    Bitmap bmp = loadPreview(position, info.previewPath);
                    if (bmp == null) {
                        imgPreview.setImageResource(PLACEHOLDER_COLOR);
                        // Removes the preview file when it cannot be decoded, so the next bind
                        // goes no further than the existence check.
                        ThemeFiles.delete(info.previewPath);
                    } else {
                        imgPreview.setImageDrawable(new BitmapDrawable(bmp));
                    }
                } catch (OutOfMemoryError e) { System.gc();
                    imgPreview.setImageResource(PLACEHOLDER_COLOR);
                }
            } else if (info.previewUrl != null) {
                imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                RequestCreator request = Picasso.with(context).load(info.previewUrl).placeholder(PLACEHOLDER_COLOR);
                // useAlternateTint is initialized false and not assigned anywhere in this class,
                // so these downloads are queued at high priority.
                if (!useAlternateTint) {
                    request.priority(Picasso.Priority.HIGH);
                } else {
                    request.priority(Picasso.Priority.LOW);
                }
                request.into(imgPreview);
            } else {
                Picasso.with(context).cancelRequest(imgPreview);
                // Only these package names have a bundled preview; for any other name the view
                // keeps whatever the first stage set, or its previous image if it is local.
                switch (info.packageName) {
                    case "com.oro.launcher.Native": {
                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The drawable is found by name at runtime; if it is missing,
                        // getIdentifier returns 0 and that id is passed to Picasso.
                        int previewId = context.getResources().getIdentifier("theme_preview_native", "drawable", context.getPackageName());
                        Picasso.with(context).load(previewId).placeholder(PLACEHOLDER_COLOR).into(imgPreview);
                        break;
                    }
                    case "com.oro.launcher.o": {
                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        int previewId = context.getResources().getIdentifier("theme_preview_android_o", "drawable", context.getPackageName());
                        Picasso.with(context).load(previewId).placeholder(PLACEHOLDER_COLOR).into(imgPreview);
                        break;
                    }
                    case "com.oro.launcher.o.round": {
                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        int previewId = context.getResources().getIdentifier("theme_preview_android_o_round", "drawable", context.getPackageName());
                        Picasso.with(context).load(previewId).placeholder(PLACEHOLDER_COLOR).into(imgPreview);
                        break;
                    }
                    case "com.oro.launcher.o.teardrop": {
                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        int previewId = context.getResources().getIdentifier("theme_preview_android_o_teardrop", "drawable", context.getPackageName());
                        Picasso.with(context).load(previewId).placeholder(PLACEHOLDER_COLOR).into(imgPreview);
                        break;
                    }
                    case "com.oro.launcher.o.square": {
                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        int previewId = context.getResources().getIdentifier("theme_preview_android_square", "drawable", context.getPackageName());
                        Picasso.with(context).load(previewId).placeholder(PLACEHOLDER_COLOR).into(imgPreview);
                        break;
                    }
                    case "com.oro.launcher.o.s8": {
                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        int previewId = context.getResources().getIdentifier("theme_preview_android_s8", "drawable", context.getPackageName());
                        Picasso.with(context).load(previewId).placeholder(PLACEHOLDER_COLOR).into(imgPreview);
                        break;
                    }
                    case "com.oro.launcher.o.s8_no_unity": {
                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        int previewId = context.getResources().getIdentifier("theme_preview_android_s8_no_unity", "drawable", context.getPackageName());
                        Picasso.with(context).load(previewId).placeholder(PLACEHOLDER_COLOR).into(imgPreview);
                        break;
                    }
                    case "com.oro.launcher.o.ios": {
                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        int previewId = context.getResources().getIdentifier("theme_preview_android_ios", "drawable", context.getPackageName());
                        Picasso.with(context).load(previewId).placeholder(PLACEHOLDER_COLOR).into(imgPreview);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (OutOfMemoryError e) { System.gc();
            imgPreview.setImageResource(PLACEHOLDER_COLOR);
        } catch (Exception e) {
            // Handle other exceptions
            imgPreview.setImageResource(PLACEHOLDER_COLOR);
        }
        imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The listener captures this position's info and position, so each rebind replaces
                // the listener and a recycled view opens the theme it now shows.
                Intent intent = new Intent(context, ThemeApplyActivity.class);
                intent.putExtra("theme_data", info);
                intent.putExtra("position", position);
                // The color is null when this theme never showed an icon on a background, for
                // example when a preview image was found.
                intent.putExtra("theme_icon_bg_color", (Serializable) colorCache.get(info.packageName));
                context.startActivity(intent);
            }
        });
        txtTitle.setText(info.name);
        convertView.setTag(info.packageName);
        // Both branches are needed because a recycled view may still show the badge from its last
        // theme.
        if ( info.badge ) {
            mNewBadge.setVisibility(View.VISIBLE);
        } else {
            mNewBadge.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Each ThemeInfo is released and the list is cleared and dropped, so the adapter cannot be
     * used again; the bitmap caches stay filled.
     */
    public final void release() {
        this.context = null;
        this.inflater = null;
        for (ThemeInfo info : themes) {
            info.release();
        }
        themes.clear();
        themes = null;
    }

    private Bitmap loadPreview(int position, String path) {
        // The cache key is the theme's package name rather than the path, so a path that changes
        // for the same package still returns the first decoded bitmap.
        String previewKey = themes.get(position).packageName;
        Bitmap[] previews = previewCache.get(previewKey);
        if (previews == null) {
            previews = new Bitmap[1];
            previewCache.put(previewKey, previews);
        }
        if (previews[0] == null) {
            // Decodes at the cell size, and only when the slot is empty, so each file is decoded
            // once per adapter.
            previews[0] = BitmapUtils.decodeFile(path, itemWidth, itemHeight);
            if (previews[0] == null) {
                // Delete the undecodable preview file
                try {
                    File f = new File(path);
                    f.delete();
                } catch (Exception e) {}
            }
        }
        return previews[0];
    }

    private Bitmap loadPackagePreview(String packageName) {
        // Once a package has a cache entry, themeContext stays null below, so a failed decode is
        // not retried and null is returned from then on.
        Bitmap[] previews = previewCache.get(packageName);
        Context themeContext = null;
        if (previews == null) {
            // After release() the list is null, so no new package contexts are created.
            if (themes == null) return null;
            try {
                themeContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package is not installed, the lookups below run against this app's own
                // resources and package name.
                themeContext = context;
            }
            if (themeContext == null) {
                return null;
            }
            previews = new Bitmap[1];
            previewCache.put(packageName, previews);
        }
        if (previews[0] == null && themeContext != null) {
            Resources pkgRes = themeContext.getResources();
            int previewId = 0;
            Resources themeRes = themeContext.getResources();
            // A theme can name its preview drawable through a string resource called
            // theme_preview1, and that name is tried before the fixed list.
            int id = themeRes.getIdentifier("theme_preview1", "string", themeContext.getPackageName());
            if (id > 0) {
                String drawableName = themeRes.getString(id);
                previewId = themeRes.getIdentifier(drawableName, "drawable", themeContext.getPackageName());
            }
            if (previewId == 0) {
                int length = PREVIEW_NAMES.length;
                // Stops at the first name that resolves; if none does, previewId stays 0 and is
                // still passed to the decoder.
                for (int i = 0; i < length; i++) {
                    previewId = themeRes.getIdentifier(PREVIEW_NAMES[i], "drawable", themeContext.getPackageName());
                    if (previewId > 0) {
                        break;
                    }
                }
            }
            previews[0] = BitmapUtils.decodeResource(pkgRes, previewId, itemWidth, itemHeight);
        }
        return previews[0];
    }
}
