/*
 * Shows one picture, crops it to a single portrait screen and sets it as the home wallpaper when
 * the set button is tapped. onCreate picks the source: a data Uri decoded from its file path, or
 * else the "wallpaper_data" extra loaded by Picasso from its url. onClick takes whatever bitmap
 * the ImageView holds at that moment, so the crop works on the displayed image rather than
 * reloading the source. The crop and set run on a pool thread, and only after both finish does
 * onPostExecute post the result and close the screen.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.welrovan.theme.R;
import com.welrovan.theme.store.config.ScreenConfig;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.util.BitmapUtils;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.WallpaperUtils2;

/**
 * Crop screen of the wallpaper preview: the picture (data Uri, or the "wallpaper_data" online
 * wallpaper) is cut to one screen, without the two-screen scroll, and set as the home wallpaper;
 * the result ("order" = "finish") closes the preview too.
 */
public class WallpaperCropperActivity extends Activity implements View.OnClickListener {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_wallpaper_cropper);
        imageView = (ImageView) findViewById(R.id.theme_cropper_image);
        Button setButton = (Button) findViewById(R.id.theme_cropper_set);
        setButton.setOnClickListener(this);
        findViewById(R.id.theme_cropper_cancel).setOnClickListener(this);

        // Both the Uri and the extra are read, but the Uri wins whenever it is present.
        Uri uri = getIntent().getData();
        WallpaperInfo info = (WallpaperInfo) getIntent().getSerializableExtra("wallpaper_data");
        if (uri != null) {
            String path = FileUtils.getFilePath(this, uri);
            Bitmap bitmap = BitmapUtils.decodeFile(path);
            // A path that cannot be found or decoded leaves nothing to crop, so the screen closes
            // at once.
            if (bitmap == null) {
                finish();
                return;
            }
            imageView.setImageBitmap(bitmap);
        } else if (info != null) {
            Picasso.with(this).load(info.url).into(imageView);
        } else {
            // With neither a Uri nor a wallpaper there is nothing to show.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.theme_cropper_cancel) {
            finish();
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // Until a bitmap is shown, the tap does nothing; for example, the drawable is null while
        // Picasso is still loading.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        final Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        // Disabling the button keeps a second tap from starting another crop and set while the
        // first one runs.
        v.setEnabled(false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // ScreenConfig keeps the short side as width and the long side as height, so the
                // crop is portrait in every orientation; for example, 1080 x 1920.
                PointF size = new PointF(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
                WallpaperUtils2.setWallpaper(WallpaperCropperActivity.this,
                        WallpaperUtils2.cropBitmap(source, size, null), size);
                // Runs only after setWallpaper has returned on this same thread.
                WallpaperUtils2.afterWallpaperSet(WallpaperCropperActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The result goes back to whichever screen started this one for a result.
                Intent data = new Intent();
                data.putExtra("order", "finish");
                setResult(RESULT_OK, data);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
