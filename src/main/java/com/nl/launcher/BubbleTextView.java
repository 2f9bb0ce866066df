/*
 * Renders a launcher item as a single-line, ellipsized label with its icon as the top compound
 * drawable. The icon is drawn at the device profile's icon size times a scale chosen from the dock
 * or desktop setting. An optional corner badge is painted over the icon after normal drawing. The
 * item itself is stored as the view's tag.
 */
package com.nl.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.nl.launcher.setting.data.SettingData;
import com.welrovan.nl.R;

/** The desktop icon: the item's picture over its name. */
public class BubbleTextView extends TextView {

    /** Whether this icon is the dock's button that opens the drawer. */
    private boolean mIsAllAppsShortcut;
    /**
     * Multiplies the profile's icon size in iconSize. Only applyFromShortcutInfo sets it, so other
     * paths use the last value set, which starts at 1.
     */
    private float mIconScale = 1f;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Labels are one line and ellipsized at the end, so a long title never makes an icon taller.
     */
    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        // Must come before setIcon, because setIcon sizes the drawable with this scale.
        mIconScale = getIconScale(getContext(), info);
        Bitmap b = info.getIcon(iconCache);
        setIcon(b);
        setText(info.title);
        // The labels take the font chosen in the settings (the device profile holds it).
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        if (grid.typeface != null) {
            setTypeface(grid.typeface, grid.typefaceStyle);
        }
        // Code holding only the view reaches its item through this tag.
        setTag(info);
    }

    public void applyFromApplicationInfo(AppInfo info) {
        setIcon(info.iconBitmap);
        setText(info.title);
        setTag(info);
    }

    /** Shows a new picture and name, as the icon editor sets them. */
    public void resetShortcutIconAndName(Bitmap icon, String name) {
        setIcon(icon);
        setText(name);
    }

    public boolean isAllAppsShortcut() {
        return mIsAllAppsShortcut;
    }

    /** Makes this icon the drawer's button, with the picture given or the button's own. */
    public void setAllAppsShortcut(boolean isAllAppsShortcut, Bitmap icon) {
        mIsAllAppsShortcut = isAllAppsShortcut;
        if (isAllAppsShortcut) {
            Drawable d = icon != null ? new FastBitmapDrawable(icon)
                    : getResources().getDrawable(R.drawable.all_apps_button_icon, null);
            // Example: iconSizePx 96 with scale 1.25 gives 120 by 120 pixels.
            int size = iconSize();
            d.setBounds(0, 0, size, size);
            setCompoundDrawables(null, d, null, null);
        }
    }

    private void setIcon(Bitmap b) {
        Drawable icon = new FastBitmapDrawable(b);
        int size = iconSize();
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set
        // first.
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
    }

    private int iconSize() {
        LauncherAppState app = LauncherAppState.getInstance();
        return (int) (app.getDynamicGrid().getDeviceProfile().iconSizePx * mIconScale);
    }

    /** The icon size setting of where the item lies: the dock's or the desktop's. */
    static float getIconScale(Context context, ItemInfo info) {
        if (info != null && info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return SettingData.getDockIconSize(context);
        }
        return SettingData.getDesktopIconScale(context);
    }

    /**
     * The badge drawn by onDraw; null means no badge.
     */
    private Bitmap mCornerBitmap;

    /** A badge at the icon's top-left corner (new app, ad), or none with null. */
    public void setCornerBitmap(Bitmap bitmap, boolean isAd) {
        mCornerBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // Drawn after the text and icon, so the badge appears on top.
        super.onDraw(canvas);
        // A recycled bitmap cannot be drawn, so it is skipped instead of being passed to the
        // canvas.
        if (mCornerBitmap != null && !mCornerBitmap.isRecycled()) {
            // Offsetting by the scroll keeps the badge at the visible top-left corner.
            canvas.drawBitmap(mCornerBitmap, getScrollX(), getScrollY(), null);
        }
    }
}
