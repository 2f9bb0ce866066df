/*
 * Works out the desktop and drawer grid counts, icon sizes and cell sizes in px from the screen
 * size and density. applySettings then replaces them with the user's choices. The constructor sets
 * the screen values that applySettings falls back on. applySettings scales whatever iconSizePx
 * holds when it is called, so it expects the constructor's value.
 */
package com.nl.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.nl.launcher.data.UserFonts;
import com.nl.launcher.setting.data.SettingData;

/**
 * Sizes of the launcher's grids and icons for the current screen.
 */
public class DeviceProfile {

    /** The icon size of a 360 dp wide phone. */
    static final float DEFAULT_ICON_SIZE_DP = 52f;
    /** The drawer label size in sp at text scale 1. */
    private static final float DRAWER_TEXT_SP = 12f;

    public boolean isLandscape;

    public int widthPx;
    public int heightPx;

    public int edgeMarginPx;

    /** Desktop grid. */
    public int numRows;
    public int numColumns;
    public int iconSizePx;
    public int cellWidthPx;
    public int cellHeightPx;

    /** App drawer grid. */
    public int allAppsNumRows;
    public int allAppsNumCols;
    public int allAppsIconSizePx;

    /** The drawer label size in sp: the size in use, the usual one and the small one. */
    public float drawerTextSize;
    public float drawerTextDefautl;
    public float drawerTextSmall;

    /** Offset of the folder's background behind its preview, in px. */
    public int folderBackgroundOffset;

    /** The font of the labels (null: the system font) and its style. */
    public Typeface typeface;
    public int typefaceStyle = Typeface.NORMAL;

    private final boolean mIsTablet;

    public DeviceProfile(Context context, DisplayMetrics dm, int widthPx, int heightPx) {
        Resources res = context.getResources();
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        // Landscape also when the given width exceeds the height, so sizes passed wider than tall
        // count as landscape whatever the configuration says.
        isLandscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || widthPx > heightPx;
        // Smallest side in dp: 1080 px at density 3 gives 360 dp, a phone; 600 dp or more marks a
        // tablet.
        float minDp = Math.min(widthPx, heightPx) / dm.density;
        mIsTablet = minDp >= 600;

        edgeMarginPx = DynamicGrid.pxFromDp(8, dm);

        // 4 x 5 on phones, 5 x 5 on tablets; landscape swaps them.
        int rows = 5;
        int cols = mIsTablet ? 5 : 4;
        numRows = isLandscape ? cols : rows;
        numColumns = isLandscape ? rows : cols;

        // The icon grows with the smallest side, with the factor clamped to 0.8–1.3. 360 dp gives
        // 52 dp, 300 dp gives about 43.3 dp, and 720 dp stops at 67.6 dp.
        float iconDp = DEFAULT_ICON_SIZE_DP * Math.max(0.8f, Math.min(1.3f, minDp / 360f));
        iconSizePx = DynamicGrid.pxFromDp(iconDp, dm);
        allAppsIconSizePx = iconSizePx;

        cellWidthPx = calculateCellWidth(widthPx - 2 * edgeMarginPx, numColumns);
        // Divides by one row more than the desktop has. 1920 px high with a 24 px margin and 5
        // rows gives (1920 - 48) / 6 = 312 px.
        cellHeightPx = calculateCellHeight(heightPx - 2 * edgeMarginPx, numRows + 1);

        allAppsNumCols = numColumns;
        allAppsNumRows = numRows;

        drawerTextDefautl = DRAWER_TEXT_SP;
        drawerTextSmall = DRAWER_TEXT_SP - 2;
        drawerTextSize = drawerTextDefautl;

        folderBackgroundOffset = -edgeMarginPx;
    }

