/*
 * Binds a grid of wallpaper thumbnails, looking in three places in turn. First an LRU cache keyed
 * by the wallpaper URL, then a local file decoded by loadBitmap (which fills that cache), then a
 * background ThumbnailLoadTask fetching from the URL. The task in flight for a cell is kept in its
 * ImageView's tag, so rebinding the cell can cancel and detach it before showing another
 * wallpaper. release evicts the cache and empties the item list.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welrovan.theme.R;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.config.ScreenConfig;
import com.welrovan.theme.store.config.WpaperConfigService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public final class WallpaperGridAdapter extends BaseAdapter {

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

    public WallpaperGridAdapter(Context context, List<WallpaperInfo> items) {
        this.context = context;
        // The default sizeOf counts entries, so at most 22 bitmaps are held and the least recently
        // used is dropped first.
        this.bitmapCache = new LruCache<String, Bitmap>(22);

        this.items = items;
        columns = this.context.getResources().getInteger(R.integer.a);
        // Same split as the other grids but with 10-unit gaps: width 1080, density 3 and 2 columns
        // give (1080 - 90) / 2 = 495, and a height of 430.
        itemWidth = (int)((ScreenConfig.screenWidth - (columns + 1) * 10 * ScreenConfig.density) / columns);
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
            view.getLayoutParams().height = itemHeight;
        } else {
            // Recycled cells get the height again too, so every bound cell uses the current
            // itemHeight.
            view.getLayoutParams().height = itemHeight;
        }

        WallpaperInfo wallpaper = items.get(index);
        ImageView preview = (ImageView) view.findViewById(R.id.ai);

        try {
            Bitmap bitmap = null;
            if (wallpaper.url != null) {
                bitmap = bitmapCache.get(wallpaper.url);
            }
            // On a miss, any pending task is cancelled and unhooked from the view, so its
            // thumbnail for an earlier row can't land on this one.
            if (bitmap == null) {                
                ThumbnailLoadTask prevTask = (ThumbnailLoadTask) preview.getTag();
                if (prevTask != null) {
                    prevTask.cancel(true);
                    prevTask.setImageView(null);
                    preview.setImageResource(placeholderRes);
                }
                boolean thumbValid = FileUtils.exists(wallpaper.filePath);
                // A local file wins over the URL; a download starts only when no file exists.
                if (thumbValid) {
                    try {
                        Bitmap previewBitmap = this.loadBitmap(index, wallpaper.filePath);
                        if (previewBitmap == null) {
                            preview.setImageResource(placeholderRes);
                        } else {
                            preview.setImageBitmap(previewBitmap);
                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        preview.setBackgroundResource(placeholderRes);
                    }
                } else if (wallpaper.url != null) {
                    preview.setImageResource(placeholderRes);
                    // The task's result goes only to the view, not into bitmapCache.
                    ThumbnailLoadTask loadTask = new ThumbnailLoadTask();
                    loadTask.setImageView(preview);
                    loadTask.execute(wallpaper.url);
                    // The ImageView's tag holds the task so the next bind of this cell can cancel
                    // it; the row view's own tag holds the WallpaperInfo.
                    preview.setTag(loadTask);
                } else {
                    preview.setBackgroundResource(placeholderRes);
                }
            } else {
                // A cache hit also cancels any older task so it can't replace the cached bitmap
                // afterwards.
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
        
        view.setTag(wallpaper);

        return view;
    }

    /**
     * Empties the caller's list, since items is the same list the constructor received; getCount
     * returns 0 afterwards.
     */
    public final void release() {
        inflater = null;
        for (WallpaperInfo info : items) {
            info.release();
        }
        items.clear();
        items = null;
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }

    /**
     * Decodes the file at full size with BitmapFactory and caches it under the item's URL; items
     * without a URL are decoded on every call. A file that can't be decoded is deleted, so the
     * next bind takes the URL path.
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
     * Inner class, so doInBackground reads the adapter's context. AsyncTask runs doInBackground
     * off the main thread and onPostExecute on it; after cancel(true), onPostExecute is not
     * called.
     */
    public final class ThumbnailLoadTask extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Weak, so a pending task doesn't keep a discarded view alive; null means the result is
         * dropped.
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
                // Re-checks the dereferenced value because the referent can be cleared between the
                // two get() calls. A null thumbnail clears the image.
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
