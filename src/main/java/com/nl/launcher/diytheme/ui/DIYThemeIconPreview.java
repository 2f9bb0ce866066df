/*
 * Draws a four-column grid of twelve app icons from the Bitmap array mIcons. The array is filled
 * either from the launcher's own drawables or from PNG files in a pack's preview folder. The
 * static helpers nativeIcons, packIcons, save and drawIcons are shared with ShowDecoratePreview,
 * which keeps its own array of the same length. Every loader refills the whole array and then
 * calls invalidate so the new icons are drawn, and saving writes the array out as numbered PNGs.
 */
package com.nl.launcher.diytheme.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.nl.launcher.diytheme.util.DIYUtils;
import com.nl.launcher.util.FileUtil;

import java.io.File;

/**
 * The DIY editor's preview of an icon pack: twelve icons of common apps, four to a row. It shows the
 * launcher's own icons or those of a pack whose preview icons are unpacked in the theme folder
 * (THEME_FILE_PATH/NAME_preview/ICON.png), and saves what it shows for the theme's preview.
 */
public class DIYThemeIconPreview extends View {

    /** The icons of a pack, by file name (without ".png"). */
    public static String[] themeIconName = {
            "phone", "contacts", "messages", "browser", "camera", "gallery",
            "email", "calendar", "clock", "music", "settings", "calculator"
    };
    /** This launcher's own icons for the same apps, by drawable name (also those of its other builds). */
    public static String[] kkOrnnDefaultIconName = {
            "diy_icon_phone", "diy_icon_contacts", "diy_icon_messages", "diy_icon_browser",
            "diy_icon_camera", "diy_icon_gallery", "diy_icon_email", "diy_icon_calendar",
            "diy_icon_clock", "diy_icon_music", "diy_icon_settings", "diy_icon_calculator"
    };
    public static String[] ooDefaultIconName = kkOrnnDefaultIconName;
    public static String[] s8DefaultIconName = kkOrnnDefaultIconName;
    public static String[] iiDefaultIconName = kkOrnnDefaultIconName;

    /**
     * Index i holds the icon for both themeIconName[i] and kkOrnnDefaultIconName[i], so the two
     * lists must keep the same length and order.
     */
    final Bitmap[] mIcons = new Bitmap[themeIconName.length];

    public DIYThemeIconPreview(Context context) {
        super(context);
        LoadNativeIcon();
    }

    public DIYThemeIconPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        LoadNativeIcon();
    }

    /** The launcher's own icons ("None": no pack chosen). */
    public void LoadNativeIcon() {
        nativeIcons(getContext(), mIcons);
        // The tag is cleared whenever the launcher's own icons are shown.
        setTag(null);
        invalidate();
    }

    /** The preview icons of the pack, as its task unpacked them. */
    public void LoadBitmap(String themeNameCn) {
        packIcons(FileUtil.THEME_FILE_PATH + themeNameCn + "_preview", getContext(), mIcons);
        invalidate();
    }

    /** Writes the icons shown as 0.png, 1.png, ... into the DIY preview folder (while this preview is the one shown). */
    public void saveHotSeatIcon() {
        // A hidden preview writes nothing, so only the preview the user can see fills the folder.
        if (getVisibility() == VISIBLE) {
            save(mIcons);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIcons(canvas, mIcons, getWidth(), getHeight());
    }

    static void nativeIcons(Context context, Bitmap[] icons) {
        for (int i = 0; i < icons.length; i++) {
            Drawable d = DIYUtils.getOtherThemeIcon(context.getResources(), context.getPackageName(),
                    kkOrnnDefaultIconName[i], context);
            icons[i] = toBitmap(d);
        }
    }

    /** The pack's icons from the folder; an icon the pack lacks stays the launcher's own. */
    static void packIcons(String dir, Context context, Bitmap[] icons) {
        // Starting from the launcher's icons means a slot whose file is missing or fails to decode
        // still keeps a usable icon.
        nativeIcons(context, icons);
        for (int i = 0; i < icons.length; i++) {
            Bitmap b = BitmapFactory.decodeFile(dir + "/" + themeIconName[i] + ".png");
            if (b != null) {
                icons[i] = b;
            }
        }
    }

    static void save(Bitmap[] icons) {
        new File(FileUtil.DIY_THEME_TEMP_PATH).mkdirs();
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) {
                // A null slot is skipped, which leaves a gap in the numbering, for example 0.png
                // then 2.png.
                DIYUtils.saveImage(icons[i], FileUtil.DIY_THEME_TEMP_PATH, i + ".png");
            }
        }
    }

    static void drawIcons(Canvas canvas, Bitmap[] icons, int width, int height) {
        int columns = 4;
        // Ceiling division: twelve icons in four columns give three rows.
        int rows = (icons.length + columns - 1) / columns;
        // Cells are square and must fit both ways. On a 400 by 300 view the cell is min(100, 300 /
        // 3 = 100) = 100 and pad is 12, so icon 5 (column 1, row 1) is drawn into 112..188 on both
        // axes.
        int cell = Math.min(width / columns, height / Math.max(1, rows));
        int pad = cell / 8;
        Rect to = new Rect();
        for (int i = 0; i < icons.length; i++) {
            // A null or recycled bitmap leaves its cell empty instead of failing the draw.
            if (icons[i] == null || icons[i].isRecycled()) {
                continue;
            }
            int x = (i % columns) * cell;
            int y = (i / columns) * cell;
            to.set(x + pad, y + pad, x + cell - pad, y + cell - pad);
            canvas.drawBitmap(icons[i], null, to, null);
        }
    }

    private static Bitmap toBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        // Drawables without a size report -1, so each side is raised to at least 1 pixel.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return b;
    }
}
