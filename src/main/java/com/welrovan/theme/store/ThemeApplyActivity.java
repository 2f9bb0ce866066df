/*
 * Shows one theme's detail screen: its name, a like toggle with a count, horizontally scrolling
 * preview cards, an apply button and an overflow menu. bindThemeData reads the theme from the
 * launching intent and picks the first card's image from one of several sources: the theme
 * package's own resources or icon, a saved preview file, a preview URL, a bundled drawable, or a
 * background download of up to three extra URLs that adds more cards. The decoded bitmaps share
 * bitmapCache, keyed by package name. A loading dialog covers this work until a preview path
 * dismisses it or a 10-second timeout does. Applying a theme sends an in-app broadcast, with the
 * wallpaper set either from a saved file on a worker thread or from the theme package's resources
 * through a delayed handler.
 */
package com.welrovan.theme.store;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.nl.analytics.EventLogger;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.R;
import com.welrovan.theme.store.config.ScreenConfig;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.BitmapUtils;
import com.welrovan.theme.store.util.CrashReporter;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.PackageChecker;
import com.welrovan.theme.store.util.ThemeFiles;
import com.welrovan.theme.store.util.WallpaperUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for the back, apply and menu views itself through onClick, while the like button
 * gets its own listener in bindThemeData.
 */
