/*
 * Keeps its own twelve-icon array and draws it with DIYThemeIconPreview's grid. Every load starts
 * from base icons: those of the pack named by DIYThemeView.curSelectedTheme, or else the
 * launcher's own. If a decoration folder is given, each icon is then run through
 * DIYUtils.clipBitmap with that folder's back, up and mask pictures. Saving shares
 * DIYThemeIconPreview's numbered PNG output.
 */
package com.nl.launcher.diytheme.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.nl.launcher.diytheme.util.DIYUtils;
import com.nl.launcher.util.FileUtil;

/**
 * The DIY editor's preview of a decoration: the icons (those of the icon pack chosen, else the
 * launcher's own) each set on the decoration's back picture, clipped to it, with its up picture over
 * them and its mask laid on (theme_back_icon.png, theme_up_icon.png, theme_mask_icon.png of a folder).
 */
public class ShowDecoratePreview extends View {

    private final Bitmap[] mIcons = new Bitmap[DIYThemeIconPreview.themeIconName.length];

    public ShowDecoratePreview(Context context) {
        super(context);
        readLocalDIYIcon();
    }

    public ShowDecoratePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        readLocalDIYIcon();
    }

    /** The icons without a decoration ("None"). */
    public void readLocalDIYIcon() {
        baseIcons();
        invalidate();
    }

    /** The decoration that came with the chosen icon pack (in its preview folder). */
    public void useCurThemeDecorate(String dir) {
        decorate(dir);
    }

    /** An online decoration, as its task unpacked it. */
    public void LoadBitmap(String name) {
        // The folder is ROOT_PATH/.DIY_decorate_temple/. followed by the name; for example, name
        // "x" gives .DIY_decorate_temple/.x.
        decorate(FileUtil.ROOT_PATH + "/.DIY_decorate_temple/." + name);
    }

    /** Writes the icons shown as 0.png, 1.png, ... into the DIY preview folder (while this preview is the one shown). */
    public void saveDispalyIcon() {
        if (getVisibility() == VISIBLE) {
            DIYThemeIconPreview.save(mIcons);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DIYThemeIconPreview.drawIcons(canvas, mIcons, getWidth(), getHeight());
    }

    private void baseIcons() {
        // The pack is read from the static field at each load, so the preview follows whichever
        // pack is chosen at that moment.
        String pack = DIYThemeView.curSelectedTheme;
        if (pack != null) {
            DIYThemeIconPreview.packIcons(FileUtil.THEME_FILE_PATH + pack + "_preview", getContext(), mIcons);
        } else {
            DIYThemeIconPreview.nativeIcons(getContext(), mIcons);
        }
    }

    private void decorate(String dir) {
        baseIcons();
        Bitmap back = BitmapFactory.decodeFile(dir + "/theme_back_icon.png");
        Bitmap up = BitmapFactory.decodeFile(dir + "/theme_up_icon.png");
        Bitmap mask = BitmapFactory.decodeFile(dir + "/theme_mask_icon.png");
        // The back and up pictures are both required; if either is missing, the base icons are
        // shown undecorated. A missing mask is still passed on to clipBitmap as null.
        if (back != null && up != null) {
            for (int i = 0; i < mIcons.length; i++) {
                if (mIcons[i] != null) {
                    mIcons[i] = DIYUtils.clipBitmap(mIcons[i], back, up, mask).getBitmap();
                }
            }
        }
        invalidate();
    }
}
