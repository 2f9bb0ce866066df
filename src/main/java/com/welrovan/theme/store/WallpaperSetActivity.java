/*
 * Previews one wallpaper image and applies it. The image comes either from the intent's data URI,
 * decoded on the spot with a sample size bounded by twice the screen width and the screen height,
 * or from a serialized WallpaperInfo extra, whose thumbnail shows at once while PreviewLoadTask
 * fetches the full image. The SlideButton drives the preview's slide offset, the crop button hands
 * the current source to WallpaperCropperActivity, and the apply button runs ApplyWallpaperTask,
 * which takes the bitmap on screen, crops it and sets it through WallpaperUtils2. Both tasks and
 * UiHandler share the loading view and the two source fields. A successful apply, or a finish
 * result from the cropper, closes the screen with a finish result for its caller.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.nl.analytics.EventLogger;
import com.welrovan.theme.R;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.config.ScreenConfig;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.PackageChecker;
import com.welrovan.theme.store.util.UriPathUtil;
import com.welrovan.theme.store.util.WallpaperUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperSetActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener, SlideButton.OnSlideListener {
    /**
     * Request code for the cropper. onActivityResult does not compare against it, so any OK result
     * carrying the finish order closes this screen.
     */
    private static final int REQUEST_CODE_CROP = 1;
    /**
     * Sent from ApplyWallpaperTask on every failure, not only on out-of-memory errors; UiHandler
     * answers it by hiding the loading view and showing a toast.
     */
    private static final int MSG_UI_TOAST_OOM = 1001;

    private Bitmap cachedBitmap = null;
    private TransformSetImageView wallpaperView;
    private WallpaperManager wallpaperManager;
    /**
     * Source given as the intent's data. It is null when the screen opens with only a
     * WallpaperInfo, and the crop button clears it when both sources are present.
     */
    private Uri wallpaperUri;
    /**
     * Source read from the serialized wallpaper_data extra. It drives the preview fetch, the
     * file-based apply and the thumbnail save.
     */
    private WallpaperInfo wallpaperInfo;
    private Button applyButton;
    private UiHandler handler;
    private MyProgressBar progressBar;
    private String wallpaperPath;
    private SlideButton slideButton;
    private LinearLayout bottomBar;
    private FrameLayout rootLayout;
    /**
     * Set to true by a runnable posted to the root layout in onCreate, so onGlobalLayout ignores
     * any layout pass that runs before that runnable.
     */
    private boolean laidOut;

    /**
     * When PackageChecker.isVip returns true the user picks one of three modes; otherwise mode 1
     * is applied straight away.
     */
    private View.OnClickListener setClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (PackageChecker.isVip()) {
                showSelectWindow();
            } else {
                new ApplyWallpaperTask(WallpaperSetActivity.this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    private void showSelectWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        builder.setTitle(R.string.C);
        // List positions map to modes: position 0 gives 1, position 1 gives 2 and any other gives
        // 3. ApplyWallpaperTask handles mode 3 by setting both 1 and 2.
        builder.setItems(R.array.c, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        new ApplyWallpaperTask(WallpaperSetActivity.this, 1)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case 1:
                        new ApplyWallpaperTask(WallpaperSetActivity.this, 2)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    default:
                        new ApplyWallpaperTask(WallpaperSetActivity.this, 3)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
            }
        });
        builder.show();
    }

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            finish();
        }
    };

    /**
     * When both sources are present, only wallpaperInfo is sent, because the URI field is cleared
     * first and the second branch is then skipped. The clearing stays in the fields, so a later
     * apply uses only the source that went to the cropper.
     */
    private View.OnClickListener cropClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            Intent intent = new Intent(WallpaperSetActivity.this, WallpaperCropperActivity.class);
            if (wallpaperInfo != null) {
                intent.putExtra("wallpaper_data", wallpaperInfo);
                WallpaperSetActivity.this.wallpaperUri = null;
            }
            if (wallpaperUri != null) {
                intent.setData(wallpaperUri);
                WallpaperSetActivity.this.wallpaperInfo = null;
            }
            startActivityForResult(intent, REQUEST_CODE_CROP);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and 20 the translucent status and navigation flags let the layout draw behind
        // the system bars. From API 21 on, the branch below clears them again and makes the bars
        // transparent instead.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // One device model gets both translucent flags back after the API 21 branch has cleared
        // them.
        if (TextUtils.equals("HUAWEI TAG-AL00", Build.MODEL)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.r);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        wallpaperManager = WallpaperManager.getInstance(this);
        wallpaperView = (TransformSetImageView) findViewById(R.id.I);
        ImageView closeButton = (ImageView) findViewById(R.id.e);
        ImageView cropButton = (ImageView) findViewById(R.id.j);
        progressBar = (MyProgressBar) findViewById(R.id.D);
        slideButton = (SlideButton) findViewById(R.id.J);
        handler = new UiHandler();
        wallpaperUri = getIntent().getData();
        wallpaperInfo = (WallpaperInfo) getIntent().getSerializableExtra("wallpaper_data");
        // Decodes in two passes. The first pass, with inJustDecodeBounds, reads only the image
        // size; the second decodes the pixels subsampled by inSampleSize.
        if (wallpaperUri != null) {
            try {
                if (TextUtils.equals("Xiaomi", Build.BRAND)) {
                    wallpaperPath = UriPathUtil.getPath(this, wallpaperUri);
                } else {
                    wallpaperPath = FileUtils.getFilePath(this, wallpaperUri);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(wallpaperPath, options);
                int width = options.outWidth;
                int height = options.outHeight;
                // The bound is twice the screen width by the screen height, the same size
                // ApplyWallpaperTask crops to. With a 1080x1920 screen, a 4320x3840 image gives
                // max(4320/2160, 3840/1920) = 2. A 3000x1000 image exceeds only the width and
                // gives max(1, 0) = 1, because integer division rounds down.
                if (width <= ScreenConfig.screenWidth * 2 && height <= ScreenConfig.screenHeight) {
                    options.inSampleSize = 1;
                } else {
                    options.inSampleSize = Math.max(width / (ScreenConfig.screenWidth * 2), height / ScreenConfig.screenHeight);
                }
                options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeFile(wallpaperPath, options);
                wallpaperView.setImageBitmap(bmp);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
        // When the intent carries both sources, both branches run.
        if (wallpaperInfo != null) {
            new PreviewLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Uri.parse(wallpaperInfo.url));
        }
        applyButton = (Button) findViewById(R.id.aj);
        applyButton.setOnClickListener(setClickListener);
        bottomBar = (LinearLayout) findViewById(R.id.H);
        // The bottom bar's height is set to the value from PackageChecker.getStatusBarHeight.
        // Whether the bar is shown is decided later, in onGlobalLayout.
        ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
        layoutParams.height = PackageChecker.getStatusBarHeight(getResources());
        bottomBar.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(finishClickListener);
        cropButton.setOnClickListener(cropClickListener);
        slideButton.setOnSlideListener(this);
        rootLayout = (FrameLayout) findViewById(android.R.id.content);
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                laidOut = true;
            }
        });
        // This listener is removed again in onDestroy, but only on API 16 and later.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.onPause(this);
    }

    /**
     * Resolves the URI to a path, passes the URI to FileUtils.copyToCache under jpgPath, and
     * passes the decoded bitmap to FileUtils.saveBitmap under basePath plus .png. It returns true
     * only when the path resolves and jpgPath is not cached yet. For /storage/pics/sea.jpg,
     * jpgPath is /sea.jpg and basePath is /sea. A path with no dot after its last slash makes
     * substring throw, and the exception reaches the caller.
     */
    public static boolean cacheWallpaper(Context context, Uri data) {
        boolean cached = false;
        if (data != null) {
            String path;
            if (TextUtils.equals("Xiaomi", Build.BRAND)) {
                path = UriPathUtil.getPath(context, data);
            } else {
                path = FileUtils.getFilePath(context, data);
            }
            if (path != null) {
                String basePath = path.substring(path.lastIndexOf("/"), path.lastIndexOf("."));
                String jpgPath = path.substring(path.lastIndexOf("/"));
                if (!FileUtils.isCached(jpgPath)) {
                    Bitmap bmp = FileUtils.decodeBitmap(path);
                    FileUtils.copyToCache(context, data, jpgPath);
                    FileUtils.saveBitmap(bmp, basePath + ".png");
                    cached = true;
                }
            }
        }
        return cached;
    }

    /**
     * Writes the same bitmap twice, both times as JPEG at quality 100: once as fileName.jpg in
     * storageDir and once as fileName.png in its thumb folder. Failures while opening or
     * compressing are printed and swallowed; only flush or close errors reach the caller as
     * IOException.
     */
    public static void saveThumbnail(Bitmap bitmap, WallpaperInfo info) throws IOException {
        File thumbnailDir = new File(FileUtils.storageDir + "thumb/");
        // mkdirs also creates missing parent levels, so thumb/ is created even if storageDir does
        // not exist yet. The check for storageDir comes after it.
        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdirs();
        }
        File cacheDir = new File(FileUtils.storageDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        String proName = info.fileName + ".jpg";
        String prevPath = info.fileName + ".png";
        File f = new File(cacheDir, proName);
        File p = new File(thumbnailDir, prevPath);
        FileOutputStream f_out = null;
        FileOutputStream p_out = null;
        try {
            f_out = new FileOutputStream(f);
            p_out = new FileOutputStream(p);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, f_out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, p_out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so if opening the second file fails, the first
            // stream is still closed.
            if (p_out != null) {
                p_out.flush();
                p_out.close();
            }
            if (f_out != null) {
                f_out.flush();
                f_out.close();
            }
        }
    }

    @Override
    public final void onSlide(int offset) {
        if (wallpaperView != null) {
            // Turns the slider position into a fraction of maxOffset; for example, offset 150 with
            // maxOffset 300 gives 0.5. The 1.0f factor forces float division.
            float rato = 1.0f * offset / slideButton.maxOffset;
            wallpaperView.setSlideOffset(rato);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (laidOut) {
            // The bar is shown only while the apply button ends above the screen height from
            // ScreenConfig. It is hidden once the button reaches or passes that height.
            if (applyButton.getBottom() < ScreenConfig.screenHeight) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created in onCreate on the main thread, so its no-argument constructor binds it to the main
     * looper. handleMessage therefore runs there even when a task's worker thread sends the
     * message.
     */
    final class UiHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            // Hides the loading view and shows a toast. It is sent from the worker thread in
            // applyWallpaper's catch blocks.
            if (msg.what == MSG_UI_TOAST_OOM) {
                findViewById(R.id.ak).setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.i, Toast.LENGTH_SHORT).show();
            }
            int msgType = msg.what;
            super.handleMessage(msg);
        }
    }

    /**
     * Loads the full image for wallpaperInfo. onPreExecute shows the thumbnail and the loading
     * view, doInBackground fetches the URI passed to execute, and onPostExecute swaps the result
     * in or closes the screen. The task is started only when wallpaperInfo is non-null, and
     * onPreExecute relies on that.
     */
    final class PreviewLoadTask extends AsyncTask<Uri, Integer, Bitmap> {
        public Context context;

        public PreviewLoadTask(Context c) {
            context = c;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!TextUtils.isEmpty(wallpaperInfo.thumbUrl)) {
                Picasso.with(context).load(wallpaperInfo.thumbUrl).into(wallpaperView);
            }
            findViewById(R.id.ak).setVisibility(View.VISIBLE);
        }

        @Override
        protected final Bitmap doInBackground(Uri... uris) {
            return loadBitmap(uris);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                wallpaperView.setImageBitmap(bitmap);
            } else {
                // Fail.
                finish();
                Toast.makeText(context, "Ooops! Time Out,try agian please!", Toast.LENGTH_LONG).show();
            }
            findViewById(R.id.ak).setVisibility(View.GONE);
        }

        /**
         * Picasso's get blocks until the image arrives, so it has to stay in doInBackground. An
         * IOException or out-of-memory error yields null, and onPostExecute then closes the screen
         * with a toast.
         */
        private Bitmap loadBitmap(Uri... uris) {
            Bitmap bitmap = null;
            try {
                bitmap = Picasso.with(context).load(uris[0]).get();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * Applies the image currently shown in the preview. Mode 1 or 2 is passed through as is, and
     * mode 3 sets 1 and then 2.
     */
    final class ApplyWallpaperTask extends AsyncTask<Object, Integer, Boolean> {
        public Context context;
        public int mode;
        Bitmap sourceBitmap = null;

        public ApplyWallpaperTask(Context c, int mode) {
            context = c;
            this.mode = mode;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.ak).setVisibility(View.VISIBLE);
            // The event logged depends only on whether wallpaperUri is null at this point, which
            // the crop button can change.
            if (wallpaperUri == null) {
                EventLogger.logEvent(getApplicationContext(), "theme_wallpaper_click_set_wallpaper");
            } else {
                EventLogger.logEvent(getApplicationContext(), "theme_mine_click_set_wallpaper");
            }
            try {
                // The bitmap is read from the view on the main thread before the worker starts. If
                // the drawable is missing or is not a BitmapDrawable, the exception is swallowed
                // and sourceBitmap stays null.
                Drawable drawable = wallpaperView.getDrawable();
                sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected final Boolean doInBackground(Object... params) {
            return applyWallpaper();
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the caller gets RESULT_OK with order finish, the same result that
            // onActivityResult passes on from the cropper. On failure the screen stays open, and
            // the message posted by applyWallpaper hides the loading view.
            if (result != null && result) {
                Intent data = new Intent();
                data.putExtra("order", "finish");
                WallpaperSetActivity.this.setResult(Activity.RESULT_OK, data);
                WallpaperSetActivity.this.finish();
            }
        }

        private Boolean applyWallpaper() {
            try {
                // The target is twice the screen width by the screen height, e.g. 2160x1920 for a
                // 1080x1920 screen. The bitmap is cropped to it before any setWallpaper call.
                PointF desiredSize = new PointF(ScreenConfig.screenWidth * 2, ScreenConfig.screenHeight);
                Bitmap bitmap = WallpaperUtils2.cropBitmap(sourceBitmap, desiredSize, null);
                WallpaperUtils2.prepare(WallpaperSetActivity.this);
                if (mode == 3) {
                    // Set both wallpapers.
                    WallpaperUtils2.setWallpaper(WallpaperSetActivity.this, bitmap, desiredSize, 1);
                    WallpaperUtils2.setWallpaper(WallpaperSetActivity.this, bitmap, desiredSize, 2);
                } else {
                    // Set a single wallpaper.
                    WallpaperUtils2.setWallpaper(WallpaperSetActivity.this, bitmap, desiredSize, mode);
                }
                // After the bitmap calls, the source file also goes to setWallpaperFromFile. The
                // WallpaperInfo file name takes precedence; otherwise the path resolved from the
                // URI is used.
                if (wallpaperInfo != null) {
                    WallpaperUtils2.setWallpaperFromFile(WallpaperSetActivity.this, wallpaperInfo.fileName, desiredSize);
                } else if (wallpaperUri != null) {
                    String path = WallpaperUtils2.resolveFilePath(wallpaperUri);
                    WallpaperUtils2.setWallpaperFromFile(WallpaperSetActivity.this, path, desiredSize);
                }
                // Caching and the thumbnail save run after the wallpaper calls, so an exception in
                // either one reports failure even though those calls have already run.
                if (wallpaperUri != null) {
                    cacheWallpaper(WallpaperSetActivity.this, wallpaperUri);
                }
                if (wallpaperInfo != null) {
                    // Fetches the full image again, blocking this worker thread, and stores it
                    // through saveThumbnail.
                    Bitmap thumb = Picasso.with(WallpaperSetActivity.this).load(wallpaperInfo.url).get();
                    saveThumbnail(thumb, wallpaperInfo);
                }
                return true;
            } catch (OutOfMemoryError e) {
                // Every failure, whatever its type, posts the same message and then falls through
                // to return false.
                System.gc();
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_UI_TOAST_OOM);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_UI_TOAST_OOM);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_UI_TOAST_OOM);
                }
            }
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeOnGlobalLayoutListener exists only from API 16 on, so older versions keep the
        // listener registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go straight to the superclass. An OK result whose order
        // extra is finish is passed unchanged to this screen's caller and closes this screen too,
        // so the finish travels back one more level.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data != null) {
            if (data.getStringExtra("order") != null && data.getStringExtra("order").equals("finish")) {
                Intent p = new Intent();
                p.putExtra("order", "finish");
                WallpaperSetActivity.this.setResult(Activity.RESULT_OK, p);
                WallpaperSetActivity.this.finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