public class ThemeApplyActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Deserialized from the "theme_data" intent extra; its like count, liked and applied fields
     * are changed in place as the user acts.
     */
    ThemeInfo themeData;
    /**
     * Maps a package name to a one-slot array holding that package's decoded preview, or its icon;
     * a null slot means nothing has been decoded yet, so the next lookup tries again.
     */
    private HashMap<String, Bitmap[]> bitmapCache;
    private PackageManager packageManager;
    private LinearLayout backButton;
    private HorizontalScrollView previewScroll;
    private LinearLayout favoriteButton;
    private LinearLayout menuButton;
    private ImageView coverImage;
    private TextView titleView;
    private View previewItem;
    private ImageView previewView;
    private LinearLayout previewContainer;
    private TextView nameView;
    private TextView countView;
    private ImageView favoriteIcon;
    /**
     * Both like fields are read again from ThemeUtils on every tap, so they reflect the stored
     * values rather than the state at creation.
     */
    private boolean isFavorite;
    private int favoriteCount;
    private Button applyButton;
    /**
     * Shown in onCreate and dismissed by the first preview path that finishes, or by the timeout
     * runnable.
     */
    private ProgressDialog loadingDialog;
    private int loadCounter = 0;
    private int loadIndex = 0;
    private ProgressDialog applyDialog;
    /**
     * List position passed in by the caller; it is only sent back inside the uninstall broadcast.
     */
    int position;
    /**
     * Holds at most three extra preview URLs, taken from previewUrls[1..3]; slots whose URL is
     * missing or empty stay null.
     */
    private String[] tagNames;
    /**
     * Background colour used behind app icons, which are drawn centred rather than stretched.
     */
    private int iconBgColor;
    /**
     * Card size is computed once in bindThemeData and is used both to lay out each card and as the
     * target size when decoding bitmaps.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Packages whose cache slot holds an app icon rather than a full preview; these are drawn
     * centred on iconBgColor instead of being stretched.
     */
    private ArrayList<String> cachedPackages;
    /**
     * Created during field initialisation on the thread that constructs the activity, so its
     * runnable later runs on that same UI thread.
     */
    Handler timeoutHandler = new Handler();
    /**
     * Set between the two passes of the package wallpaper step in onClick; while it is true,
     * applyWallpaperFromPackage will not set the wallpaper again.
     */
    boolean wallpaperApplying = false;
    /**
     * Its handleMessage only calls through to the default; it exists so onClick can post delayed
     * runnables on the UI thread.
     */
    Handler delayHandler;
    private static final int defaultIconRes = R.color.d;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileUtils.init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s);
        // setStatusBarColor exists only from Lollipop on, and the colour only shows once the
        // translucent flag is cleared and the window draws the bar backgrounds itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.a));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The dialog is shown before any view is bound, so the synchronous preview decoding in
        // bindThemeData runs while it is visible.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading");
        loadingDialog.show();
        // After 10 seconds the loading dialog is closed whatever state loading is in; the toast is
        // shown only when the like button's layout has no children.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (favoriteButton != null && favoriteButton.getChildCount() <= 0) {
                    Toast.makeText(ThemeApplyActivity.this, "Time out, please check later", Toast.LENGTH_SHORT).show();
                }
            }
        }, 10000);

        this.coverImage = ((ImageView) findViewById(R.id.ac));
        this.titleView = ((TextView) findViewById(R.id.ad));
        this.previewContainer = ((LinearLayout) findViewById(R.id.V));
        this.nameView = ((TextView) findViewById(R.id.T));
        this.favoriteIcon = ((ImageView) findViewById(R.id.o));
        this.countView = ((TextView) findViewById(R.id.S));
        this.applyButton = ((Button) findViewById(R.id.P));
        this.menuButton = ((LinearLayout) findViewById(R.id.A));
        this.backButton = ((LinearLayout) findViewById(R.id.k));
        this.favoriteButton = ((LinearLayout) findViewById(R.id.Q));
        this.previewScroll = ((HorizontalScrollView) findViewById(R.id.G));
        // Must run after the findViewById calls above, because it writes straight into the title,
        // name, count and preview views.
        bindThemeData();
        this.backButton.setOnClickListener(this);
        this.applyButton.setOnClickListener(this);
        this.menuButton.setOnClickListener(this);
        delayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        EventLogger.logEvent(getApplicationContext(), "theme_click_theme_to_detail");
    }

    /**
     * Fills the screen from the intent extras, settles the like count, sizes and adds the first
     * preview card, and then picks where that card's image comes from. Every exception in the
     * preview part is caught and printed, so a failure leaves the card showing whatever it had
     * already been given.
     */
    private void bindThemeData() {
        this.bitmapCache = new HashMap();
        this.cachedPackages = new ArrayList<>();
        this.packageManager = this.getPackageManager();
        Intent intent = this.getIntent();
        this.themeData = ((ThemeInfo) intent.getSerializableExtra("theme_data"));
        this.position = intent.getIntExtra("position", 0);
        // The integer here is only the fallback used when the caller passes no colour.
        this.iconBgColor = intent.getIntExtra("theme_icon_bg_color", -9122305);
        this.titleView.setText(this.themeData.name);
        this.nameView.setText(themeData.name);

        tagNames = new String[3];
        // Index 0 of previewUrls is skipped, and the bound of size - 1 keeps i + 1 inside the
        // list; with two URLs only tagNames[0] = previewUrls[1] is set, and with zero or one URL
        // the loop does not run.
        for (int i = 0; i < 3 && i < themeData.previewUrls.size() - 1; i++) {
            if (!TextUtils.isEmpty(themeData.previewUrls.get(i + 1))) {
                tagNames[i] = themeData.previewUrls.get(i + 1);
            }
        }
        // Downloadable themes (those with a downloadUrl) keep their like state under the theme
        // name; others keep it under the package name, using thirdPartyLikeCount as the base.
        if (themeData.downloadUrl != null) {
            favoriteCount = ThemeUtils.getLikeNum(this, themeData.name, themeData.likeCount);
            isFavorite = ThemeUtils.isLiked(this, themeData.name);
        } else {
            favoriteCount = ThemeUtils.getLikeNum(this, themeData.packageName, themeData.thirdPartyLikeCount);
            isFavorite = ThemeUtils.isLiked(this, themeData.packageName);
        }
        // The stored count is kept only when it is 0 or 1 above the count carried by the theme.
        // With likeCount 40, a stored 41 stays 41, while a stored 45 or 39 is reset to 40 and
        // saved, which limits the local count to one extra like.
        if (((themeData.downloadUrl != null && favoriteCount - themeData.likeCount <= 1 && favoriteCount - themeData.likeCount >= 0)
                || (themeData.downloadUrl == null && favoriteCount - themeData.thirdPartyLikeCount <= 1 && favoriteCount - themeData.thirdPartyLikeCount >= 0))) {
        } else {
            if (themeData.downloadUrl != null) {
                favoriteCount = themeData.likeCount;
                ThemeUtils.setLikeNum(this, themeData.name, favoriteCount);
            } else {
                favoriteCount = themeData.thirdPartyLikeCount;
                ThemeUtils.setLikeNum(this, themeData.packageName, favoriteCount);
            }
        }

        countView.setText("" + favoriteCount);
        // A negative third-party count hides the number, though the like icon stays visible.
        if (themeData.downloadUrl == null && themeData.thirdPartyLikeCount < 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
        }
        // Copies the stored liked flag into the shared ThemeInfo, so anything that later reads
        // themeData sees the same state as the icon.
        themeData.liked = isFavorite;
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.c);
        } else {
            favoriteIcon.setImageResource(R.drawable.b);
        }
        // Toggles the like. A stored count of 40 with no like becomes 41: it is shown, saved under
        // the same key used above, written into themeData and marked liked. A second tap reads 41
        // back and returns it to 40. ThemeUtils.upvote or downvote is called first with the theme
        // itself.
        this.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (themeData.downloadUrl != null) {
                    favoriteCount = ThemeUtils.getLikeNum(ThemeApplyActivity.this, themeData.name, themeData.likeCount);
                    isFavorite = ThemeUtils.isLiked(ThemeApplyActivity.this, themeData.name);
                } else {
                    favoriteCount = ThemeUtils.getLikeNum(ThemeApplyActivity.this, themeData.packageName, themeData.thirdPartyLikeCount);
                    isFavorite = ThemeUtils.isLiked(ThemeApplyActivity.this, themeData.packageName);
                }
                if (!isFavorite) {
                    ThemeUtils.upvote(ThemeApplyActivity.this, themeData);
                    countView.setText("" + (favoriteCount + 1));
                    if (themeData.downloadUrl != null) {
                        ThemeUtils.setLikeNum(ThemeApplyActivity.this, themeData.name, favoriteCount + 1);
                    } else {
                        ThemeUtils.setLikeNum(ThemeApplyActivity.this, themeData.packageName, favoriteCount + 1);
                    }
                    if (themeData.downloadUrl != null) {
                        themeData.likeCount = favoriteCount + 1;
                    } else {
                        themeData.thirdPartyLikeCount = favoriteCount + 1;
                    }
                    favoriteIcon.setImageResource(R.drawable.c);
                    if (themeData.downloadUrl != null) {
                        ThemeUtils.setLiked(ThemeApplyActivity.this, themeData.name, true);
                    } else {
                        ThemeUtils.setLiked(ThemeApplyActivity.this, themeData.packageName, true);
                    }
                    themeData.liked = true;
                    EventLogger.logEvent(ThemeApplyActivity.this, "theme_click_favorite");
                } else {
                    ThemeUtils.downvote(ThemeApplyActivity.this, themeData);
                    countView.setText("" + (favoriteCount - 1));
                    if (themeData.downloadUrl != null) {
                        ThemeUtils.setLikeNum(ThemeApplyActivity.this, themeData.name, favoriteCount - 1);
                    } else {
                        ThemeUtils.setLikeNum(ThemeApplyActivity.this, themeData.packageName, favoriteCount - 1);
                    }
                    if (themeData.downloadUrl != null) {
                        themeData.likeCount = favoriteCount - 1;
                    } else {
                        themeData.thirdPartyLikeCount = favoriteCount - 1;
                    }
                    favoriteIcon.setImageResource(R.drawable.b);
                    if (themeData.downloadUrl != null) {
                        ThemeUtils.setLiked(ThemeApplyActivity.this, themeData.name, false);
                    } else {
                        ThemeUtils.setLiked(ThemeApplyActivity.this, themeData.packageName, false);
                    }
                    themeData.liked = false;
                }
            }
        });
        // Card height is what remains of the screen after the status bar, the navigation bar and
        // 74dp plus 48dp of chrome. With a 1920 px screen, a 72 px status bar, a 126 px navigation
        // bar and 3 px per dp, that is 1920-72-126-222-144 = 1356.
        previewHeight = ScreenConfig.screenHeight - PackageChecker.getStatusBarHeight(getResources()) - PackageChecker.getNavigationBarHeight(this)
                - PackageChecker.dpToPx(this, 74) - PackageChecker.dpToPx(this, 48);
        // Width uses a 0.56 aspect ratio, and both sides shrink to 87.5%. From 1356 the width is
        // (int)(0.56*1356*0.875) = 664, and the compound assignment truncates the height to 1186.
        previewWidth = (int) (0.56 * previewHeight * 0.875);
        previewHeight *= 0.875;
        try {
            previewItem = View.inflate(this, R.layout.w, null);
            previewView = (ImageView) previewItem.findViewById(R.id.U);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) previewView.getLayoutParams();
            lp.width = previewWidth;
            lp.height = previewHeight;
            // Centres the single first card. On a 1080 px wide screen with a 664 px card, each
            // side gets (1080-664)/2 = 208.
            lp.leftMargin = (ScreenConfig.screenWidth - previewWidth) / 2;
            lp.rightMargin = (ScreenConfig.screenWidth - previewWidth) / 2;
            // One fourteenth of the height as top gap, for example 1186/14 = 84.
            lp.topMargin = previewHeight / 14;
            previewView.setLayoutParams(lp);
            this.previewContainer.addView(previewItem);
            // A theme that is not local first tries preview art from the installed package.
            // Whichever branch runs, the loading dialog is closed afterwards.
            if (!themeData.isLocal) {
                Bitmap bitmap = loadPackagePreview(themeData.packageName);
                previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (bitmap != null) {
                    previewView.setImageBitmap(bitmap);
                    // A cached icon is drawn centred on the icon colour; a real preview is
                    // stretched to fill the card.
                    if (cachedPackages.contains(themeData.packageName)) {
                        previewView.setBackgroundColor(iconBgColor);
                        previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        previewView.setImageBitmap(bitmap);
                    } else {
                        previewView.setBackgroundResource(0);
                        previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                        previewView.setImageBitmap(bitmap);
                    }
                } else {
                    // When the package has no preview drawable, its launcher icon is shown
                    // instead. If the package is not installed, the exception is printed and the
                    // card keeps its current image.
                    if (packageManager != null) {
                        try {
                            ApplicationInfo applicationInfo = packageManager.getPackageInfo(themeData.packageName, 0).applicationInfo;
                            if (applicationInfo != null) {
                                Drawable drawable = applicationInfo.loadIcon(packageManager);
                                if (drawable != null) {
                                    previewView.setBackgroundColor(iconBgColor);
                                    previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    previewView.setImageDrawable(drawable);
                                    if (drawable instanceof BitmapDrawable) {
                                        // Replaces the package's cache slot with the icon bitmap
                                        // and records the package in cachedPackages, so a later
                                        // lookup styles it as an icon. Icons that are not
                                        // BitmapDrawables are shown but not cached.
                                        bitmapCache.put(themeData.packageName, new Bitmap[]{((BitmapDrawable) drawable).getBitmap()});
                                        cachedPackages.add(themeData.packageName);
                                    }
                                } else {
                                    previewView.setImageResource(defaultIconRes);
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        previewView.setImageResource(defaultIconRes);
                    }
                }
                dismissLoading();
            }
            // A saved preview file takes precedence and overwrites whatever the package branch
            // above set. Local themes never take this branch.
            if (ThemeFiles.exists(themeData.previewPath) && !(themeData.isLocal)) {
                loadLocalPreview(previewView, themeData);
                dismissLoading();
            } else {
                if (themeData.previewUrl != null) {
                    // Picasso shows the placeholder while it fetches the image into the first
                    // card; HIGH priority puts this visible image ahead of other queued requests.
                    RequestCreator creator = Picasso.with(this).load(themeData.previewUrl).placeholder(defaultIconRes);
                    creator.priority(Picasso.Priority.HIGH);
                    creator.into(previewView);
                    dismissLoading();
                } else {
                    // Handles the listed built-in package names, plus any non-null package whose
                    // name does not contain "launcher". A null package name fails every test here
                    // and falls through to the background download.
                    if (TextUtils.equals("com.oro.launcher.Native", themeData.packageName)
                            || TextUtils.equals("com.oro.launcher.o", themeData.packageName)
                            || TextUtils.equals("com.oro.launcher.o.round", themeData.packageName)
                            || TextUtils.equals("com.oro.launcher.o.teardrop", themeData.packageName)
                            || TextUtils.equals("com.oro.launcher.o.s8", themeData.packageName)
                            || TextUtils.equals("com.oro.launcher.o.s8_no_unity", themeData.packageName)
                            || TextUtils.equals("com.oro.launcher.o.ios", themeData.packageName)
                            || TextUtils.equals("com.oro.launcher.o.square", themeData.packageName)
                            || TextUtils.equals("com.oro.launcher.color_theme", themeData.packageName)
                            || (themeData.packageName != null && !themeData.packageName.contains("launcher"))
                            ) {
                        try {
                            // Maps each built-in name to a drawable in this app found by resource
                            // name. The colour theme name and non-launcher packages match no case,
                            // so their card keeps what it already shows. The loading dialog is
                            // still dismissed for them.
                            switch (themeData.packageName) {
                                case "com.oro.launcher.Native":
                                    previewView.setBackgroundResource(0);
                                    previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    // getIdentifier returns 0 when no drawable has that name.
                                    int img_native = getResources().getIdentifier("theme_preview_native", "drawable", getPackageName());
                                    Picasso.with(this).load(img_native).placeholder(defaultIconRes).into(previewView);
                                    break;
                                case "com.oro.launcher.o":
                                    previewView.setBackgroundResource(0);
                                    previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    int img = getResources().getIdentifier("theme_preview_android_o", "drawable", getPackageName());
                                    Picasso.with(this).load(img).placeholder(defaultIconRes).into(previewView);
                                    break;
                                case "com.oro.launcher.o.round":
                                    previewView.setBackgroundResource(0);
                                    previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    int img_round = getResources().getIdentifier("theme_preview_android_o_round", "drawable", getPackageName());
                                    Picasso.with(this).load(img_round).placeholder(defaultIconRes).into(previewView);
                                    break;
                                case "com.oro.launcher.o.teardrop":
                                    previewView.setBackgroundResource(0);
                                    previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    int img_teardrop = getResources().getIdentifier("theme_preview_android_o_teardrop", "drawable", getPackageName());
                                    Picasso.with(this).load(img_teardrop).placeholder(defaultIconRes).into(previewView);
                                    break;
                                case "com.oro.launcher.o.square":
                                    previewView.setBackgroundResource(0);
                                    previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    int img_square = getResources().getIdentifier("theme_preview_android_square", "drawable", getPackageName());
                                    Picasso.with(this).load(img_square).placeholder(defaultIconRes).into(previewView);
                                    break;
                                case "com.oro.launcher.o.s8":
                                    previewView.setBackgroundResource(0);
                                    previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    int img_s8 = getResources().getIdentifier("theme_preview_android_s8", "drawable", getPackageName());
                                    Picasso.with(this).load(img_s8).placeholder(defaultIconRes).into(previewView);
                                    break;
                                case "com.oro.launcher.o.s8_no_unity":
                                    previewView.setBackgroundResource(0);
                                    previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    int img_s8_no_unity = getResources().getIdentifier("theme_preview_android_s8_no_unity", "drawable", getPackageName());
                                    Picasso.with(this).load(img_s8_no_unity).placeholder(defaultIconRes).into(previewView);
                                    break;
                                case "com.oro.launcher.o.ios":
                                    previewView.setBackgroundResource(0);
                                    previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    int img_ios = getResources().getIdentifier("theme_preview_android_ios", "drawable", getPackageName());
                                    Picasso.with(this).load(img_ios).placeholder(defaultIconRes).into(previewView);
                                    break;
                            }
                            dismissLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Remaining themes download the extra preview URLs in the background. The
                        // pool executor lets this run alongside other AsyncTasks instead of
                        // queueing behind them. Wrapping tagNames in a String[][] makes it
                        // params[0] in doInBackground.
                        PreviewLoadTask task = new PreviewLoadTask(this);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{tagNames});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the theme's saved preview file into view. A file that cannot be decoded is deleted and
     * the default image is shown, so the next visit does not try it again.
     */
    private void loadLocalPreview(ImageView view, ThemeInfo info) {
        try {
            Bitmap bitmap = loadLocalBitmap(info.previewPath);
            if (bitmap == null) {
                view.setImageResource(defaultIconRes);
                ThemeFiles.delete(info.previewPath);
            } else {
                view.setImageDrawable(new BitmapDrawable(bitmap));
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            view.setImageResource(defaultIconRes);
        }
    }

    /**
     * Returns the preview bitmap for pkg, decoding it from that package's resources on first use
     * and caching it in bitmapCache. When the package is not installed, the lookup uses this app's
     * own resources instead.
     */
    private Bitmap loadPackagePreview(String pkg) {
        Bitmap bitmap = null;
        Bitmap[] bitmaps = this.bitmapCache.get(pkg);
        Context context = null;
        if (bitmaps == null) {
            try {
                // Flag 2 is Context.CONTEXT_IGNORE_SECURITY, which lets the lookup read another
                // package's resources.
                context = this.createPackageContext(pkg, 2);
            } catch (PackageManager.NameNotFoundException e1) {
                context = this;
            }
            if (context == null) {
                return bitmap;
            } else {
                // The empty slot is stored before decoding, so a decode that returns null leaves a
                // null slot and a later call tries again.
                bitmaps = new Bitmap[1];
                this.bitmapCache.put(pkg, bitmaps);
            }
        }

        if (bitmaps[0] == null) {
            Resources resources = context.getResources();
            Resources appRes = context.getResources();
            int resId = 0;
            // A theme can name its preview drawable through a "theme_preview1" string resource,
            // which is read first.
            int nameId = appRes.getIdentifier("theme_preview1", "string", context.getPackageName());
            if (nameId > 0) {
                String name = appRes.getString(nameId);
                resId = appRes.getIdentifier(name, "drawable", context.getPackageName());
            }
            // Otherwise each name in previewImageNames is tried in order, and the first drawable
            // found is used.
            if (resId == 0) {
                for (int i = 0; i < previewImageNames.length; i++) {
                    resId = appRes.getIdentifier(previewImageNames[i], "drawable", context.getPackageName());
                    if (resId > 0) {
                        break;
                    }
                }
            }
            // Decodes at the card size so the bitmap is not larger than the card that shows it.
            bitmaps[0] = BitmapUtils.decodeResource(resources, resId, previewWidth, previewHeight);
        }
        bitmap = bitmaps[0];
        return bitmap;
    }

    // The decoded file is cached under the theme's package name; unreadable files are deleted.
    private Bitmap loadLocalBitmap(String path) {
        // The slot is shared with loadPackagePreview under the same package key. If a package
        // preview is already cached, it is returned and path is not read; a decode only happens
        // when the slot is null.
        String pkg = themeData.packageName;
        Bitmap[] bitmaps = this.bitmapCache.get(pkg);
        if (bitmaps == null) {
            bitmaps = new Bitmap[1];
            this.bitmapCache.put(pkg, bitmaps);
        }
        if (bitmaps[0] == null) {
            bitmaps[0] = BitmapUtils.decodeFile(path, previewWidth, previewHeight);
            if (bitmaps[0] == null) {
                try {
                    new File(path).delete();
                } catch (Exception e) {
                }
            }
        }
        return bitmaps[0];
    }

    /**
     * Fallback drawable names tried in this order when a theme package declares no preview name of
     * its own.
     */
    public static final String[] previewImageNames = {
            "theme_preview1", "theme_preview", "preview", "preview1", "themepreview"
    };

    /**
     * Downloads the extra preview URLs off the UI thread and adds one card per bitmap. As an inner
     * class it can reach the activity's fields and finish the activity.
     */
    final class PreviewLoadTask extends AsyncTask<String[], Void, Bitmap[]> {
        public Context context;

        public PreviewLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap[] doInBackground(String[]... params) {
            // Runs on a pool thread, which is what allows the blocking Picasso call in
            // loadBitmaps.
            return loadBitmaps(params);
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            super.onPostExecute(result);
            // Runs on the UI thread. Nothing is added if the task was cancelled; a null array
            // closes the screen with a toast.
            if (!this.isCancelled()) {
                if (result != null) {
                    for (int i = 0; i < result.length; i++) {
                        // Skips slots that failed to download, and stops adding views once the
                        // activity is finishing.
                        if (result[i] == null || isFinishing()) continue;
                        try {
                            View itemView = View.inflate(ThemeApplyActivity.this, R.layout.w, null);
                            ImageView preview = ((ImageView) itemView.findViewById(R.id.U));
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) preview.getLayoutParams();
                            lp.width = previewWidth;
                            lp.height = previewHeight;
                            // A first card with no card after it is centred. Otherwise cards get a
                            // 24dp left margin and a 15dp right margin between cards, or 24dp
                            // after the last one. For [a, b, null]: card a has right margin 15dp,
                            // and card b, followed by null, has 24dp.
                            if (i == 0 && i + 1 < result.length && result[i + 1] == null
                                    && i + 2 < result.length && result[i + 2] == null) {
                                lp.leftMargin = (ScreenConfig.screenWidth - previewWidth) / 2;
                                lp.rightMargin = (ScreenConfig.screenWidth - previewWidth) / 2;
                            } else {
                                lp.leftMargin = PackageChecker.dpToPx(ThemeApplyActivity.this, 24);
                                if (i == result.length - 1 || (i + 1 < result.length && result[i + 1] == null)) {
                                    lp.rightMargin = PackageChecker.dpToPx(ThemeApplyActivity.this, 24);
                                } else {
                                    lp.rightMargin = PackageChecker.dpToPx(ThemeApplyActivity.this, 15);
                                }
                            }
                            lp.topMargin = previewHeight / 14;
                            preview.setLayoutParams(lp);
                            preview.setImageBitmap(result[i]);
                            previewContainer.addView(itemView);
                            // Called after every card, but only the first call has any visible
                            // effect.
                            dismissLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ThemeApplyActivity.this.finish();
                    Toast.makeText(context, "Ooops! Time Out,try agian please!", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Downloads each non-empty URL in params[0] into the matching slot of a three-slot array.
         * tagNames has length 3, so the indices line up.
         */
        private Bitmap[] loadBitmaps(String[]... params) {
            String[] pathArray = params[0];
            Bitmap[] bitmaps = new Bitmap[3];
            for (int i = 0; i < pathArray.length; i++) {
                if (!TextUtils.isEmpty(pathArray[i])) {
                    try {
                        // Picasso's get() blocks until the image is loaded, so this has to run off
                        // the main thread.
                        bitmaps[i] = Picasso.with(context).load(pathArray[i]).get();
                    } catch (OutOfMemoryError e) {
                        CrashReporter.report(e);
                        e.printStackTrace();
                        System.gc();
                        ThemeApplyActivity.this.finish();
                    } catch (IOException e) {
                        CrashReporter.report(e);
                        e.printStackTrace();
                    }
                }
            }
            return bitmaps;
        }
    }

    @Override
    public void onClick(final View v) {
        // The back view just closes the screen.
        if (v.getId() == R.id.k) {
            this.finish();
        } else if (v.getId() == R.id.P) {
            // A theme already marked applied does nothing on a second tap, and no progress dialog
            // is opened.
            if (!themeData.applied) {
                EventLogger.logEvent(this, "theme_mine_click_apply_theme");
                applyDialog = new ProgressDialog(this);
                applyDialog.setMessage(getString(R.string.e));
                applyDialog.show();
                // A local theme is marked applied at once. The broadcast carries the theme name as
                // the file name, and setPackage limits delivery to receivers in this app.
                if (themeData.isLocal) {
                    themeData.applied = true;
                    String fileName = themeData.name;
                    Intent intent = new Intent(getPackageName() + ".ACTION_APPLY_THEME");
                    intent.putExtra("EXTRA_THEME_FILE_NAME", fileName);
                    intent.putExtra("EXTRA_THEME_PKG", themeData.packageName);
                    intent.putExtra("EXTRA_THEME_NAME", themeData.name);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    String fileName2 = themeData.name.trim();
                    // The wallpaper path uses the trimmed name, while the broadcast above sends
                    // the name untrimmed.
                    String wallPaperPath = ThemeFiles.baseDir + fileName2 + "/wallpaper.jpg";
                    if (ThemeFiles.exists(wallPaperPath)) {
                        // Decoding and setting the wallpaper happen on a pool thread. The String[]
                        // passed to executeOnExecutor reaches doInBackground as the params array
                        // itself, which is why the cast to String[] works.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                String filePath = ((String[]) params)[0];
                                Bitmap wallPaper = BitmapUtils.decodeFile(filePath);
                                if (wallPaper != null) {
                                    WallpaperManager.getInstance(ThemeApplyActivity.this);
                                    getResources();
                                    WindowManager wmm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                    // The image is cropped to the maximum size WallpaperUtils2
                                    // reports for the window manager before it is set.
                                    PointF size = WallpaperUtils2.getMaxCropSize(wmm);
                                    Bitmap image = WallpaperUtils2.cropBitmap(wallPaper, size, null);
                                    WallpaperUtils2.setWallpaper(ThemeApplyActivity.this, image, size);
                                    WallpaperUtils2.afterWallpaperSet(ThemeApplyActivity.this);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                Void unused = (Void) o;
                                // onPostExecute runs on the UI thread, so the dialog and toast in
                                // onThemeApplied are touched there.
                                onThemeApplied();
                                super.onPostExecute(unused);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{wallPaperPath});
                    } else {
                        onThemeApplied();
                    }
                } else {
                    // The package wallpaper step runs in two passes. 100 ms after the tap, a
                    // package that has a "theme_wallpaper" drawable gets its wallpaper set, the
                    // flag is raised and the runnable is posted again after 500 ms. On that second
                    // pass the raised flag makes applyWallpaperFromPackage return false, so the
                    // flag is cleared and the broadcast is sent. A package without a wallpaper
                    // goes straight to the broadcast on the first pass.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final ThemeInfo themeInfo = themeData;
                            if (applyWallpaperFromPackage(themeInfo.packageName)) {
                                wallpaperApplying = true;
                                delayHandler.postDelayed(this, 500);
                            } else {
                                wallpaperApplying = false;
                                try {
                                    // The applied check keeps a theme from being broadcast twice.
                                    if (!themeInfo.applied) {
                                        Intent intent = new Intent(getPackageName() + ".ACTION_APPLY_THEME");
                                        intent.putExtra("EXTRA_THEME_PKG", themeInfo.packageName);
                                        intent.putExtra("EXTRA_THEME_NAME", themeInfo.name);
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                    }
                                    themeInfo.applied = true;
                                } catch (Exception e) {
                                    // A failure is logged as an event, and onThemeApplied still
                                    // runs afterwards so the progress dialog closes.
                                    EventLogger.logEvent(ThemeApplyActivity.this, "ThemeStore", "applyTheme_run_ex");
                                }
                                onThemeApplied();
                            }
                        }
                    }, 100);
                }
            }
        } else if (v.getId() == R.id.A) {
            // The menu lists share and rate. An uninstall row is added only when the theme is not
            // this app's own package, and layoutY grows with the row count.
            final ThemeDialog dialog = new ThemeDialog(ThemeApplyActivity.this);
            String themePackage = themeData.packageName;
            final String themeName = themeData.name;
            final ListView contentView = new ListView(this);
            List<String> textList = new ArrayList<>();
            textList.add(getString(R.string.y));
            textList.add(getString(R.string.x));
            float itemHeight = PackageChecker.dpToPx(getApplicationContext(), 52);
            final float layoutY;
            if (!TextUtils.equals(getPackageName(), themePackage)) {
                textList.add(getString(R.string.B));
                layoutY = itemHeight * 3;
            } else {
                layoutY = itemHeight * 2;
            }
            final String packageNameTemp = themePackage;
            contentView.setAdapter(new StringListAdapter(this, textList));
            dialog.setInnerView(contentView);
            // This reads the list's layout params after setInnerView, since a ListView created in
            // code has none until it is placed in a parent.
            contentView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.d);
            contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                    // Each row is told apart by comparing its tag text, ignoring case, with the
                    // localized labels.
                    String itemName = view.getTag().toString();
                    if (itemName.equalsIgnoreCase(getString(R.string.y))) {
                        PackageChecker.shareTheme(ThemeApplyActivity.this, themeName, packageNameTemp);
                        EventLogger.logEvent(ThemeApplyActivity.this, "ThemeStore", "share");
                    }
                    if (itemName.equalsIgnoreCase(getString(R.string.x))) {
                        PackageChecker.openPlayStore(ThemeApplyActivity.this, packageNameTemp);
                        EventLogger.logEvent(ThemeApplyActivity.this, "ThemeStore", "rate");
                    }
                    // Asks a local receiver to remove the theme, sending the list position,
                    // package and name, and then closes the detail screen.
                    if (itemName.equalsIgnoreCase(getString(R.string.B))) {
                        Intent intent = new Intent("uninstall_theme");
                        intent.putExtra("uninstall_position", ThemeApplyActivity.this.position);
                        intent.putExtra("uninstall_pkg", packageNameTemp);
                        intent.putExtra("uninstall_name", themeName);
                        LocalBroadcastManager.getInstance(ThemeApplyActivity.this).sendBroadcast(intent);
                        ThemeApplyActivity.this.finish();
                    }
                    // Runs after every choice, including uninstall, where finish has already been
                    // called.
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Places the dialog relative to the tapped view. On a 1080x1920 display, with the
            // button at x 960 and three 52dp rows at 3 px per dp, x = 1080-960 = 120 and y =
            // 1920/2 - 468 = 492.
            if (dialog.getWindow() != null) {
                View decorView = dialog.getWindow().getDecorView();
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
                if (lp != null) {
                    WindowManager wm = dialog.getWindow().getWindowManager();
                    int[] position2 = new int[2];
                    Point size = new Point();
                    wm.getDefaultDisplay().getSize(size);
                    v.getLocationInWindow(position2);
                    lp.x = size.x - position2[0];
                    lp.y = (int) (size.y / 2 - layoutY);
                    wm.updateViewLayout(decorView, lp);
                }
            }
        }
    }

    /**
     * Sets the wallpaper from a theme package whose "theme_wallpaper" string names one of its own
     * drawables, and returns true only when that call is made. It returns false when the package,
     * string or drawable is missing, when any exception is thrown, or while wallpaperApplying is
     * already set.
     */
    protected final boolean applyWallpaperFromPackage(String pkg) {
        int resId;
        try {
            Context packageContext = this.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
            Resources res = packageContext.getResources();
            int id = res.getIdentifier("theme_wallpaper", "string", pkg);
            if (id > 0) {
                String resName = res.getString(id);
                resId = res.getIdentifier(resName, "drawable", pkg);
                if (resId > 0) {
                    if (!this.wallpaperApplying) {
                        PackageChecker.setWallpaper(this, res, resId);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the apply dialog and tells the user to go to the home screen. Nothing happens if
     * apply was never started.
     */
    final void onThemeApplied() {
        if (applyDialog != null) {
            applyDialog.dismiss();
            Toast.makeText(this, "Theme applied, go back to desktop to use", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Safe to call from every preview path and from the timeout, because closing a dialog that is
     * no longer shown has no effect.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
