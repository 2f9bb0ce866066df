/*
 * Shows the settings screen for one switch widget, identified by the "WidgetId" extra that the
 * widget's more button sends. The widget's stored switch order fills a four-column grid through an
 * inline adapter, where each cell binds a freshly created switch to a SwitchViewImageView. The
 * screen background is the wallpaper, cropped to the screen, drawn at 1/16 size and blurred.
 * onDestroy undoes the bindings: it releases each cell's switch and detaches the three volume seek
 * bars.
 */
package com.nl.switchwidget;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.blurfilter.BlurFilter;
import com.nl.launcher.data.UserFonts;
import com.nl.switchwidget.util.AlarmsSeekBar;
import com.nl.switchwidget.util.DraggableGridView;
import com.nl.switchwidget.util.ListAdapterLike;
import com.nl.switchwidget.util.MediaSeekBar;
import com.nl.switchwidget.util.MyScrollView;
import com.nl.switchwidget.util.RingtoneSeekBar;
import com.nl.switchwidget.util.SwitchFactory;
import com.nl.switchwidget.util.SwitchOrderStore;

import java.util.Collections;
import java.util.List;

public class SettingSwitchActivity extends Activity {
    private View parentView;
    private float density;
    private MyScrollView scrollView;
    private int widgetId;
    private TextView titleView;
    private View progressView;
    private DraggableGridView gridView;
    /**
     * Switch names in display order for this widget. The adapter reads it by position and moveItem
     * reorders it in place.
     */
    List<String> items;
    private RingtoneSeekBar ringtoneBar;
    private MediaSeekBar mediaBar;
    private AlarmsSeekBar alarmsBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switchwidget_settings);

        parentView = findViewById(R.id.parent);

        Intent intent = getIntent();
        // This key matches the extra that SwitchWidgetHostView puts on the intent from its more
        // button.
        widgetId = intent.getIntExtra("WidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id there is no stored order to load, so setup stops once the layout is
        // set.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }

        density = getResources().getDisplayMetrics().density;

        progressView = findViewById(R.id.progree);
        titleView = (TextView)findViewById(R.id.title);
        TextView settingTitle = (TextView)findViewById(R.id.settings_title);

        // A null typeface means no user font is chosen, and the layout's default fonts stay.
        Typeface tf = UserFonts.getTypefaceFromPref(this);
        if (tf != null) {
            int style = UserFonts.getTypefaceStyleFromPref(this);
            settingTitle.setTypeface(tf, style);
            titleView.setTypeface(tf, style);
        }

        items = SwitchOrderStore.loadOrder(this, widgetId);
        ringtoneBar = (RingtoneSeekBar)findViewById(R.id.ringtone);
        mediaBar = (MediaSeekBar)findViewById(R.id.media);
        alarmsBar = (AlarmsSeekBar)findViewById(R.id.alarms);

        gridView = (DraggableGridView) findViewById(R.id.switch_draggable);
        scrollView = (MyScrollView)findViewById(R.id.scroll);
        gridView.disableDrag();
        scrollView.unblockTouch();
        gridView.useFourColumns();
        // The 3dp gaps are converted to pixels and truncated; at density 2.0 this gives 6px.
        gridView.setHorizontalSpacing((int) (3.0f * density));
        gridView.setVerticalSpacing((int) (3.0f * density));
        ListAdapterLike adapter = new ListAdapterLike() {
			@Override
            public final int getCount() {
                return items.size();
            }

            @Override
            public final Object getItem(int position) {
                // The item is just its position, since the switch names live in items.
                return position;
            }

            @Override
            public final View getView(int position) {
                // Each call inflates a new cell and creates a new switch from the factory. setItem
                // binds the switch to the image, and onDestroy later releases it.
                View view = View.inflate(SettingSwitchActivity.this, R.layout.switchwidget_item, null);
                SwitchViewImageView switchViewImageView = (SwitchViewImageView)view.findViewById(R.id.switchview);
                SwitchBase item = SwitchFactory.createSwitch(SettingSwitchActivity.this, items.get(position));
                switchViewImageView.setItem(item);

                TextView titleView = (TextView)view.findViewById(R.id.title);
                titleView.setText(item.getTitle());

                Typeface tf = UserFonts.getTypefaceFromPref(SettingSwitchActivity.this);
                if (tf != null) {
                    int style = UserFonts.getTypefaceStyleFromPref(SettingSwitchActivity.this);
                    titleView.setTypeface(tf, style);
                }

                return view;
            }
			@Override
            public final void moveItem(int fromPosition, int toPosition) {
                // This swaps the two entries rather than shifting the ones between them. Later
                // getView calls read the new order.
                Collections.swap(items, fromPosition, toPosition);
            }
        };
        gridView.setAdapter(adapter);

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        Bitmap bitmap = ((BitmapDrawable)wallpaperManager.getDrawable()).getBitmap();
        if (bitmap != null) {
            int wallpaperWidth;
            // Each crop dimension is the smaller of screen and wallpaper, so createBitmap stays
            // inside the wallpaper. For example, a 1080x1920 screen over a 2160x1920 wallpaper
            // crops 1080x1920 from the top-left corner. wallpaperHeight briefly holds the screen
            // width as a comparison value before it is reassigned.
            int wallpaperHeight = metrics.widthPixels + 0;
            int wallpaperHeight_1 = bitmap.getWidth();
            if (wallpaperHeight <= wallpaperHeight_1) {
                wallpaperWidth = metrics.widthPixels;
            } else {
                wallpaperWidth = bitmap.getWidth() + 0;
            }
            int wallpaperHeight2 = metrics.heightPixels;
            int wallpaperHeihgt_2 = bitmap.getHeight();
            if (wallpaperHeight2 <= wallpaperHeihgt_2) {
                wallpaperHeight = metrics.heightPixels;
            } else {
                wallpaperHeight = bitmap.getHeight();
            }
            // Reading pixels from a recycled bitmap throws, so the crop and blur happen only on a
            // live bitmap.
            if (!bitmap.isRecycled()) {
                Bitmap wallpaper = Bitmap.createBitmap(bitmap, 0, 0, wallpaperWidth, wallpaperHeight);
                Bitmap blurImage = FastBlurImage(wallpaper, parentView);
                BitmapDrawable bd = new BitmapDrawable(getResources(), blurImage);
                parentView.setBackgroundDrawable(bd);
                try {
                    // This drops the manager's cached wallpaper copy now that the blurred
                    // background is built. Any failure here is ignored.
                    wallpaperManager.forgetLoadedWallpaper();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Scale factor for the blur pass; the wallpaper is drawn at 1/16 of its width and height.
     */
    private static final float SCALLE = 1.0f/16.0f;

    // Draws the wallpaper at 1/16 size and blurs the downscaled copy
    private Bitmap FastBlurImage(Bitmap wallpaper, View parentView) {
        // The integer cast truncates, so a 1080x1920 crop gives a 67x120 bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int)(wallpaper.getWidth()*SCALLE), (int)(wallpaper.getHeight()*SCALLE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The translate comes before the scale, so the parent's offset is scaled too, and the
        // scaled wallpaper is drawn so its top-left lands at minus the scaled offset.
        canvas.translate(-parentView.getLeft()*SCALLE, -parentView.getTop()*SCALLE);
        canvas.scale(SCALLE, SCALLE);
        Paint paint = new Paint();
        // Bitmap filtering smooths the 16x downscale instead of picking single pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(wallpaper, 0, 0, paint);
        // Blurring the small copy is cheap. Once it is set as the background, the view stretches
        // it back to full size, which softens it further.
        Bitmap doBlur = BlurFilter.blur(bitmap, 4);
        return doBlur;
    }

    @Override
    protected void onDestroy() {
        int i;
        // Each grid cell's switch is released before the activity goes away.
        for (i=0; i<gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            SwitchViewImageView svivw = (SwitchViewImageView)child.findViewById(R.id.switchview);
            svivw.clearItem();
        }
        // The seek bars' receivers and volume observers are detached before super.onDestroy.
        ringtoneBar.unregisterReceivers();
        mediaBar.unregisterVolumeObserver();
        alarmsBar.releaseVolumeObserver();
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume and pause are paired with the activity's own lifecycle calls.
        com.nl.analytics.EventLogger.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.nl.analytics.EventLogger.onPause(this);
    }
}
