/*
 * Shows a theme's detail screen from a serialized ThemeInfo passed in the launching intent, loads
 * up to three preview images in the background and lays them out in a horizontal strip, and keeps
 * a per-theme like count and liked flag in ThemeUtils storage. The download button drives the rest
 * through onStateClick. State 0 starts DownloadTask, which streams the archive into the theme's
 * download directory while reporting percent progress, then moves the button to state 2 and hands
 * the file to ThemeUnzipTask. State 2 broadcasts an apply request within this package and, when
 * the unpacked theme has a wallpaper.jpg, crops and sets it before onApplyFinished closes the
 * apply dialog. The loading dialog is closed by the first preview added or by a 10-second
 * fallback.
 */
package com.welrovan.theme.store;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.nl.analytics.EventLogger;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.R;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.BitmapUtils;
import com.welrovan.theme.store.util.CrashReporter;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.PackageChecker;
import com.welrovan.theme.store.util.ThemeFiles;
import com.welrovan.theme.store.util.ThemeUnzipTask;
import com.welrovan.theme.store.util.WallpaperUtils2;
import com.welrovan.theme.store.config.ScreenConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ThemeDownloadActivity extends AppCompatActivity implements View.OnClickListener, DownLoadButton.OnStateClickListener {
    /**
     * Deserialized from the "theme_data" extra in initContent; like toggles write likeCount and
     * liked back into this object.
     */
    private ThemeInfo themeData;
    private DownLoadButton downloadButton;
    private TextView nameView;
    private LinearLayout backLayout;
    private ImageView previewImage;
    private LinearLayout previewContainer;
    private TextView titleView;
    /**
     * Always three slots; a slot stays null when the theme has no URL for it, and BitmapLoadTask
     * skips null or empty entries.
     */
    private String[] previewUrls;
    private HorizontalScrollView previewScroll;
    private int pageIndex = 0;
    /**
     * previewWidth and previewHeight are derived once in initContent and applied to every inflated
     * preview.
     */
    private int previewWidth;
    private int previewHeight;
    private LinearLayout favoriteLayout;
    private ImageView favoriteIcon;
    private TextView favoriteCountView;
    private int progressValue = 0;
    /**
     * Locally stored like count, which initContent keeps between likeCount and likeCount + 1.
     */
    private int favoriteCount;
    private boolean isFavorite;
    /**
     * Shown in onCreate and dismissed by the first preview placed or by the delayed runnable,
     * whichever comes first.
     */
    private ProgressDialog loadingDialog;
    /**
     * Created during activity construction on the main thread, so posted runnables run on the UI
     * thread, where dialogs and toasts may be touched.
     */
    Handler handler = new Handler();
    /**
     * Created only when the button reports state 2; onApplyFinished checks it for null.
     */
    private ProgressDialog applyDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        FileUtils.init();
        super.onCreate(bundle);
        setContentView(R.layout.v);
        // setStatusBarColor exists only from API 21, hence the guard; the translucent flag is
        // cleared and bar backgrounds requested so the color actually shows.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.a));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading");
        loadingDialog.show();
        // Fallback after 10 seconds so the dialog never stays up if no preview arrives; the toast
        // depends on favoriteLayout having no children at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (favoriteLayout != null && favoriteLayout.getChildCount() <= 0) {
                    Toast.makeText(ThemeDownloadActivity.this, "Time out, please check later", Toast.LENGTH_SHORT).show();
                }
            }
        }, 10000);
        // Views must be bound before initContent, which writes into them and registers listeners
        // on them.
        previewImage = (ImageView) findViewById(R.id.ac);
        nameView = (TextView) findViewById(R.id.ad);
        previewContainer = (LinearLayout) findViewById(R.id.V);
        titleView = (TextView) findViewById(R.id.T);
        favoriteIcon = (ImageView) findViewById(R.id.o);
        favoriteCountView = (TextView) findViewById(R.id.S);
        downloadButton = (DownLoadButton) findViewById(R.id.P);
        backLayout = (LinearLayout) findViewById(R.id.k);
        favoriteLayout = (LinearLayout) findViewById(R.id.Q);
        previewScroll = (HorizontalScrollView) findViewById(R.id.G);
        initContent();
        backLayout.setOnClickListener(this);
        downloadButton.setListener(this);
        EventLogger.logEvent(getApplicationContext(), "theme_click_theme_to_detail");
    }

    /**
     * Reads the theme from the launching intent, fills the text and like state, wires the like
     * toggle, sizes the previews and starts BitmapLoadTask; a missing "theme_data" extra leaves
     * themeData null and the next line throws.
     */
    private void initContent() {
        getIntent();
        themeData = (ThemeInfo) getIntent().getSerializableExtra("theme_data");
        nameView.setText(themeData.name);
        titleView.setText(themeData.name);
        previewUrls = new String[3];
        // Entry 0 of themeData.previewUrls is never used as a preview; slot i takes entry i + 1,
        // bounded by both 3 and size - 1. A list of 3 URLs fills slots 0 and 1 from entries 1 and
        // 2, while a list of 0 or 1 entries fills nothing.
        for (int i = 0; i < 3 && i < themeData.previewUrls.size() - 1; i++) {
            if (!TextUtils.isEmpty(themeData.previewUrls.get(i + 1))) {
                previewUrls[i] = themeData.previewUrls.get(i + 1);
            }
        }
        favoriteCount = ThemeUtils.getLikeNum(this, themeData.name, themeData.likeCount);
        isFavorite = ThemeUtils.isLiked(this, themeData.name);
        // The stored count is kept only if it equals likeCount or likeCount + 1, meaning at most
        // one local like on top of the theme's figure. Example: likeCount 10 with a stored 12
        // gives a difference of 2, so 10 is restored and saved; a stored 11 is kept.
        if (favoriteCount - themeData.likeCount > 1 || favoriteCount - themeData.likeCount < 0) {
            favoriteCount = themeData.likeCount;
            ThemeUtils.setLikeNum(this, themeData.name, favoriteCount);
        }
        favoriteCountView.setText(favoriteCount + "");
        themeData.liked = isFavorite;
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.c);
        } else {
            favoriteIcon.setImageResource(R.drawable.b);
        }
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the stored count and flag on every click rather than trusting the
                // fields, so each toggle starts from what was last persisted.
                favoriteCount = ThemeUtils.getLikeNum(ThemeDownloadActivity.this, themeData.name, themeData.likeCount);
                isFavorite = ThemeUtils.isLiked(ThemeDownloadActivity.this, themeData.name);
                if (!isFavorite) {
                    // Liking adds one to the stored count, mirrors it into themeData and persists
                    // the liked flag; unliking below does the reverse. Example: a stored 10
                    // becomes 11 on like, and a later unlike takes it back to 10.
                    ThemeUtils.upvote(ThemeDownloadActivity.this, themeData);
                    favoriteCountView.setText((favoriteCount + 1) + "");
                    ThemeUtils.setLikeNum(ThemeDownloadActivity.this, themeData.name, favoriteCount + 1);
                    themeData.likeCount = favoriteCount + 1;
                    favoriteIcon.setImageResource(R.drawable.c);
                    ThemeUtils.setLiked(ThemeDownloadActivity.this, themeData.name, true);
                    themeData.liked = true;
                    EventLogger.logEvent(ThemeDownloadActivity.this, "theme_click_favorite");
                } else {
                    ThemeUtils.downvote(ThemeDownloadActivity.this, themeData);
                    favoriteCountView.setText((favoriteCount - 1) + "");
                    ThemeUtils.setLikeNum(ThemeDownloadActivity.this, themeData.name, favoriteCount - 1);
                    themeData.likeCount = favoriteCount - 1;
                    favoriteIcon.setImageResource(R.drawable.b);
                    ThemeUtils.setLiked(ThemeDownloadActivity.this, themeData.name, false);
                    themeData.liked = false;
                }
            }
        });
        // Preview height is the screen height minus system bars and the fixed header/footer
        previewHeight = ScreenConfig.screenHeight - PackageChecker.getStatusBarHeight(getResources())
                - PackageChecker.getNavigationBarHeight(this)
                - PackageChecker.dpToPx(this, 74) - PackageChecker.dpToPx(this, 48);
        // Width is 56% of the height. Example: a 1920-pixel screen with a 72 status bar, 144
        // navigation bar and density 3 (222 and 144 pixels for the 74dp and 48dp parts) gives
        // height 1338 and width (int) 749.28 = 749.
        previewWidth = (int) (0.56 * previewHeight);
        // THREAD_POOL_EXECUTOR lets this load run concurrently with other AsyncTasks instead of
        // queuing on the default serial executor.
        new BitmapLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, previewUrls);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back layout is registered with this listener; any other id falls through with
        // no effect.
        if (id == R.id.k) {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Downloads the preview URLs off the UI thread and, back on it, inflates one image view per
     * loaded bitmap into previewContainer.
     */
    final class BitmapLoadTask extends AsyncTask<String[], Void, Bitmap[]> {
        public Context context;

        public BitmapLoadTask(Context context) {
            this.context = context;
        }

        /**
         * The result always has three slots matching previewUrls by index; a slot stays null when
         * its URL is empty or its load throws IOException, so later slots keep their positions.
         */
        private Bitmap[] loadBitmaps(String[]... strArr) {
            String[] urls = strArr[0];
            Bitmap[] bitmaps = new Bitmap[3];
            for (int i = 0; i < urls.length; i++) {
                if (!TextUtils.isEmpty(urls[i])) {
                    try {
                        // Picasso's get() loads synchronously and must not run on the main thread,
                        // which is why it is called from doInBackground.
                        bitmaps[i] = Picasso.with(context).load(urls[i]).get();
                    } catch (OutOfMemoryError e) {
                        CrashReporter.report(e);
                        e.printStackTrace();
                        System.gc();
                        // finish() only requests closing; the loop still tries the remaining URLs,
                        // and onPostExecute checks isFinishing before adding views.
                        ThemeDownloadActivity.this.finish();
                    } catch (IOException e2) {
                        CrashReporter.report(e2);
                        e2.printStackTrace();
                    }
                }
            }
            return bitmaps;
        }

        @Override
        protected Bitmap[] doInBackground(String[]... strArr) {
            return loadBitmaps(strArr);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if ( result != null) {
                for (int i = 0; i < result.length; i++) {
                    // Null slots are skipped so no empty frames appear, and isFinishing stops
                    // views from being added to a closing activity.
                    if (result[i] != null && !ThemeDownloadActivity.this.isFinishing()) {
                        try {
                            View view = View.inflate(ThemeDownloadActivity.this, R.layout.w, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.U);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            layoutParams.width = previewWidth;
                            layoutParams.height = previewHeight;
                            // A lone first preview, with slots 1 and 2 both empty, is centred.
                            // Example: screen width 1080 and preview width 749 give side margins
                            // of (1080 - 749) / 2 = 165 each.
                            if (i == 0 && i + 1 < result.length && result[i + 1] == null && i + 2 < result.length && result[i + 2] == null) {
                                layoutParams.leftMargin = (ScreenConfig.screenWidth - previewWidth) / 2;
                                layoutParams.rightMargin = (ScreenConfig.screenWidth - previewWidth) / 2;
                            } else {
                                layoutParams.leftMargin = PackageChecker.dpToPx(ThemeDownloadActivity.this, 24);
                                // A preview in slot 2, or one followed by an empty slot, gets a
                                // 24dp right edge matching its left; gaps between neighbouring
                                // previews use 15dp.
                                if (i == result.length - 1 || (i + 1 < result.length && result[i + 1] == null)) {
                                    layoutParams.rightMargin = PackageChecker.dpToPx(ThemeDownloadActivity.this, 24);
                                } else {
                                    layoutParams.rightMargin = PackageChecker.dpToPx(ThemeDownloadActivity.this, 15);
                                }
                            }
                            imageView.setLayoutParams(layoutParams);
                            imageView.setImageBitmap(result[i]);
                            previewContainer.addView(view);
                            // The loading dialog closes as soon as the first preview is in place.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            // A failure while placing one preview is logged, and the loop
                            // continues with the next.
                            e.printStackTrace();
                        }

                    }
                }
            } else {
                ThemeDownloadActivity.this.finish();
                Toast.makeText(context, "Ooops! Time Out,try agian please!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onStateClick(int state) {
        // Dispatches on the state reported by the download button: 0 starts a download, 2 applies
        // the theme, and 1 does nothing.
        if (state == 0) {
            // The task sets the button to 1 in onPreExecute and to 0 or 2 when done, so the next
            // click lands on the matching branch.
            new DownloadTask(themeData.downloadUrl, themeData.downloadDir, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            EventLogger.logEvent(getApplicationContext(), "theme_click_download");
        } else if (state == 1) {
        } else if (state == 2) {
            applyDialog = new ProgressDialog(ThemeDownloadActivity.this);
            applyDialog.setMessage(ThemeDownloadActivity.this.getString(R.string.e));
            applyDialog.show();
            // The action string is prefixed with this app's package name, and setPackage limits
            // delivery to receivers in this same package.
            Intent intent = new Intent(this.getPackageName() + ".ACTION_APPLY_THEME");
            intent.putExtra("EXTRA_THEME_FILE_NAME", themeData.name);
            intent.putExtra("EXTRA_THEME_PKG", themeData.packageName);
            intent.putExtra("EXTRA_THEME_NAME", themeData.name);
            intent.setPackage(this.getPackageName());
            sendBroadcast(intent);
            EventLogger.logEvent(getApplicationContext(), "theme_click_apply");

            String filePath = themeData.name.trim();
            // The wallpaper is looked up by the trimmed theme name, so "Blue " resolves to baseDir
            // + "Blue/wallpaper.jpg".
            String wallpaperPath = ThemeFiles.baseDir + filePath + "/wallpaper.jpg";
            if (ThemeFiles.exists(wallpaperPath)) {
                // Decoding, cropping and setting the wallpaper happen in the background;
                // onApplyFinished runs from onPostExecute on the main thread whether or not a
                // bitmap was decoded.
                AsyncTask<String, Object, Object> action = new AsyncTask<String, Object, Object>() {
                    @Override
                    protected Object doInBackground(String... params) {
                        String themePkg = params[0];
                        // Receives wallpaperPath from executeOnExecutor below; a null decode skips
                        // all the wallpaper steps.
                        Bitmap bitmap = BitmapUtils.decodeFile(themePkg);
                        if (bitmap != null) {
                            WallpaperManager.getInstance(ThemeDownloadActivity.this);
                            ThemeDownloadActivity.this.getResources();
                            WindowManager windowManager =
                                    (WindowManager)ThemeDownloadActivity.this.getSystemService(Context.WINDOW_SERVICE);
                            // The same crop size is passed to both cropBitmap and setWallpaper so
                            // the two agree.
                            PointF mMaxCropSize = WallpaperUtils2.getMaxCropSize(windowManager);

                            Bitmap bmpCrop = WallpaperUtils2.cropBitmap(bitmap, mMaxCropSize,
                                    null);
                            WallpaperUtils2.setWallpaper(ThemeDownloadActivity.this, bmpCrop, mMaxCropSize);
                            WallpaperUtils2.afterWallpaperSet(ThemeDownloadActivity.this);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object object) {
                        onApplyFinished();
                        super.onPostExecute(object);
                    }
                };
                action.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wallpaperPath);
            } else {
                // Without a wallpaper file the apply dialog is closed at once.
                onApplyFinished();
            }
        }
    }

    /**
     * Downloads one theme archive to a file named after the URL's last path segment, reports
     * percent progress to the button, then unpacks the archive with ThemeUnzipTask.
     */
    final class DownloadTask extends AsyncTask<Void, Integer, Long> {
        private final String logTag = "DownLoaderTaskUtil";
        private URL url;
        private File targetFile;
        private Context context;
        /**
         * Comes from getContentLength, so it is -1 when the server sends no length; progress is
         * only computed when it is positive.
         */
        private int totalLength;
        /**
         * Running total updated by ProgressOutputStream for progress reports, separate from the
         * local count that downloadFile returns.
         */
        private int bytesCopied = 0;
        private ProgressOutputStream outputStream;

        public DownloadTask(String url, String out, Context context) {
            if (context != null) {
                this.context = context;
            }
            if (!new File(ThemeFiles.baseDir).exists()) {
                new File(out).mkdir();
            }
            try {
                this.url = new URL(url);
                // The file name comes from the URL path, so a path /t/blue.zip gives out/blue.zip.
                // If parsing throws, url and targetFile stay null, and downloadFile then ends in
                // its catch with -1.
                File file = new File(this.url.getFile());
                String fileName = file.getName();
                this.targetFile = new File(out, fileName);
                StringBuilder append = new StringBuilder("out=").append(out).append(", name=")
                        .append(fileName).append(",mUrl.getFile()=").append(this.url.getFile());
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }

        @Override
        protected void onPreExecute() {
            if (downloadButton != null) {
                // Moves the button into its in-progress state before any bytes arrive.
                downloadButton.setState(1);
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            if (downloadButton != null) {
                // Only single-value updates from ProgressOutputStream move the bar; the two-value
                // call made before copying takes the other branch. Example: 512000 of 1024000
                // bytes gives 512000 * 100 / 1024000 = 50, and the long multiply keeps large files
                // from overflowing int.
                if (values.length <= 1) {
                    if (totalLength > 0) {
                        int progress = (int) (values[0] * 100L / totalLength);
                        downloadButton.setProgress(progress);
                    }
                } else if (values[1] != -1) {
                }
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            // A -1 from downloadFile means failure and returns the button to 0 so the user can
            // retry; 0 (file already present) and positive counts both continue.
            if (result != null && result < 0) {
                downloadButton.setState(0);
                return;
            }
            downloadButton.setState(2);
            if (!isCancelled()) {
                // The unzip target is baseDir plus the file name up to its first dot, so
                // "blue.zip" unpacks into baseDir + "blue/".
                String[] split = targetFile.getName().split("\\.");
                String unzipDir = null;
                if (split[0] != null) {
                    unzipDir = ThemeFiles.baseDir + split[0] + "/";
                }
                new ThemeUnzipTask(targetFile.getPath(), unzipDir, context).execute(new Void[0]);
            }
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return downloadFile();
        }

        /**
         * Returns the number of bytes copied, 0 when a complete file already exists, or -1 on any
         * exception or short copy.
         */
        private Long downloadFile() {
            long bytesCopied = 0;
            try {
                URLConnection connection = url.openConnection();
                if (!(connection == null || targetFile == null)) {
                    totalLength = connection.getContentLength();
                    if (targetFile.exists()) {
                        long length;
                        File file = targetFile;
                        if (file == null) {
                            length = 0;
                        } else if (file.exists()) {
                            FileInputStream inputStream = new FileInputStream(file);
                            // available() on a local FileInputStream serves as the existing file's
                            // length for the comparison below.
                            length = (long) inputStream.available();
                            inputStream.close();
                        } else {
                            length = 0;
                        }
                        // A file whose size equals the reported length is treated as already
                        // downloaded and reused without reading the response body.
                        if (length == (long) totalLength) {
                            File file2 = targetFile;
                            StringBuilder append = new StringBuilder("file ").append(file2.getName()).append(" already exits!!");
                            return 0L;
                        }
                    }
                    outputStream = new ProgressOutputStream(targetFile);
                    publishProgress(0, totalLength / 1024);
                    bytesCopied = copyStream(connection.getInputStream(), outputStream);
                    // With an unknown length (-1), any non-negative copy count is accepted;
                    // otherwise the count must equal the reported length exactly.
                    if (bytesCopied < 0 || (bytesCopied != totalLength && totalLength != -1)) {
                        Log.e(logTag, "Download incomplete bytesCopied=" + bytesCopied + ", length" + totalLength);
                        outputStream.close();
                        return -1L;
                    }
                    outputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1L;
            }
            return bytesCopied;
        }

        /**
         * Copies in 8192-byte chunks and returns the byte total, or -1 if reading or writing
         * throws; the finally block closes both buffered wrappers, which also closes the wrapped
         * source and target.
         */
        private int copyStream(InputStream source, OutputStream target) {
            byte[] buf = new byte[8192];
            int length;
            int bytesCopied = 0;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(source, 8192);
                out = new BufferedOutputStream(target, 8192);
                while ((length = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, length);
                    bytesCopied += length;
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                bytesCopied = -1;
            } finally {
                try {
                    out.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bytesCopied;
        }

        // Reports every written chunk as download progress
        private final class ProgressOutputStream extends FileOutputStream {
            /**
             * FileOutputStream(File) opens the file from the start, truncating any partial content
             * from an earlier attempt.
             */
            public ProgressOutputStream(File file) throws FileNotFoundException {
                super(file);
            }

            @Override
            public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                // Counting after super.write means a failed write is never reported as progress;
                // each chunk publishes one single-value update for onProgressUpdate.
                super.write(buffer, byteOffset, byteCount);
                bytesCopied += byteCount;
                publishProgress(bytesCopied);
            }
        }
    }

    /**
     * Runs on the main thread at the end of the apply flow, with or without a wallpaper; the toast
     * appears only when an apply dialog was created.
     */
    final void onApplyFinished() {
        if (applyDialog != null) {
            applyDialog.dismiss();
            Toast.makeText(this, "Theme applied, go back to desktop to use", Toast.LENGTH_SHORT).show();
        }
    }
}
