/*
 * Binds a list of ThemeInfo records to grid cells. Each cell shows a preview image sized to the
 * column width, a name and a like toggle. getView picks a preview source for each theme: the
 * resources of an installed theme package, a local preview file, a remote URL loaded through
 * Picasso, or a bundled drawable for a fixed set of package names. loadPackagePreview and
 * loadCachedPreview share decoded bitmaps through one LRU cache keyed by package name. Like counts
 * and liked flags are read from ThemeUtils on each bind and written back on each click.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.nl.analytics.EventLogger;
import com.welrovan.theme.R;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.config.ScreenConfig;
import com.welrovan.theme.store.util.BitmapUtils;
import com.welrovan.theme.store.util.PackageChecker;
import com.welrovan.theme.store.util.ThemeFiles;

import java.io.File;
import java.util.List;

public final class ThemeListAdapter extends BaseAdapter {
    /**
     * Drawable names tried in this order inside a theme package when its theme_preview1 string
     * resource does not name a usable drawable; the first name that resolves wins.
     */
    public static final String[] previewResourceNames = new String[]{
            "theme_preview1",
            "theme_preview",
            "preview",
            "preview1",
            "themepreview"
    };

    /**
     * Color resource used both as the Picasso placeholder and as the preview background whenever
     * loading or decoding fails.
     */
    private static final int placeholderColor = R.color.d;

    private Context context;
    private LayoutInflater inflater;
    private List<ThemeInfo> themes;

    /**
     * Grid geometry is computed once in the constructor; every preview view is forced to cellWidth
     * by cellHeight, and bitmaps are decoded against the same size.
     */
    private int columns;
    private int cellWidth;
    private int cellHeight;

    private Resources resources;

    /**
     * Holds up to 20 package entries, since LruCache counts each entry as one by default. Each
     * value is a one-slot array, so an entry can be registered before its bitmap is decoded and
     * filled in later. Both preview loaders use the same key.
     */
    private LruCache<String, Bitmap[]> bitmapCache;
    /**
     * Scratch values shared by every cell. The like click handler reloads both from ThemeUtils
     * before using them, so values left by whichever row was bound last are not relied on there.
     */
    private int likeCount;
    private boolean liked;

    /**
     * Once pauseLoading sets this, new URL requests go out at low priority; nothing in this class
     * sets it back to false.
     */
    private boolean loadingPaused = false;

    public ThemeListAdapter(Context context, List<ThemeInfo> themes) {
        this.context = context;
        if (ThemeTabActivity.isTablet) {
            resources = this.context.getResources();
        }
        bitmapCache = new LruCache<>(20);
        this.themes = themes;
        columns = this.context.getResources().getInteger(R.integer.c);
        // Splits the screen width into columns after removing columns+1 gutters of 14 dp each. For
        // example, a width of 1080 px, density 3 and 2 columns give (1080 - 3*14*3) / 2 = 477 px
        // wide, and 477 * 1.78 truncates to 849 px high.
        cellWidth = (int) ((ScreenConfig.screenWidth - (columns + 1) * 14 * ScreenConfig.density) / columns);
        cellHeight = (int) (cellWidth * 1.78f);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void pauseLoading() {
        loadingPaused = true;
    }

    @Override
    public int getCount() {
        // themes is null once release has run, so the adapter then reports zero items.
        return themes != null ? themes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cellView = convertView;
        // Inflates only when no recycled cell is given; a recycled cell still shows the previous
        // row's content until the steps below replace it.
        if (cellView == null) {
            cellView = inflater.inflate(R.layout.y, parent, false);
        }

        final ThemeInfo themeInfo = themes.get(position);
        final TextView name = (TextView) cellView.findViewById(R.id.T);

        // Preview image.
        final ImageView preview = (ImageView) cellView.findViewById(R.id.r);
        ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
        layoutParams.width = cellWidth;
        layoutParams.height = cellHeight;
        preview.setLayoutParams(layoutParams);

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloadable themes open the download screen with the ThemeInfo passed as the
                // theme_data extra; other themes hand the package name to PackageChecker. The same
                // two events are logged in both cases, and the second carries the row position.
                if (themeInfo.downloadable) {
                    Intent intent = new Intent(context, ThemeDownloadActivity.class);
                    intent.putExtra("theme_data", themeInfo);
                    context.startActivity(intent);
                } else {
                    PackageChecker.openPlayStore(context, themeInfo.packageName);
                }
                EventLogger.logEvent(context, "ThemeStore", "goToPlayStore");
                EventLogger.logEvent(context, "ThemeStore", "onLineTab_position: " + position);
            }
        });

        final ImageView likeIcon = (ImageView) cellView.findViewById(R.id.R);
        final TextView likeCountView = (TextView) cellView.findViewById(R.id.S);
        final LinearLayout likeLayout = (LinearLayout) cellView.findViewById(R.id.Q);


        try {
            // Cancels any Picasso request still pending for this recycled ImageView, so a late
            // result from an earlier row cannot overwrite this one.
            Picasso.with(context).cancelRequest(preview);
            // For non-downloadable themes, the installed package's preview is tried first and also
            // cached; a local preview file below may still replace it.
            if (!themeInfo.downloadable) {
                Bitmap bitmap = loadPackagePreview(themeInfo.packageName);
                if (bitmap != null) {
                    preview.setImageBitmap(bitmap);
                }
            }

            // A local file takes precedence over the URL and the bundled drawables.
            // loadCachedPreview shares the package-name cache entry filled just above, so when
            // that entry already holds a bitmap it is returned instead of the file being decoded.
            // A null result means the file could not be decoded, so the file is deleted and the
            // placeholder is shown.
            if (ThemeFiles.exists(themeInfo.previewPath) && !themeInfo.downloadable) {
                try {
                    Bitmap bitmap = loadCachedPreview(position, themeInfo.previewPath);
                    if (bitmap == null) {
                        preview.setBackgroundResource(placeholderColor);
                        ThemeFiles.delete(themeInfo.previewPath);
                    } else {
                        preview.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                } catch (OutOfMemoryError e) {
                    // Running out of memory while decoding is absorbed here: the placeholder is
                    // shown and the rest of the cell still binds.
                    System.gc();
                    preview.setBackgroundResource(placeholderColor);
                    e.printStackTrace();
                }
            } else if (themeInfo.previewUrl != null) {
                RequestCreator imageRequest =
                        Picasso.with(context).load(themeInfo.previewUrl)
                                .placeholder(placeholderColor);
                // Requests made after loading is paused get the other priority.
                if (!loadingPaused) {
                    imageRequest.priority(Picasso.Priority.HIGH);
                } else {
                    imageRequest.priority(Picasso.Priority.LOW);
                }
                imageRequest.into(preview);
            } else {
                // With no usable file and no URL, the eight known package names map to drawables
                // bundled in this app, and any other package keeps whatever the earlier steps set.
                // A null package name makes the String switch throw NullPointerException, which
                // the Exception handler below turns into the placeholder.
                switch (themeInfo.packageName) {
                    case "com.oro.launcher.o":
                        int theme_preview_android_o = context.getResources().getIdentifier("theme_preview_android_o", "drawable", context.getPackageName());
                        Picasso.with(context).load(theme_preview_android_o).placeholder(placeholderColor).into(preview);
                        break;
                    case "com.oro.launcher.o.round":
                        int theme_preview_android_o_round = context.getResources().getIdentifier("theme_preview_android_o_round", "drawable", context.getPackageName());
                        Picasso.with(context).load(theme_preview_android_o_round).placeholder(placeholderColor).into(preview);
                        break;
                    case "com.oro.launcher.Native":
                        int theme_preview_native = context.getResources().getIdentifier("theme_preview_native", "drawable", context.getPackageName());
                        Picasso.with(context).load(theme_preview_native).placeholder(placeholderColor).into(preview);
                        break;
                    case "com.oro.launcher.o.square":
                        int theme_preview_android_square = context.getResources().getIdentifier("theme_preview_android_square", "drawable", context.getPackageName());
                        Picasso.with(context).load(theme_preview_android_square).placeholder(placeholderColor).into(preview);
                        break;
                    case "com.oro.launcher.o.teardrop":
                        int theme_preview_android_o_teardrop = context.getResources().getIdentifier("theme_preview_android_o_teardrop", "drawable", context.getPackageName());
                        Picasso.with(context).load(theme_preview_android_o_teardrop).placeholder(placeholderColor).into(preview);
                        break;
                    case "com.oro.launcher.o.s8":
                        int theme_preview_android_s8 = context.getResources().getIdentifier("theme_preview_android_s8", "drawable", context.getPackageName());
                        Picasso.with(context).load(theme_preview_android_s8).placeholder(placeholderColor).into(preview);
                        break;
                    case "com.oro.launcher.o.ios":
                        int theme_preview_android_ios = context.getResources().getIdentifier("theme_preview_android_ios", "drawable", context.getPackageName());
                        Picasso.with(context).load(theme_preview_android_ios).placeholder(placeholderColor).into(preview);
                        break;
                    case "com.oro.launcher.o.s8_no_unity":
                        int theme_preview_android_s8_no_unity = context.getResources().getIdentifier("theme_preview_android_s8_no_unity", "drawable", context.getPackageName());
                        Picasso.with(context).load(theme_preview_android_s8_no_unity).placeholder(placeholderColor).into(preview);
                        break;
                    default:
                        break;
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            preview.setBackgroundResource(placeholderColor);
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure while choosing or loading the preview leaves the placeholder in
            // place, and the name and likes are still bound.
            preview.setBackgroundResource(placeholderColor);
            e.printStackTrace();
        }

        // Set name.
        name.setText(themeInfo.name);


        likeCount = ThemeUtils.getLikeNum(context, themeInfo.name, themeInfo.likeCount);
        liked = ThemeUtils.isLiked(context, themeInfo.name);

        // A stored count that is below the theme's count or more than one above it is reset.
        if ((likeCount - themeInfo.likeCount) > 1 || (likeCount - themeInfo.likeCount) < 0) {
            likeCount = themeInfo.likeCount;
            ThemeUtils.setLikeNum(context, themeInfo.name, likeCount);
        }
        likeCountView.setText(likeCount + "");

        // Keeps the model's liked flag in step with the stored flag that the icon is drawn from.
        themeInfo.liked = liked;
        if (liked) {
            likeIcon.setImageResource(R.drawable.c);
        } else {
            likeIcon.setImageResource(R.drawable.b);
        }

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rereads the stored values at click time, because the adapter-wide fields may
                // hold another row's values by now.
                likeCount = ThemeUtils.getLikeNum(context, themeInfo.name, themeInfo.likeCount);
                liked = ThemeUtils.isLiked(context, themeInfo.name);

                // Toggles the like: an unliked theme is upvoted and its count raised by one, and a
                // liked one is downvoted and lowered by one. The text, stored count, model count,
                // icon and stored flag all move together, so the next bind passes the range check
                // above.
                if (!liked) {
                    ThemeUtils.upvote(context, themeInfo);
                    likeCountView.setText((likeCount + 1) + "");
                    ThemeUtils.setLikeNum(context, themeInfo.name, likeCount + 1);
                    themeInfo.likeCount = likeCount + 1;
                    likeIcon.setImageResource(R.drawable.c);
                    ThemeUtils.setLiked(context, themeInfo.name, true);
                    themeInfo.liked = true;

                } else {
                    ThemeUtils.downvote(context, themeInfo);
                    likeCountView.setText((likeCount - 1) + "");
                    ThemeUtils.setLikeNum(context, themeInfo.name, likeCount - 1);
                    themeInfo.likeCount = likeCount - 1;
                    likeIcon.setImageResource(R.drawable.b);
                    ThemeUtils.setLiked(context, themeInfo.name, false);
                    themeInfo.liked = false;
                }

            }
        });

        cellView.setTag(themeInfo);

        return cellView;
    }

    /**
     * Drops the context and inflater, then releases and clears every ThemeInfo in the list object
     * passed to the constructor, which empties the caller's list too. It then empties the bitmap
     * cache.
     */
    public void release() {
        context = null;
        inflater = null;
        for (ThemeInfo themeInfo : themes) themeInfo.release();
        themes.clear();
        themes = null;
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }

    /**
     * Returns the decoded preview file for the row's package, reusing the cache entry when its
     * slot is already filled. Without a package name nothing is cached, and the file is decoded on
     * each call.
     */
    private Bitmap loadCachedPreview(int position, String preview) {
        String packageName = themes.get(position).packageName;
        Bitmap[] cached = null;
        if (packageName != null) {
            cached = bitmapCache.get(packageName);
        }
        if (cached == null) {
            cached = new Bitmap[1];
            if (packageName != null) {
                bitmapCache.put(packageName, cached);
            }
        }
        if (cached[0] == null) {
            // Decoding is sized to the cell. On failure the file is deleted, and the empty slot
            // stays cached so a later call tries to decode again.
            cached[0] = BitmapUtils.decodeFile(preview, cellWidth, cellHeight);

            if (cached[0] == null) {
                try {
                    File previewFile = new File(preview);
                    previewFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cached[0];
    }

    /**
     * Resolves a theme package's preview drawable and decodes it at cell size, caching the result
     * under the package name.
     */
    private Bitmap loadPackagePreview(String packageName) {
        Resources resources = null;
        Bitmap[] cached = null;
        if (packageName != null) {
            cached = bitmapCache.get(packageName);
        }
        if (cached != null && cached[0] != null) {
            return cached[0];
        }

        // After release the list is null, so nothing is loaded.
        if (themes == null) {
            return null;
        }

        Context themeContext = null;
        try {
            // Reads the other package's resources through a package context. If that package is
            // not installed, this app's own context is used instead, so the lookups below fall
            // back to this app's resources.
            themeContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            themeContext = context;// fall back to this app's own resources
            e.printStackTrace();
        }
        if (themeContext == null) {
            return null;
        }
        resources = themeContext.getResources();
        // A fresh slot replaces any cache entry that did not yet hold a bitmap.
        cached = new Bitmap[1];
        if (packageName != null) {
            bitmapCache.put(packageName, cached);
        }
        if (cached[0] == null) {
            int previewResource = 0;
            String targetPackage = packageName;

            // Known launcher package names resolve fixed drawable names under this app's package
            // name, looked up in the resources obtained above.
            if (targetPackage.equals("com.oro.launcher.Native")) {
                previewResource = resources.getIdentifier(
                        "theme_preview_native", "drawable", context.getPackageName());

            } else if (targetPackage.equals("com.oro.launcher.o")) {
                previewResource = resources.getIdentifier(
                        "theme_preview_android_o", "drawable", context.getPackageName());

            } else if (targetPackage.equals("com.oro.launcher.o.round")) {
                previewResource = resources.getIdentifier(
                        "theme_preview_android_o_round", "drawable", context.getPackageName());

            } else if (targetPackage.equals("com.oro.launcher.o.teardrop")) {
                previewResource = resources.getIdentifier(
                        "theme_preview_android_o_teardrop", "drawable", context.getPackageName());

            } else if (targetPackage.equals("com.oro.launcher.o.square")) {
                previewResource = resources.getIdentifier(
                        "theme_preview_android_square", "drawable", context.getPackageName());

            } else if (targetPackage.equals("com.oro.launcher.o.ios")) {
                previewResource = resources.getIdentifier(
                        "theme_preview_android_ios", "drawable", context.getPackageName());

            } else if (targetPackage.equals("com.oro.launcher.o.s8")) {
                previewResource = resources.getIdentifier(
                        "theme_preview_android_s8", "drawable", context.getPackageName());

            } else if (targetPackage.equals("com.oro.launcher.o.s8_no_unity")) {
                previewResource = resources.getIdentifier(
                        "theme_preview_android_s8_no_unity", "drawable", context.getPackageName());

            }  else {
                resources = themeContext.getResources();
                // Other packages may name their preview drawable in a theme_preview1 string
                // resource. If that resource is absent or names nothing, the fixed names are tried
                // in order until one resolves.
                int stringId = resources.getIdentifier("theme_preview1",
                        "string", themeContext.getPackageName());
                if (stringId > 0) {
                    String packageName2 = resources.getString(stringId);
                    previewResource = resources.getIdentifier(packageName2,
                            "drawable", themeContext.getPackageName());
                }
                if (previewResource == 0) {
                    for (int i = 0; i < previewResourceNames.length; ++i) {
                        previewResource = resources.getIdentifier(
                                previewResourceNames[i], "drawable", themeContext.getPackageName());
                        if (previewResource > 0) {
                            break;
                        }
                    }
                }
            }

            // The decoded bitmap fills the cached slot, so later calls for this package return it
            // without another lookup.
            cached[0] = BitmapUtils.decodeResource(resources, previewResource,
                    cellWidth, cellHeight);
        }
        return cached[0];
    }
}
