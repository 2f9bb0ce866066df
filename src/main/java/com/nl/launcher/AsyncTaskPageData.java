/*
 * Carries one page's preview-loading job between its background step and its result step: the
 * items to render, the size limit, both callbacks and the loader. It also collects the bitmaps
 * produced along the way. cleanup ends the job; it recycles the bitmaps only when the job was
 * cancelled.
 */
package com.nl.launcher;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** The items of one panel page whose previews load in the background, and the bitmaps made. */
public class AsyncTaskPageData {

    public enum Type {
        LoadWidgetPreviewData
    }

    /**
     * Index of the panel page these items belong to.
     */
    int page;
    ArrayList<Object> items;
    ArrayList<Bitmap> generatedImages;
    /**
     * Maximum width and height for a generated preview, taken from the constructor's cw and ch.
     */
    int maxImageWidth;
    int maxImageHeight;
    AsyncTaskCallback doInBackgroundCallback;
    AsyncTaskCallback postExecuteCallback;
    WidgetPreviewLoader widgetPreviewLoader;

    /**
     * The items list is kept by reference, not copied, so the caller's list and this one are the
     * same object.
     */
    AsyncTaskPageData(int p, ArrayList<Object> l, int cw, int ch, AsyncTaskCallback bgR,
            AsyncTaskCallback postR, WidgetPreviewLoader w) {
        page = p;
        items = l;
        // Always starts empty, whatever list the caller passed in.
        generatedImages = new ArrayList<Bitmap>();
        maxImageWidth = cw;
        maxImageHeight = ch;
        doInBackgroundCallback = bgR;
        postExecuteCallback = postR;
        widgetPreviewLoader = w;
    }

    /** Drops the lists; the bitmaps are recycled too when the task was cancelled. */
    void cleanup(boolean cancelled) {
        // Recycling happens only for a cancelled job; after a normal run the bitmaps stay usable
        // and only the list holding them is emptied.
        if (generatedImages != null && cancelled) {
            for (Bitmap b : generatedImages) {
                if (b != null) {
                    b.recycle();
                }
            }
        }
        // This clears the caller's own list too, because the constructor stored that list rather
        // than a copy.
        if (items != null) {
            items.clear();
        }
        if (generatedImages != null) {
            generatedImages.clear();
        }
    }
}