    /**
     * Takes the sizes the user chose in the settings over the ones of the screen: the desktop and
     * drawer grids, the label size (a label scale of 0 hides the drawer's labels), the icon scales
     * and the labels' font. Sizes not set (0) keep the screen's.
     */
    public void applySettings(Context context) {
        int rows = SettingData.getDesktopGridRow(context);
        int cols = SettingData.getDesktopGridColumn(context);
        // Both values must be positive, or the screen's grid stays. They are swapped in landscape
        // just as in the constructor.
        if (rows > 0 && cols > 0) {
            numRows = isLandscape ? cols : rows;
            numColumns = isLandscape ? rows : cols;
            cellWidthPx = calculateCellWidth(widthPx - 2 * edgeMarginPx, numColumns);
            cellHeightPx = calculateCellHeight(heightPx - 2 * edgeMarginPx, numRows + 1);
        }
        int drawerRows = isLandscape ? SettingData.getDrawerLandscapeGridRow(context)
                : SettingData.getDrawerGridRow(context);
        int drawerCols = isLandscape ? SettingData.getDrawerLandscapeGridColumn(context)
                : SettingData.getDrawerGridColumn(context);
        if (drawerRows > 0 && drawerCols > 0) {
            allAppsNumRows = drawerRows;
            allAppsNumCols = drawerCols;
        }

        // Scales both label sizes alike: a scale of 1.5 gives 18 sp and 15 sp, and a scale of 0
        // gives 0 for both.
        float textScale = SettingData.getDrawerTextSize(context);
        drawerTextDefautl = DRAWER_TEXT_SP * textScale;
        drawerTextSmall = (DRAWER_TEXT_SP - 2) * textScale;
        drawerTextSize = drawerTextDefautl;

        // Both scales apply to the same pre-scale size. 156 px with desktop scale 1.2 and drawer
        // scale 0.8 gives 187 px and 125 px.
        int baseIconSizePx = iconSizePx;
        iconSizePx = Math.round(baseIconSizePx * SettingData.getDesktopIconScale(context));
        allAppsIconSizePx = Math.round(baseIconSizePx * SettingData.getDrawerIconScale(context));

        typeface = UserFonts.getTypefaceFromPref(context);
        typefaceStyle = UserFonts.getTypefaceStyleFromPref(context);
    }

    /** True in landscape on a phone, where the dock stands as a vertical bar. */
    public boolean isVerticalBarLayout() {
        return isLandscape && !mIsTablet;
    }

    public boolean isTablet() {
        return mIsTablet;
    }

    /**
     * Integer division drops the remainder, and a count of 0 throws ArithmeticException. Callers
     * here only pass counts above zero.
     */
    public static int calculateCellWidth(int width, int countX) {
        return width / countX;
    }

    public static int calculateCellHeight(int height, int countY) {
        return height / countY;
    }

    /** The screen density whose launcher icons fit an icon of this size in px. */
    public static int getLauncherIconDensity(int requiredSize) {
        // Densities typically defined by an app.
        int[] densityBuckets = new int[] {
                DisplayMetrics.DENSITY_LOW,
                DisplayMetrics.DENSITY_MEDIUM,
                DisplayMetrics.DENSITY_TV,
                DisplayMetrics.DENSITY_HIGH,
                DisplayMetrics.DENSITY_XHIGH,
                DisplayMetrics.DENSITY_XXHIGH,
                DisplayMetrics.DENSITY_XXXHIGH
        };

        // Walks from the largest bucket down, overwriting density whenever that bucket's 48 dp
        // icon is at least requiredSize, so the smallest big-enough bucket wins. For 100 px,
        // XXHIGH gives 144 and XHIGH only 96, so the result is XXHIGH. If none fits, XXXHIGH
        // stays.
        int density = DisplayMetrics.DENSITY_XXXHIGH;
        for (int i = densityBuckets.length - 1; i >= 0; i--) {
            // Computed in int before widening, so fractions are dropped: the TV density gives 63,
            // not 63.9.
            float expectedSize = 48 * densityBuckets[i] / DisplayMetrics.DENSITY_DEFAULT;
            if (expectedSize >= requiredSize) {
                density = densityBuckets[i];
            }
        }
        return density;
    }
}
