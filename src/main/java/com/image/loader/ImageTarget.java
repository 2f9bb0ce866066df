package com.image.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso {@link Target} in the two-method shape the app's image callbacks are written in:
 * the loaded bitmap, or a failure. Where the load came from and the placeholder are not used.
 */
public interface ImageTarget extends Target {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailed();

    @Override
    default void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        onBitmapLoaded(bitmap);
    }

    @Override
    default void onBitmapFailed(Drawable errorDrawable) {
        onBitmapFailed();
    }

    @Override
    default void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
