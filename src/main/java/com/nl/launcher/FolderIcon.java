/*
 * The desktop or dock view of a folder: a name label, a background image, and preview items drawn
 * by the provider chosen from the saved preview style. fromXml wires everything up. It inflates
 * the icon, picks the provider, sets the background, and creates and binds the Folder that opens
 * from it, linking the two both ways. addItem and onTitleChanged keep the FolderInfo, database,
 * Folder and label in step. FolderPreviewItemAnim animates one preview item between two layouts of
 * the clipped style.
 */
package com.nl.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nl.launcher.setting.data.SettingData;
import com.welrovan.nl.R;

import java.util.ArrayList;

/**
 * A folder on the desktop or dock: its name under a preview of its first shortcuts, drawn by the
 * {@link FolderPreviewStyleProvider} of the folder preview style.
 */
public class FolderIcon extends FrameLayout {

    Folder mFolder;
    /** Shortcuts kept out of the preview while they are being dropped in. */
    ArrayList<ShortcutInfo> mHiddenItems = new ArrayList<ShortcutInfo>();
    /** The round background of the clipped style. */
    PreviewBackground mBackground = new PreviewBackground();
    FolderPreviewStyleProvider mPreviewStyleProvider;
    private FolderInfo mInfo;
    private Launcher mLauncher;
    private TextView mFolderName;
    private ImageView mPreviewBackground;

    /** The size of the preview area and its padding, the same for every folder icon. */
    public static class FolderRingAnimator {
        /**
         * Static and shared by all icons; -1 means the sizes have not been read from resources
         * yet.
         */
        public static int sPreviewSize = -1;
        public static int sPreviewPadding = -1;
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Only the first instance constructed loads the sizes; later icons reuse them.
        if (FolderRingAnimator.sPreviewSize < 0) {
            Resources res = context.getResources();
            FolderRingAnimator.sPreviewSize = res.getDimensionPixelSize(R.dimen.folder_preview_size);
            FolderRingAnimator.sPreviewPadding =
                    res.getDimensionPixelSize(R.dimen.folder_preview_padding);
        }
    }

    public static FolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo) {
        // The icon is not attached to group here; the caller adds it.
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.mFolderName = (TextView) icon.findViewById(R.id.folder_icon_name);
        icon.mFolderName.setText(folderInfo.title);
        icon.mPreviewBackground = (ImageView) icon.findViewById(R.id.preview_background);
        icon.setTag(folderInfo);
        // Clicks go to the launcher, and the tag carries the FolderInfo.
        icon.setOnClickListener(launcher);
        icon.mInfo = folderInfo;
        icon.mLauncher = launcher;
        // The preview style the settings chose ("line" unless changed).
        icon.mPreviewStyleProvider = FolderPreviewStyleProvider.getProvider(icon,
                SettingData.getFolderPreviewStyle(launcher));
        // Must follow the provider assignment, because the fallback background comes from the
        // provider.
        icon.setPreviewBackground(folderInfo);
        Folder folder = Folder.fromXml(launcher);
        // The back-link to this icon is set before bind, so the folder can reach its icon from
        // first use.
        folder.mFolderIcon = icon;
        folder.bind(folderInfo);
        icon.mFolder = folder;
        return icon;
    }

    /** The icon size setting of where the folder lies: the dock's or the desktop's. */
    public static float getFolderIconScale(Context context, FolderInfo info) {
        return BubbleTextView.getIconScale(context, info);
    }

    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    /** Puts the shortcut in the folder and saves it there. */
    public void addItem(ShortcutInfo item) {
        mInfo.add(item);
        // The new item's column is its index in contents, in row 0. Example: a folder already
        // holding 4 shortcuts saves cellX 4, cellY 0. refresh then changes these in memory to
        // column 1, row 1, but the database keeps the saved values.
        item.cellX = mInfo.contents.size() - 1;
        item.cellY = 0;
        LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, 0, item.cellX, item.cellY);
        mFolder.refresh();
        invalidate();
    }

    /** The folder's own picture when it has one, else the background of its preview style. */
    public void setPreviewBackground(FolderInfo info) {
        // A custom icon is used only when its bitmap is present. Otherwise the style's resource is
        // used, and 0 means none, which clears the image.
        if (info.customIcon && info.bitmapIcon != null) {
            mPreviewBackground.setImageBitmap(info.bitmapIcon);
        } else {
            int background = mPreviewStyleProvider.getPreviewBackground();
            if (background != 0) {
                mPreviewBackground.setImageResource(background);
            } else {
                mPreviewBackground.setImageDrawable(null);
            }
        }
    }

    public void onTitleChanged(CharSequence title) {
        mFolderName.setText(title);
        // Updates both labels; the FolderInfo title is not changed here.
        mFolder.mFolderName.setText(title);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // There is nothing to preview for an empty folder, or before fromXml has linked the
        // Folder.
        if (mFolder == null || mFolder.getItemCount() == 0) {
            return;
        }
        // Drawn after the children, so the preview items sit over the background image.
        mPreviewStyleProvider.drawPreviewItems(canvas);
    }

    /**
     * Moves one preview picture of the clipped style from its place among items0 pictures (index0)
     * to its place among items1 (index1); index -1 is the picture centred at full size.
     */
    static class FolderPreviewItemAnim {
        ValueAnimator mValueAnimator;

        FolderPreviewItemAnim(final FolderIcon icon,
                final FolderPreviewStyleProvider.PreviewItemDrawingParams params, int index0,
                int items0, int index1, int items1, int duration,
                final Animator.AnimatorListener listener) {
            // The cast has no check, so this animation works only when the icon's provider is the
            // clipped style.
            FolderPreviewStyleProvider.FolderPreviewStyleClippedProvider rule =
                    (FolderPreviewStyleProvider.FolderPreviewStyleClippedProvider)
                            icon.mPreviewStyleProvider;
            // One scratch params object computes both end states. The final state is computed
            // first and copied out, before the start state overwrites it.
            FolderPreviewStyleProvider.PreviewItemDrawingParams tmp =
                    new FolderPreviewStyleProvider.PreviewItemDrawingParams(0, 0, 0, 0);
            tmp.drawable = params.drawable;
            rule.computePreviewItemDrawingParams(index1, items1, tmp);
            final float finalScale = tmp.scale;
            final float finalTransX = tmp.transX;
            final float finalTransY = tmp.transY;
            rule.computePreviewItemDrawingParams(index0, items0, tmp);
            final float scale0 = tmp.scale;
            final float transX0 = tmp.transX;
            final float transY0 = tmp.transY;

            mValueAnimator = LauncherAnimUtils.ofFloat(0f, 1f);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each property moves linearly with the animated fraction. Example: transX0
                    // 10, a final value of 40 and a fraction of 0.5 give 25.
                    float progress = animation.getAnimatedFraction();
                    params.transX = transX0 + progress * (finalTransX - transX0);
                    params.transY = transY0 + progress * (finalTransY - transY0);
                    params.scale = scale0 + progress * (finalScale - scale0);
                    icon.invalidate();
                }
            });
            mValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The item's animation reference is cleared before the caller's listener runs.
                    params.anim = null;
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });
            // The animator is only built here; the caller must start mValueAnimator.
            mValueAnimator.setDuration(duration);
        }
    }

    /** Where the folder's name sits (the list drawer puts it beside the icon). */
    public void setGravity(int gravity) {
        mFolderName.setGravity(gravity);
    }

    public void setTextVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden label takes up no space.
        mFolderName.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFolderIconNameColor(int color) {
        mFolderName.setTextColor(color);
    }
}
