/*
 * Builds a sidebar panel: it inflates a layout holding a RecyclerView and fills it with five
 * built-in tool buttons, then up to five saved launcher apps, then a news list. News comes from a
 * cached "News.txt" file. When that file is missing or expired, NewsLoadTask fetches it over HTTP
 * and writes the file, and its UI-thread step rereads and parses it into the adapter. A broadcast
 * receiver registered during setup rebuilds the tool list, toggles news or reapplies the
 * wallpaper; the owner must later call unregisterReceiver with the same context. The background
 * style from SiderBarConfigActivity picks the background, whether the status-bar spacer shows, and
 * which icon set is used.
 */
package com.welrovan.sidebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtanix.ads.FbInterstitialListener;
import com.nl.launcher.util.ServerAddress;
import com.welrovan.sidebar.adapter.NewsAdapter;
import com.welrovan.sidebar.adapter.SidebarAdapter;
import com.welrovan.sidebar.adapter.ToolsAdapter;
import com.welrovan.sidebar.holder.CleanupHolder;
import com.welrovan.sidebar.torch.TorchActivity;
import com.welrovan.sidebar.utils.DensityUtil;
import com.welrovan.sidebar.utils.DpUtils;
import com.welrovan.sidebar.utils.IoUtils;
import com.welrovan.sidebar.utils.NewsParser;
import com.welrovan.sidebar.utils.UrlUtils;
import com.welrovan.sidebar.utils.WallpaperUtils2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SidebarContainerView extends LinearLayout {
    public static final String TAG = SidebarContainerView.class.getSimpleName();
    /**
     * Fallback for the "load_news" preference when it has never been written; read at setup and
     * again on each news-toggle or home-key broadcast.
     */
    public static boolean defaultLoadNews = false;

    private BroadcastReceiver receiver;
    private View rootView;
    private View spacerView;

    public RecyclerView recyclerView;
    private View toolbarView;
    private SharedPreferences newsPrefs;

    NewsAdapter newsAdapter;
    ToolsAdapter toolsAdapter;
    SidebarAdapter contentAdapter;

    private Bundle countryArgs;
    /**
     * This same list object is handed to ToolsAdapter and SidebarAdapter. The first five entries
     * are the built-in tools in titleIds order, then any saved app bubbles. The receiver clears
     * and refills it in place.
     */
    private List<BubbleTextView> toolItems = new ArrayList<BubbleTextView>();
    /**
     * NewsParser.parse replaces this reference with a new list, so adapters built earlier still
     * hold the old one; that is why setNewsItems is called after every parse.
     */
    private List<SidebarItem> newsItems = new ArrayList<SidebarItem>();

    private boolean loadNews = true;

    /**
     * Both icon arrays line up index by index with titleIds. normalIcons[0]'s intrinsic size is
     * also the target size for app icons in createAppBubble. Field initializers run after the
     * LinearLayout constructor, so getResources is already usable here.
     */
    Drawable[] normalIcons = new Drawable[]{getResources().getDrawable(R.drawable.h),
            getResources().getDrawable(R.drawable.J),
            getResources().getDrawable(R.drawable.H),
            getResources().getDrawable(R.drawable.N),
            getResources().getDrawable(R.drawable.L)};
    Drawable[] altIcons = new Drawable[]{getResources().getDrawable(R.drawable.i),
            getResources().getDrawable(R.drawable.K),
            getResources().getDrawable(R.drawable.I),
            getResources().getDrawable(R.drawable.O),
            getResources().getDrawable(R.drawable.M)};

    /**
     * The empty array assigned here is replaced in setupViews by normalIcons or altIcons before
     * anything reads it.
     */
    Drawable[] currentIcons = new Drawable[5];

    /**
     * Five ids fix the number of built-in tool buttons; index i must match index i of both icon
     * arrays.
     */
    int[] titleIds = {R.string.S, R.string.Q, R.string.P, R.string.O, R.string.R};

    /**
     * Takes the base URL as params[0]. The background step only writes the response to "News.txt",
     * and onPostExecute reads that same file, so the file is the only channel between the two
     * steps.
     */
    final class NewsLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            BufferedReader br = null;
            URL url = null;
            try {
                // Builds the query from countryArgs. With country "us" the result is base +
                // "?country=us". Extra keys are joined with "&" in the Bundle's key order, and a
                // key with a null value is written as "key=" with nothing after it.
                if (countryArgs != null) {
                    String args = params[0];
                    Bundle bundle = countryArgs;

                    //Create Buffer
                    StringBuffer argsBuffer = new StringBuffer();
                    argsBuffer.append(args);
                    boolean isFirst = true;
                    Iterator<String> iterator = bundle.keySet().iterator();
                    // "?" is added only when the Bundle has at least one key, so an empty Bundle
                    // leaves the base URL unchanged.
                    if (iterator.hasNext())
                        argsBuffer.append("?");
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!isFirst)
                            argsBuffer.append("&");
                        argsBuffer.append(key);
                        argsBuffer.append("=");
                        String value = bundle.getString(key);
                        if (value != null)
                            argsBuffer.append(UrlUtils.encode(value));
                        isFirst = false;
                    }
                    url = new URL(argsBuffer.toString());
                } else {
                    url = new URL(params[0]);
                }
            } catch (Exception e) {
            }

            try {
                conn = (HttpURLConnection) url.openConnection();
                // Connect timeout is 12 s and read timeout 10 s; the two cache headers ask for a
                // fresh copy rather than a cached response.
                conn.setConnectTimeout(12000);
                conn.setReadTimeout(10000);
                conn.addRequestProperty("Cache-Control", "no-cache,max-age=0");
                conn.addRequestProperty("Pragma", "no-cache");
                conn.setRequestMethod("GET");

                conn.connect();

                inputStream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                // readLine strips line breaks, so the stored text is the whole body joined into
                // one line.
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                // Every exception in this block is swallowed. On any failure nothing is written,
                // and whatever file was already there stays in place.
                DensityUtil.writeFile(new String(buffer), "/KKSearch/", "News.txt");
            } catch (Exception e) {

            } finally {
                // The finally block runs even when the connection never opened; conn is checked
                // for null before disconnect.
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(br);
                if (conn != null)
                    conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reads the file rather than a result from doInBackground, so after a failed fetch it
            // still shows an older cached file if one exists. When the file is empty the adapter
            // stays in its loading state.
            String str = DensityUtil.readFile("News.txt");
            if (!TextUtils.isEmpty(str)) {
                newsItems.clear();
                newsItems = NewsParser.parse(str, countryArgs.getString("country"));
                contentAdapter.setLoading(false);
                contentAdapter.setNewsItems(newsItems);
                contentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The night flag goes into the default preferences with commit, so it is written before
     * setupViews runs. Unlike the AttributeSet constructor, this one does not add rootView as a
     * child; callers get it through getContainerView.
     */
    public SidebarContainerView(Context context, boolean night) {
        super(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("sidebar_night_key", night).commit();
        setupViews(context);
    }

    public SidebarContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void setupViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.r, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.av);
        // Style 1 or 3 applies the wallpaper background and sets its drawable alpha to 0. Style 4
        // keeps the layout background. Any other value shows the toolbar view and sets a white
        // background.
        int background = SiderBarConfigActivity.getBackgroundStyle(context);
        if (background == 1 || background == 3) {
            WallpaperUtils2.applyWallpaperBackground(context.getApplicationContext(), rootView);
            Drawable drawable = rootView.getBackground();
            if (drawable != null) {
                drawable.setAlpha(0);
            }
        } else if (background != 4) {
            // style 4 keeps the layout's own background untouched
            toolbarView = rootView.findViewById(R.id.O);
            toolbarView.setVisibility(View.VISIBLE);
            rootView.setBackgroundColor(Color.WHITE);
        }
        spacerView = rootView.findViewById(R.id.t);
        // The spacer is sized to the status bar only when the status bar is translucent. It is
        // then hidden for styles 1, 3 and 4, so it takes space only under the other styles.
        if (DpUtils.isStatusBarTranslucent(rootView.getContext())) {
            ViewGroup.LayoutParams layoutParams = spacerView.getLayoutParams();
            layoutParams.height = DpUtils.getStatusBarHeight(rootView.getContext());
            spacerView.setLayoutParams(layoutParams);
        }
        if (background == 1 || background == 3 || background == 4) {
            spacerView.setVisibility(View.GONE);
        }

        // Mode 0 is Context.MODE_PRIVATE.
        newsPrefs = context.getSharedPreferences("LoadNews", 0);
        loadNews = newsPrefs.getBoolean("load_news", defaultLoadNews);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_tools_view");
        intentFilter.addAction("action_update_loading_news");
        intentFilter.addAction(getContext().getPackageName() + "_action_wallpaper_change");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // This must be set before the tool loop below and before any broadcast arrives, because
        // both read currentIcons.
        currentIcons = background == 4 ? altIcons : normalIcons;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // toolsAdapter is assigned only near the end of setupViews, so a tools-update
                // broadcast that arrives before then does nothing.
                if (toolsAdapter != null && TextUtils.equals(intent.getAction(), "action_update_tools_view")) {
                    // The list is rebuilt with the view's own context, as it was first built.
                    context = getContext();
                    toolItems.clear();
                    SharedPreferences preferences = context.getSharedPreferences(TorchActivity.prefsName, 0);
                    boolean on = preferences.getBoolean("is_flashlight_on", false);
                    int background = SiderBarConfigActivity.getBackgroundStyle(context);
                    for (int i = 0; i < titleIds.length; i++) {
                        BubbleTextView textView;
                        textView = new BubbleTextView(context);
                        textView.setText(titleIds[i]);
                        // The first tool's icon depends on the "is_flashlight_on" flag in
                        // TorchActivity's preferences. Style 4 picks between one pair of drawables
                        // and every other style between another, with on and off choosing within
                        // each pair.
                        if (i == 0) {
                            textView.setCompoundDrawables(null, ContextCompat.getDrawable(context, background == 4 ? (on ? R.drawable.k : R.drawable.i) : (on ? R.drawable.j : R.drawable.h)), null, null);
                        } else {
                            textView.setCompoundDrawables(null, currentIcons[i], null, null);
                        }
                        toolItems.add(textView);
                    }
                    // A saved title that no longer matches any launcher activity label is removed
                    // from storage, so stale entries are pruned on each rebuild.
                    ArrayList<String> savedTools = loadSavedTools(context);
                    if (savedTools.size() > 0) {
                        for (String string : savedTools) {
                            BubbleTextView appBubble = createAppBubble(context, string);
                            if (appBubble != null)
                                toolItems.add(appBubble);
                            else
                                removeSavedTool(context, string);
                        }
                    }
                    // A new SidebarAdapter is created and attached instead of notifying the old
                    // one. The null check covers a broadcast that arrives before countryArgs
                    // exists, in which case "" is used as the country.
                    if (countryArgs != null) {
                        contentAdapter = new SidebarAdapter(context, toolsAdapter, newsAdapter, newsItems, toolItems, countryArgs.getString("country"), loadNews);
                    } else {
                        contentAdapter = new SidebarAdapter(context, toolsAdapter, newsAdapter, newsItems, toolItems, "", loadNews);
                    }
                    contentAdapter.setAdContainer(rootView);
                    recyclerView.setAdapter(contentAdapter);
                } else if (TextUtils.equals(intent.getAction(), "action_update_loading_news")) {
                    // Both this action and the home-key reason below reread the stored news flag,
                    // so a change made elsewhere takes effect after either event.
                    loadNews = newsPrefs.getBoolean("load_news", defaultLoadNews);
                    contentAdapter.setNewsEnabled(loadNews);
                    contentAdapter.notifyDataSetChanged();
                } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason)) {
                        loadNews = newsPrefs.getBoolean("load_news", defaultLoadNews);
                        contentAdapter.setNewsEnabled(loadNews);
                        contentAdapter.notifyDataSetChanged();
                    }
                } else if (TextUtils.equals(intent.getAction(), getContext().getPackageName() + "_action_wallpaper_change"))
                    refreshBackground(context);
            }
        };
        // The receiver is registered on the context passed in, before countryArgs and the adapters
        // exist; unregisterReceiver must be given this same context.
        context.registerReceiver(receiver, intentFilter);

        // This initial build differs from the receiver's rebuild: index 0 also uses currentIcons
        // here, and each view gets textView.context set.
        for (int i = 0; i < titleIds.length; i++) {
            BubbleTextView textView;
            textView = new BubbleTextView(context);
            textView.setText(titleIds[i]);
            textView.setCompoundDrawables(null, currentIcons[i], null, null);
            textView.context = context;
            toolItems.add(textView);
        }

        ArrayList<String> savedTools = loadSavedTools(context);
        if (savedTools.size() > 0) {
            for (String string : savedTools) {
                BubbleTextView appBubble = createAppBubble(context, string);
                if (appBubble != null)
                    toolItems.add(appBubble);
                else
                    removeSavedTool(context, string);
            }
        }

        // The country comes from the configuration locale, lowercased: "US" becomes "us". It is
        // used as the query parameter and is also passed to the parser and adapters.
        countryArgs = new Bundle();
        Configuration sysCon = getResources().getConfiguration();
        Locale locale = sysCon.locale;
        String country = locale.getCountry();
        countryArgs.putString("country", country.toLowerCase());
        toolsAdapter = new ToolsAdapter(context, toolItems);
        newsAdapter = new NewsAdapter(context, newsItems, countryArgs.getString("country"));
        contentAdapter = new SidebarAdapter(context, toolsAdapter, newsAdapter, newsItems, toolItems, countryArgs.getString("country"), loadNews);
        // The loading flag starts true and is cleared only when parsed news is handed to the
        // adapter.
        contentAdapter.setLoading(true);
        recyclerView.setAdapter(contentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        contentAdapter.setAdContainer(rootView);

        // countryArgs is always non-null at this point, so only an empty country matters. With an
        // empty country no news is read or fetched, and the adapter stays in its loading state.
        if (countryArgs != null && TextUtils.isEmpty(countryArgs.getString("country")))
            return;
        try {
            String str = DensityUtil.readFile("News.txt");
            if (!TextUtils.isEmpty(str)) {
                // A cached file that has not expired is parsed at once. An expired file, or a
                // missing or empty one, starts a fetch instead, and the list stays in loading
                // state until the fetch finishes.
                if (!DensityUtil.isNewsExpired(context)) {
                    newsItems.clear();
                    newsItems = NewsParser.parse(str, countryArgs.getString("country"));
                    contentAdapter.setLoading(false);
                    contentAdapter.setNewsItems(newsItems);
                    contentAdapter.notifyDataSetChanged();
                } else {
                    new NewsLoadTask().execute(new String[]{ServerAddress.resolve("http://203.0.113.10:8002/news/news.php")});
                }
            } else {
                new NewsLoadTask().execute(new String[]{ServerAddress.resolve("http://203.0.113.10:8002/news/news.php")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a bubble for the first launcher activity whose label exactly equals title, or null
     * if none matches. The icon is turned into a bitmap: a BitmapDrawable's own bitmap is used
     * directly, and any other drawable is drawn onto a new bitmap, using ARGB_8888 if it is not
     * opaque and RGB_565 otherwise. It is then scaled to normalIcons[0]'s size. For example, a 192
     * px icon with a 144 px target gives fx = 0.75.
     */
    private BubbleTextView createAppBubble(Context context, String title) {
        final PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);
        BubbleTextView appb = null;
        for (ResolveInfo info : apps) {
            if (!TextUtils.equals(title, info.loadLabel(pm))) continue;
            appb = new BubbleTextView(context, info.activityInfo.packageName, info.activityInfo.name);
            appb.setText(info.loadLabel(pm));
            Drawable iconDrawable = info.loadIcon(pm);
            int wantWidth = normalIcons[0].getIntrinsicWidth();
            int wantHeight = normalIcons[0].getIntrinsicHeight();
            int or_w = iconDrawable.getIntrinsicWidth();  //原图大小
            int or_h = iconDrawable.getIntrinsicHeight();

            Bitmap oldbmp = null;
            if (iconDrawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) iconDrawable;
                oldbmp = bitmapDrawable.getBitmap();
            } else {
                Bitmap bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(),
                        iconDrawable.getIntrinsicHeight(),
                        iconDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                iconDrawable.draw(canvas);
                oldbmp = bitmap;
            }
            Matrix matrix = new Matrix();
            float fx = (float) wantWidth / or_w;
            float fy = (float) wantHeight / or_h;
            matrix.postScale(fx, fy);
            // Scaling the full or_w by or_h source by fx and fy makes the output about wantWidth
            // by wantHeight.
            Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, or_w, or_h, matrix, true);
            Drawable newdrb = new BitmapDrawable(null, newbmp);
            appb.setCompoundDrawables(null, newdrb, null, null);
            break;
        }
        return appb;
    }

    /**
     * Reads slots "saved_tool_0" to "saved_tool_4" in order and skips missing or empty ones, so at
     * most five titles come back.
     */
    public static ArrayList<String> loadSavedTools(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreTools", 0);
        for (int i = 0; i < 5; i++) {
            String tool = sharedPreferences.getString("saved_tool_" + String.valueOf(i), null);
            if (!TextUtils.isEmpty(tool))
                result.add(tool);
        }
        return result;
    }

    /**
     * Clears every slot whose value equals title, so duplicates are all removed; each removal is
     * committed on its own.
     */
    public static void removeSavedTool(Context context, String title) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreTools", 0);
        for (int i = 0; i < 5; i++) {
            String tool = sharedPreferences.getString("saved_tool_" + String.valueOf(i), null);
            if (TextUtils.equals(tool, title))
                sharedPreferences.edit().remove("saved_tool_" + String.valueOf(i)).commit();
        }
    }

    /**
     * The receiver field is never cleared, so this must be called once, with the context used at
     * registration. Android's unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    public final void unregisterReceiver(Context context) {
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }


    /**
     * Adapter positions 3, 4 and 5 are fixed. findViewHolderForAdapterPosition returns only
     * holders that are currently laid out, so rows that are off screen are skipped.
     */
    public final void stopAnimations() {
        if (contentAdapter != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(3);
            if (viewHolder != null && (viewHolder instanceof CleanupHolder)) {
                ((CleanupHolder) viewHolder).getCleanupView().stopAnimation();
            }
            viewHolder = recyclerView.findViewHolderForAdapterPosition(4);
            if (viewHolder != null && viewHolder instanceof SidebarViewHolder) {
                ((SidebarViewHolder) viewHolder).getBatteryView().stopAnimation();
            }
            viewHolder = recyclerView.findViewHolderForAdapterPosition(5);
            if (viewHolder != null && viewHolder instanceof AnimatedHolder2) {
                ((AnimatedHolder2) viewHolder).getAnimatedView().stopAnimation();
            }
            FbInterstitialListener.getInstance(getContext());
        }
    }

    /**
     * Uses the same fixed positions as stopAnimations; rows that are not laid out are skipped and
     * do not start.
     */
    public final void startAnimations() {
        if (contentAdapter != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(3);
            if (viewHolder != null && (viewHolder instanceof CleanupHolder)) {
                ((CleanupHolder) viewHolder).getCleanupView().startAnimation();
            }
            viewHolder = recyclerView.findViewHolderForAdapterPosition(4);
            if (viewHolder != null && viewHolder instanceof SidebarViewHolder) {
                ((SidebarViewHolder) viewHolder).getBatteryView().startAnimation();
            }
            viewHolder = recyclerView.findViewHolderForAdapterPosition(5);
            if (viewHolder != null && viewHolder instanceof AnimatedHolder2) {
                ((AnimatedHolder2) viewHolder).getAnimatedView().startAnimation();
            }
        }
    }

    /**
     * Reapplies the wallpaper only for styles 1, 3 and 4; for other styles the current background
     * is left as it is.
     */
    public final void refreshBackground(Context context) {
        int background = SiderBarConfigActivity.getBackgroundStyle(context);
        if (background == 1 || background == 3 || background == 4) {
            WallpaperUtils2.applyWallpaperBackground(context.getApplicationContext(), rootView);
        }
    }

    /**
     * Needed with the night constructor, which never adds rootView to this layout.
     */
    public final View getContainerView() {
        return rootView;
    }
}
