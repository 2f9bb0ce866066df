/*
 * Binds wallpaper cells whose thumbnails come from an LRU cache keyed by URL, from a decoded local
 * file, or from a background ThumbnailLoadTask. Tapping a cell opens WallpaperSetActivity for that
 * wallpaper. The task in flight for a cell lives in its ImageView's tag so a rebind can cancel it.
 * The adapter's context must be an Activity, since the click handler starts the detail screen for
 * a result through it.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nl.analytics.EventLogger;
import com.welrovan.theme.R;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.config.ScreenConfig;
import com.welrovan.theme.store.config.WpaperConfigService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public final class WallpaperListAdapter extends BaseAdapter {

    private Context context;
    private LruCache<String, Bitmap> bitmapCache;
    public static final String[] previewFileNames = {"theme_preview1", "theme_preview", "preview", "preview1",
            "themepreview"};
    private static final int placeholderRes = R.drawable.a;

    private List<WallpaperInfo> items;
    protected LayoutInflater inflater;
    private int columns;
    private int itemWidth;
    private int itemHeight;

    @Override
    public final Object getItem(int index) {
        return items.get(index);
    }

    public WallpaperListAdapter(Context context, List<WallpaperInfo> items) {
        this.context = context;
        // The default sizeOf counts entries, so at most 12 bitmaps are cached.
        bitmapCache = new LruCache<String, Bitmap>(12);
        this.items = items;
        columns = this.context.getResources().getInteger(R.integer.a);
        // With 14-unit gaps, width 1080, density 3 and 2 columns give cells 477 wide and 414 high.
        itemWidth = (int)((ScreenConfig.screenWidth - (columns + 1) * 14 * ScreenConfig.density) / columns);
        itemHeight = (int)(itemWidth * 0.87f);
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
        if (view == null) {
            view = inflater.inflate(R.layout.H, parent, false);
            // Height is applied only to freshly inflated cells; recycled ones keep theirs.
            view.getLayoutParams().height = itemHeight;
        }

        // Final so the click listener below captures the item bound in this call.
        final WallpaperInfo info = items.get(index);
        ImageView preview = (ImageView) view.findViewById(R.id.ai);

        try {
            Bitmap bitmap = null;
            if (info.url != null) {
                bitmap = bitmapCache.get(info.url);
            }
            if (bitmap == null) {
                // A miss first cancels and detaches any pending task, so a thumbnail for an
                // earlier row can't overwrite this cell.
                ThumbnailLoadTask prevTask = (ThumbnailLoadTask) preview.getTag();
                if (prevTask != null) {
                    prevTask.cancel(true);
                    prevTask.setImageView(null);
                    preview.setImageResource(placeholderRes);
                }
                boolean thumbValid = FileUtils.exists(info.filePath);
                // A local file takes priority over the URL; loadBitmap caches it under the URL.
                if (thumbValid) {
                    try {
                        Bitmap previewBitmap = this.loadBitmap(index, info.filePath);
                        if (previewBitmap == null) {
                            preview.setImageResource(placeholderRes);
                        } else {
                            preview.setImageBitmap(previewBitmap);
                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        preview.setBackgroundResource(placeholderRes);
                    }
                } else if (info.url != null) {
                    preview.setImageResource(placeholderRes);
                    ThumbnailLoadTask loadTask = new ThumbnailLoadTask();
                    loadTask.setImageView(preview);
                    loadTask.execute(info.url);
                    // Stored so the next bind of this cell can cancel the task; the fetched bitmap
                    // is not added to bitmapCache.
                    preview.setTag(loadTask);
                } else {
                    preview.setBackgroundResource(placeholderRes);
                }
            } else {
                // A cache hit still cancels an older task so it can't replace the cached image
                // later.
                ThumbnailLoadTask prevTask = (ThumbnailLoadTask) preview.getTag();
                if (prevTask != null) {
                    prevTask.cancel(true);
                    prevTask.setImageView(null);
                }
                preview.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            preview.setBackgroundResource(placeholderRes);
        } catch (Exception error) {
            preview.setBackgroundResource(placeholderRes);
        }

        view.setTag(info);
        // A new listener on each bind replaces the previous one, so a recycled cell always opens
        // its current wallpaper.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent(context, "theme_wallpaper_click_detail");
                Intent intent = new Intent(context, WallpaperSetActivity.class);
                // The wallpaper travels under the key wallpaper_data, and 1 is the request code
                // its result returns with. The cast on the next line requires the context to be an
                // Activity.
                intent.putExtra("wallpaper_data", info);
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });

        return view;
    }

    /**
     * Decodes the full file and caches it by URL; without a URL nothing is cached. A null decode
     * deletes the file so the next bind tries the URL instead.
     */
    private Bitmap loadBitmap(int index, String filePath) {
        String id = items.get(index).url;
        Bitmap bitmap = null;
        if (id != null) {
            bitmap = bitmapCache.get(id);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                try {
                    File f = new File(filePath);
                    f.delete();
                } catch (Exception err) {
                }
            } else {
                if (id != null) {
                    bitmapCache.put(id, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Non-static, so it reads the adapter's context. doInBackground runs on a worker thread and
     * onPostExecute on the main thread, which is skipped once cancel(true) has been called.
     */
    public final class ThumbnailLoadTask extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Weak so a pending download doesn't hold a discarded view; set to null when the cell is
         * rebound.
         */
        private WeakReference<ImageView> imageRef;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            String url = params[0];
            bitmap = WpaperConfigService.loadThumbnail(context, Uri.parse(url));
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (this.imageRef != null && this.imageRef.get() != null) {
                ImageView preview = this.imageRef.get();
                // get() is read again into a local because the referent can be cleared between
                // calls; a null result clears the image.
                if (preview != null) {
                    preview.setImageBitmap(bitmap);
                }
            }
        }

        public void setImageView(ImageView preview) {
            if (preview == null) {
                this.imageRef = null;
            } else {
                this.imageRef = new WeakReference<ImageView>(preview);
            }
        }

    }
}
