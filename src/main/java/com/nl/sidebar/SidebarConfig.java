/*
 * A process-wide set of sidebar and handle dimensions and preferences, created once through
 * getInstance from the application context. The constructor first reads display density and the
 * hotseat height, turns dp sizes into pixels, sets up the thumbnail drawable, and then calls
 * loadPreferences. loadPreferences can be called again whenever preferences change, and it
 * recomputes the offsets and the handle position. Handle position is kept as a percentage of
 * screen height and turned into pixels by getHandlePosPx.
 */
package com.nl.sidebar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welrovan.nl.R;
import com.nl.launcher.setting.data.SettingData;
import com.nl.sidebar.ui.ThumbnailDrawable;

public final class SidebarConfig {
	/**
	 * The instance is created lazily without locking, so getInstance is meant to be called from a
	 * single thread.
	 */
	public static SidebarConfig instance;
	public boolean animate;
	public int baseHeight;
	public int baseSizePx;
	public int handleBaseSize;
	public int handleColor;
	public boolean handleEnabled;
	public int handleHeight;
	public int handleInset;
	public float handleOpacity;
	private int hotseatHeight = -1;
	public int touchHeight;
	private WindowManager windowManager;
	public boolean initialized;
	public int minHandleSize;
	public boolean autoHideHandle;
	public int handleOffsetDefault;
	public int handlePos;
	public int handleRadius;
	public int hiddenOffset;
	public int shownOffset;
	public int handleMaxSize;
	public int handleMinSize;
	public boolean showRamBar;
	public int sidebarMode;
	public int handleWidth;
	public float density;
	public float scale;
	private int defaultHandleHeight;
	private int smallMargin;
	public int transparentColor;
	public boolean valid;
	/**
	 * The order here matters: density, hotseatHeight and defaultHandleHeight must be set before
	 * loadPreferences runs, because the offsets and the default handle position are built from
	 * them.
	 */
	private SidebarConfig(Context context) {
		this.scale = 1.0F;
		this.sidebarMode = 1;
		animate = true;
		handleBaseSize = 60;
		handleWidth = 100;
		minHandleSize = 60;
		baseHeight = 60;
		touchHeight = 60;
		handleInset = 8;
		handleEnabled = false;

        hotseatHeight = SettingData.getSideBarHotseatHeight(context);

        density = context.getResources().getDisplayMetrics().density;
		windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Point point = new Point();
		// getRealSize may be missing on older platforms, where the call fails with an Error rather
		// than an Exception; that is why Error is caught here and getSize is used instead.
		try {
			windowManager.getDefaultDisplay().getRealSize(point);
		} catch (Error error) {
			windowManager.getDefaultDisplay().getSize(point);
		}

		transparentColor = context.getResources().getColor(R.color.sidebar_color_transparent);
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. density 2.0 gives 120 px
		// and density 1.5 gives 90 px.
		defaultHandleHeight = (int) (60 * density + 0.5);
		smallMargin = Math.round(5 * density);
		valid = true;
		handleMaxSize = Math.round(80 * density);
		handleMinSize = Math.round(40 * density);
		handleWidth = Math.round(handleWidth * density);
		minHandleSize = Math.round(minHandleSize * density);
		touchHeight = Math.round(baseHeight * density);
		baseSizePx = Math.round(60 * density);

		// If either dimension lookup fails, both sizes stay 0 and the thumbnail drawable is built
		// at zero size.
		try {
			thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
			thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
		} catch (Exception e) {
		}
		thumbnail = new ThumbnailDrawable(thumbnailWidth, thumbnailHeight);

		loadPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
	}
	public static SidebarConfig getInstance(Context ctx) {
		if (instance == null) {
			instance = new SidebarConfig(ctx.getApplicationContext());
		}
		return instance;
	}
	
	public final void loadPreferences(Context context, SharedPreferences sharedPreferences) {
		sidebarMode = 1;
		animate = sharedPreferences.getBoolean("animate", true);
		// The base size is always 60, whatever the stored preferences say.
		handleBaseSize = Integer.valueOf("60");
		showRamBar = sharedPreferences.getBoolean("show_rambar", false);
		loadHandlePosition(context, sharedPreferences);
		// Offsets are worked out in dp and then scaled: at density 2.0 the hidden offset is
		// (60+8)*2 = 136 px and the shown offset is (60+24)*2 = 168 px.
		hiddenOffset = Math.round((handleBaseSize + handleInset) * density);
		shownOffset = Math.round((handleBaseSize + handleInset * 3) * density);
		handleColor = sharedPreferences.getInt("drag_handle_color", transparentColor);
		// Opacity is stored as a whole percentage, so the default 30 becomes 0.3.
		handleOpacity = (sharedPreferences.getInt("drag_handle_opacity", 30) / 100.0F);
		autoHideHandle = sharedPreferences.getBoolean("auto_hide_handle", false);
		handleEnabled = sharedPreferences.getBoolean("drag_handle_enable", false);
		initialized = false;
		handleOffsetDefault = Integer.valueOf("0");
		handleRadius = Math.round(20 * density);
	}

	
	public final int getScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
	
	public final int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	public final int getUsableWidth(Context context) {
		return TextUtils.equals(SettingData.getSidebarStyle(context), "not full screen") ? (getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset)) : getScreenWidth();
	}

	public final int getHandlePosPx() {
		// The division happens first and truncates: a 1920 px screen gives 19 px per percent, so
		// position 80 maps to 1520 px, not 1536.
		return getScreenHeight() / 100 * handlePos;
	}

	public final void loadHandlePosition(Context context, SharedPreferences sharedPreferences) {
        // The default puts the handle's midpoint just above the hotseat. With height 1920, hotseat
        // 200 and handle height 120 it is (1920-200-60)/19 = 87 percent.
        final int defaultHandlePos = (getScreenHeight() - hotseatHeight - defaultHandleHeight / 2) / (getScreenHeight() / 100);
        final boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final boolean transposeHotseat = context.getResources().getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        // The landscape keys are used only when the layout also transposes the hotseat; in any
        // other case, including landscape without transposing, the portrait keys apply.
        if (landscape && transposeHotseat) {
			handlePos = sharedPreferences.getInt("handle_pos_start_relative_land", defaultHandlePos);
            handleHeight = sharedPreferences.getInt("handle_height_land", defaultHandleHeight);
        } else {
            handlePos = sharedPreferences.getInt("handle_pos_start_relative_port", defaultHandlePos);
            handleHeight = sharedPreferences.getInt("handle_height_port", defaultHandleHeight);
        }
	}
	
	public int thumbnailWidth;
	public int thumbnailHeight;
	public Drawable thumbnail;
}
