/*
 * Chooses and runs the drawing strategy for a folder icon's preview. The static factory maps a
 * style number to one of eight nested providers, and each provider lays out a capped number of the
 * folder's item icons inside the icon. Every provider follows the same cycle:
 * computePreviewDrawingParams caches sizes derived from an icon drawable and the icon's width, a
 * per-slot method turns an item index into translation, scale and tint, and drawPreviewItems
 * paints onto the canvas using that cache. animateFirstItem moves one drawable into slot 0 under
 * an mAnimating flag that the draw code checks, and animateDragView computes where a dropped view
 * should land over the icon. State lives in the provider and in reused PreviewItemDrawingParams
 * objects, so the size cache has to be refreshed before slot positions are read.
 */
package com.nl.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each concrete strategy is a nested class reached through getProvider. The number a subclass
 * returns from getStyle is the same number that selects it there, so a stored style round-trips: 0
 * falls to the default branch and yields the stack style, which reports 0.
 */
public abstract class FolderPreviewStyleProvider {
    /**
     * The icon being drawn into. Providers read its padding, measured width, folder and
     * hidden-item set from it, and call invalidate on it to trigger a redraw.
     */
    protected FolderIcon mFolderIcon;

    /**
     * Style number of the layout. The values used here run from -1 to 6, matching the cases in
     * getProvider.
     */
    public abstract int getStyle();

    /**
     * Drawable resource for the ring behind the items. The clipped style returns 0 because its
     * background is painted through the folder icon's background object instead.
     */
    public abstract int getPreviewBackground();

    /**
     * Animates d into the first preview slot over duration milliseconds. Implementations report at
     * least the animation's end through anim.
     */
    public abstract void animateFirstItem(Drawable d, int duration, AnimatorListenerAdapter anim);

    /**
     * Moves a dragged view to the spot its item takes in the preview at index, scaling by
     * extraContentScale. Implementations offset the passed target rectangle in place and pass
     * onCompleteRunnable on to the drag layer.
     */
    public abstract void animateDragView(DragLayer dragLayer, DragView dv, Rect finalRect,
            final android.graphics.Rect r2, float extraContentScale, final int index, final Runnable onCompleteRunnable);

    /**
     * Paints the preview items onto the icon's canvas. It runs on every draw, so implementations
     * refresh their cached sizes at its start.
     */
    public abstract void drawPreviewItems(Canvas canvas);

    protected FolderPreviewStyleProvider(FolderIcon folderIcon) {
        this.mFolderIcon = folderIcon;
    }

    /** The provider of the preview style (the numbers getStyle returns) for the folder icon. */
    static FolderPreviewStyleProvider getProvider(FolderIcon folderIcon, int style) {
        // Values other than -1 through 6, including 0, give the stack style. The byte argument is
        // ignored by every subclass; it only selects the constructor that can be reached from
        // here.
        switch (style) {
            case -1:
                return new FolderPreviewStyleMakeCoverProvider(folderIcon, (byte) 0);
            case 1:
                return new FolderPreviewStyleFanProvider(folderIcon, (byte) 0);
            case 2:
                return new FolderPreviewStyleGrid2Provider(folderIcon, (byte) 0);
            case 3:
                return new FolderPreviewStyleGrid2x3Provider(folderIcon, (byte) 0);
            case 4:
                return new FolderPreviewStyleGrid3Provider(folderIcon, (byte) 0);
            case 5:
                return new FolderPreviewStyleLineProvider(folderIcon, (byte) 0);
            case 6:
                return new FolderPreviewStyleClippedProvider(folderIcon, (byte) 0);
            default:
                return new FolderPreviewStyleStackProvider(folderIcon, (byte) 0);
        }
    }

    /**
     * Sizes from the drawable's intrinsic width and the icon view's measured width. Only the width
     * is used, and the draw code sets square bounds of that edge. Before the view is measured,
     * getMeasuredWidth returns 0.
     */
    protected final void computePreviewDrawingParams(Drawable d) {
        computePreviewDrawingParams(d.getIntrinsicWidth(), this.mFolderIcon.getMeasuredWidth());
    }

    /**
     * Recomputes the cached layout sizes from an icon edge in pixels and the icon's total width.
     * Implementations skip the work when both inputs match the values cached last time.
     */
    public abstract void computePreviewDrawingParams(int drawableSize, int totalSize);

    /**
     * Per-item placement reused between frames. transX and transY are the item's top-left inside
     * the preview area, before the provider's offsets are added. scale multiplies the intrinsic
     * icon size, and overlayAlpha is the tint strength.
     */
    protected static final class PreviewItemDrawingParams {
        /**
         * The clipped style attaches one animation per slot here and starts a new one only while
         * this is still null.
         */
        public FolderIcon.FolderPreviewItemAnim anim;
        Drawable drawable;
        /**
         * Read by the clipped style's draw loop, which skips the item when it is set.
         */
        boolean hidden;
        /**
         * Tint alpha on a 0 to 255 scale for the stack, fan, line and cover styles. The grid
         * styles store 255 and the clipped style stores 0.
         */
        int overlayAlpha;
        float scale;
        float transX;
        float transY;

        PreviewItemDrawingParams(float transX, float transY, float scale, int overlayAlpha) {
            this.transX = transX;
            this.transY = transY;
            this.scale = scale;
            this.overlayAlpha = overlayAlpha;
        }

        /**
         * Leaves overlayAlpha untouched, so the slot methods set it separately after calling this.
         */
        protected final void update(float x, float y, float scale) {
            this.transX = x;
            this.transY = y;
            this.scale = scale;
        }

        @Override
        public final String toString() {
            // Debug text only; drawable, alpha and anim are not included.
            return "transX:" + transX + " transY:" + transY + " scale:" + scale;
        }
    }

    /**
     * Draws up to three items as a receding stack. Item 0 is full baseline size and sits lowest
     * and leftmost. Later items shrink, move up and right by up to mMaxPerspectiveShift, and get a
     * stronger white tint. They are drawn first, so item 0 covers them.
     */
    private static final class FolderPreviewStyleStackProvider extends FolderPreviewStyleProvider {
        /**
         * Shared by every stack instance. PaintFlagsDrawFilter clears no paint flags and sets the
         * bits in its second argument on each paint used while a preview item is drawn.
         */
        private static final DrawFilter sPreviewFilter = new PaintFlagsDrawFilter(0, 3);
        /**
         * Edge of the square preview area: the ring size minus padding on both sides, times the
         * folder icon scale.
         */
        private int mAvailableSpaceInPreview;
        /**
         * Factor that takes the intrinsic icon size to the front item's size.
         */
        private float mBaselineIconScale;
        private int mBaselineIconSize;
        private int mIntrinsicIconSize;
        /**
         * Largest distance the back item moves right and up, equal to 24% of the baseline size.
         */
        private float mMaxPerspectiveShift;
        /**
         * Top-left of the preview area inside the icon. drawPreviewItem and animateDragView add
         * these offsets to every slot position.
         */
        private int mPreviewOffsetX;
        private int mPreviewOffsetY;
        /**
         * Scratch rect that holds a drawable's bounds while they are replaced for drawing, so the
         * item view's icon is left as it was.
         */
        Rect mOldBounds = new Rect();
        /**
         * True from the start to the end of animateFirstItem's animation. While it is set,
         * drawPreviewItems draws only mAnimParams.
         */
        boolean mAnimating;
        /**
         * One instance is reused for every slot during drawing and drag animation, so no object is
         * allocated per frame.
         */
        private PreviewItemDrawingParams mParams;
        /**
         * Position and drawable of the icon being moved by animateFirstItem.
         */
        private PreviewItemDrawingParams mAnimParams;
        /**
         * Cached icon width. The initial -1 can never equal a measured width, so the first
         * computePreviewDrawingParams call always fills the cache.
         */
        private int mTotalWidth;

        public final int getStyle() {
            return 0;
        }

        /**
         * The byte is ignored. This signature is the one getProvider calls, and it forwards to the
         * private constructor.
         */
        FolderPreviewStyleStackProvider(FolderIcon folderIcon, byte b) {
            this(folderIcon);
        }

        private FolderPreviewStyleStackProvider(FolderIcon folderIcon) {
            super(folderIcon);
            this.mAnimating = false;
            this.mParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mAnimParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mTotalWidth = -1;
        }

        /**
         * Worked example with icon scale 1, a 100 px preview area and a 48 px icon. f2 = (int)(50
         * × 1.8) = 90 and length = (int)(48 × 1.24) = 59. That gives a baseline scale of about
         * 1.525, a baseline size of 73 and a perspective shift of about 17.5 px.
         */
        public final void computePreviewDrawingParams(int drawableSize, int totalSize) {
            // The folder icon scale from the folder's settings multiplies the drawable size, the
            // preview area and the vertical offset alike.
            float iconScale = FolderIcon.getFolderIconScale(mFolderIcon.getContext(), mFolderIcon.getFolderInfo());
            int scaledDrawableSize = (int) (((float) drawableSize) * iconScale);
            // Everything below depends on these two inputs, so it is recomputed only when the
            // scaled icon size or the width changes.
            if (mIntrinsicIconSize != scaledDrawableSize || mTotalWidth != totalSize) {
                DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
                mIntrinsicIconSize = scaledDrawableSize;
                mTotalWidth = totalSize;
                mAvailableSpaceInPreview = (int) (((float) ((FolderIcon.FolderRingAnimator.sPreviewSize - FolderIcon.FolderRingAnimator.sPreviewPadding) - FolderIcon.FolderRingAnimator.sPreviewPadding)) * iconScale);
                // The front item spans 90% of the preview edge, (space / 2) × 1.8, truncated to
                // whole pixels.
                float f2 = (float) ((int) (((float) (mAvailableSpaceInPreview / 2)) * 1.8f));
                // The icon is enlarged by 24% in the denominator, the same share used for the
                // shift below. The front item plus its shift, 1.24 × baseline, therefore fills
                // exactly the 90% span.
                int length = (int) (((float) mIntrinsicIconSize) * 1.24f);
                mBaselineIconScale = (1.0f * f2) / ((float) length);
                mBaselineIconSize = (int) (((float) mIntrinsicIconSize) * mBaselineIconScale);
                mMaxPerspectiveShift = ((float) mBaselineIconSize) * 0.24f;
                // Centers the preview area horizontally in the icon. The vertical offset instead
                // adds the device profile's folder background offset to the ring padding, scaled
                // by the icon scale.
                mPreviewOffsetX = (mTotalWidth - mAvailableSpaceInPreview) / 2;
                mPreviewOffsetY = (int) (iconScale * (grid.folderBackgroundOffset + FolderIcon.FolderRingAnimator.sPreviewPadding));
            }
        }

        /**
         * Maps index to ratio = (2 − index) / 2. Index 0 gives ratio 1, scale 1, no shift and
         * alpha 0. Index 1 gives 0.5, scale 0.825, half the shift and alpha 40. Index 2 gives 0,
         * scale 0.65, the full shift and alpha 80. animateDragView may pass 3, which gives ratio
         * −0.5, scale 0.475 and alpha 120.
         */
        private PreviewItemDrawingParams computePreviewItemDrawingParams(int index, PreviewItemDrawingParams params) {
            float ratio = (1.0f * ((float) ((3 - index) - 1))) / 2.0f;
            float scale = 1.0f - (0.35f * (1.0f - ratio));
            float offset = (1.0f - ratio) * mMaxPerspectiveShift;
            float scaledSize = scale * ((float) mBaselineIconSize);
            // With this correction, tX + scaledSize = offset + baseline, and tY = space − offset −
            // baseline + top padding. Each item therefore shrinks toward its top-right corner, and
            // that corner moves right and up by offset.
            float scaleOffsetCorrection = (1.0f - scale) * ((float) mBaselineIconSize);
            float totalScale = mBaselineIconScale * scale;
            float tY = (((float) mAvailableSpaceInPreview) - ((offset + scaledSize) + scaleOffsetCorrection)) + ((float) mFolderIcon.getPaddingTop());
            float tX = offset + scaleOffsetCorrection;
            int overlayAlpha = (int) ((1.0f - ratio) * 80.0f);
            // A null params yields a fresh object, which animateFirstItem keeps as its end state.
            // Otherwise the given object is updated and returned, so callers can keep a single
            // instance.
            if (params == null) {
                return new PreviewItemDrawingParams(tX, tY, totalScale, overlayAlpha);
            }
            params.update(tX, tY, totalScale);
            params.overlayAlpha = overlayAlpha;
            return params;
        }

        /**
         * Every style except the clipped one returns this same ring resource.
         */
        public final int getPreviewBackground() {
            return com.welrovan.nl.R.drawable.portal_ring_inner_holo;
        }

        /**
         * Moves d from the center of the preview area, at its intrinsic size, to stack slot 0.
         * Position is interpolated linearly, and scale goes from 1 to the slot's scale as the
         * animator runs from 0 to 1.
         */
        public final void animateFirstItem(Drawable d, int duration, final AnimatorListenerAdapter anim) {
            // Sizes the cache from d itself, so slot 0 is computed for this drawable's size.
            computePreviewDrawingParams(d);
            // The start point centers d's intrinsic size inside the preview area. A 100 px area
            // and a 48 px icon start at 26, 26; the top padding is then added to Y.
            final float finalTransX = (float) ((mAvailableSpaceInPreview - d.getIntrinsicWidth()) / 2);
            final float finalTransY = (float) ((mAvailableSpaceInPreview - d.getIntrinsicHeight()) / 2);
            final PreviewItemDrawingParams finalParams = computePreviewItemDrawingParams(0, null);
            final float initOffsetX = finalTransX;
            // The start Y gets the full top padding, the same amount the slot's transY contains.
            float f = finalTransY + ((float) mFolderIcon.getPaddingTop());
            // mAnimParams keeps its earlier position until the first update. The draw loop only
            // reads it once onAnimationStart has set mAnimating.
            mAnimParams.drawable = d;
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            final float f2 = f;
            final float f3 = initOffsetX;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    FolderPreviewStyleStackProvider.this.mAnimParams.transX = f3 + ((finalParams.transX - f3) * progress);
                    FolderPreviewStyleStackProvider.this.mAnimParams.transY = f2 + ((finalParams.transY - f2) * progress);
                    FolderPreviewStyleStackProvider.this.mAnimParams.scale = 1.0f + ((finalParams.scale - 1.0f) * progress);
                    // Each frame requests a redraw, which reaches drawPreviewItems and its
                    // mAnimParams branch.
                    mFolderIcon.invalidate();
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationStart(Animator animation) {
                    // The flag is set on start rather than on creation, so the normal preview
                    // stays visible until the animator actually begins.
                    FolderPreviewStyleStackProvider.this.mAnimating = true;
                    anim.onAnimationStart(animation);
                }

                public final void onAnimationEnd(Animator animation) {
                    // Clearing the flag returns drawing to the folder's own items on the next
                    // frame.
                    FolderPreviewStyleStackProvider.this.mAnimating = false;
                    anim.onAnimationEnd(animation);
                }
            });
            va.setDuration((long) duration);
            va.start();
        }

        /**
         * Finds the slot's center in the icon's coordinates, scales it by toScale, and shifts the
         * target rect so the drag view's center lands there. Example: a slot at 10, 20 with scale
         * 0.65 and a 48 px icon has its center at 25.6 and 35.6, rounded to 26 and 36. With
         * toScale 2 that becomes 52, 72, and a 60 px drag view moves the rect by 22, 42.
         */
        public final void animateDragView(DragLayer dragLayer, DragView dv, Rect from, final Rect to, float toScale, final int index, final Runnable onCompleteRunnable) {
            Rect rect = to;
            int[] toXY = new int[2];
            float initialXY = (float) index;
            // Indexes past 3 are clamped to 3, the slot just behind the last drawn one, at scale
            // 0.475.
            mParams = computePreviewItemDrawingParams(Math.min(3, index), mParams);
            // The offsets are added into the shared mParams. Drawing recomputes every slot in
            // place before use, so these shifted values do not carry into the next frame.
            mParams.transX += (float) mPreviewOffsetX;
            mParams.transY += (float) mPreviewOffsetY;
            int[] xy = toXY;
            xy[0] = Math.round(mParams.transX + ((mParams.scale * ((float) mIntrinsicIconSize)) / 2.0f));
            xy[1] = Math.round(mParams.transY + ((mParams.scale * ((float) mIntrinsicIconSize)) / 2.0f));
            float previewScale = mParams.scale;
            // Scaling by toScale converts icon-local pixels into the drag layer's scale for this
            // icon.
            xy[0] = Math.round(((float) xy[0]) * toScale);
            xy[1] = Math.round(((float) xy[1]) * toScale);
            // Offsets the caller's to rect in place. The same object is then passed to the drag
            // layer as the destination.
            rect.offset(xy[0] - (dv.getMeasuredWidth() / 2), xy[1] - (dv.getMeasuredHeight() / 2));
            float finalScale = previewScale * toScale;
            // Uses 0.5 for indexes below 3, the ones that get a drawn slot, and 0 for the rest.
            // The value is passed to the drag layer together with a 400 ms duration and the
            // decelerate and accelerate interpolators.
            float startInitialXY = initialXY < 3.0f ? 0.5f : 0.0f;
            float finalInitialXY = startInitialXY;
            dragLayer.animateView(dv, from, rect, finalInitialXY, previewScale * toScale, finalScale, 400, new DecelerateInterpolator(2.0f), new AccelerateInterpolator(2.0f), onCompleteRunnable, 0, null);
        }

        /**
         * Draws nothing when the folder has a custom icon or no Folder object. It also draws
         * nothing when the folder is empty and no animation is running.
         */
        public final void drawPreviewItems(Canvas canvas) {
            if (!mFolderIcon.getFolderInfo().customIcon) {
                Folder folder = mFolderIcon.mFolder;
                if (folder != null && (folder.getItemCount() != 0 || this.mAnimating)) {
                    int count;
                    ArrayList<View> items = folder.getItemsInReadingOrder();
                    if (this.mAnimating) {
                        // During animateFirstItem the cache is sized from the moving drawable, so
                        // an empty folder still gets valid sizes.
                        computePreviewDrawingParams(this.mAnimParams.drawable);
                    } else {
                        // The layout is driven by item 0's top compound drawable, which is index 1
                        // of getCompoundDrawables (left, top, right, bottom). This branch runs
                        // only when the folder reported a nonzero item count.
                        computePreviewDrawingParams(((TextView) items.get(0)).getCompoundDrawables()[1]);
                    }
                    if (this.mAnimating) {
                        drawPreviewItem(canvas, this.mAnimParams);
                    } else {
                        // At most three items are drawn. The loop runs back to front, so item 0 is
                        // drawn last and sits on top.
                        count = Math.min(items.size(), 3);
                        for (int i = count - 1; i >= 0; i--) {
                            TextView v = (TextView) items.get(i);
                            // Items whose tag is in the icon's hidden set are skipped but keep
                            // their slot index, which leaves a gap in the stack.
                            if (!this.mFolderIcon.mHiddenItems.contains(v.getTag())) {
                                Drawable d = v.getCompoundDrawables()[1];
                                this.mParams = computePreviewItemDrawingParams(i, this.mParams);
                                this.mParams.drawable = d;
                                drawPreviewItem(canvas, this.mParams);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Moves the canvas to the slot position plus the preview offset and scales it. It then
         * draws the drawable with bounds temporarily set to the intrinsic size, so the on-screen
         * size is mIntrinsicIconSize × scale.
         */
        private void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params) {
            canvas.save();
            canvas.translate(params.transX + ((float) this.mPreviewOffsetX), params.transY + ((float) this.mPreviewOffsetY));
            canvas.scale(params.scale, params.scale);
            Drawable d = params.drawable;
            canvas.setDrawFilter(sPreviewFilter);
            if (d != null) {
                // The drawable belongs to the item's view, so its bounds are saved here and
                // restored after drawing.
                this.mOldBounds.set(d.getBounds());
                d.setBounds(0, 0, this.mIntrinsicIconSize, this.mIntrinsicIconSize);
                d.setFilterBitmap(true);
                // SRC_ATOP tints only the icon's opaque pixels, in white at overlayAlpha. Slot 2,
                // for example, uses 80 of 255, which fades the rear items.
                d.setColorFilter(Color.argb(params.overlayAlpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                d.draw(canvas);
                // Clearing the filter after drawing keeps the tint off the item view's own icon.
                d.clearColorFilter();
                d.setBounds(this.mOldBounds);
            }
            canvas.restore();
        }
    }

    /**
     * Draws up to three items side by side. Item 0 is centered at full baseline size in front,
     * item 1 sits to its left and item 2 to its right. The side items are scaled to about 0.883
     * and darkened with a black tint.
     */
    private static final class FolderPreviewStyleFanProvider extends FolderPreviewStyleProvider {
        private static final DrawFilter sPreviewFilter = new PaintFlagsDrawFilter(0, 3);
        private int mAvailableSpaceInPreview;
        private float mBaselineIconScale;
        private int mBaselineIconSize;
        private int mIntrinsicIconSize;
        private float mMaxPerspectiveShift;
        private int mPreviewOffsetX;
        private int mPreviewOffsetY;
        Rect mOldBounds = new Rect();
        boolean mAnimating;
        private PreviewItemDrawingParams mParams;
        private PreviewItemDrawingParams mAnimParams;
        private int mTotalWidth;
        /**
         * Raw folder icon scale. The size calculation uses this value × 0.69, while the vertical
         * nudge in the slot method uses the raw value.
         */
        private float iconOtherScale;

        public final int getStyle() {
            return 1;
        }

        FolderPreviewStyleFanProvider(FolderIcon folderIcon, byte b) {
            this(folderIcon);
        }

        private FolderPreviewStyleFanProvider(FolderIcon folderIcon) {
            super(folderIcon);
            this.mAnimating = false;
            this.mParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mAnimParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mTotalWidth = -1;
            this.iconOtherScale = 1.0f;
        }

        /**
         * Same cache scheme as the stack, but the sizes shrink by a fixed 0.69 and the front item
         * fills 80% of the preview edge. A 100 px area and a 48 px scaled icon give a baseline
         * scale of 80 / 48 ≈ 1.667 and a baseline size of about 80.
         */
        public final void computePreviewDrawingParams(int drawableSize, int totalSize) {
            // Unlike the stack, this field is refreshed on every call, even when the cached sizes
            // below are kept.
            iconOtherScale = FolderIcon.getFolderIconScale(mFolderIcon.getContext(), mFolderIcon.getFolderInfo());
            float iconScale = iconOtherScale * 0.69f;
            int scaledDrawableSize = (int) (((float) drawableSize) * iconScale);
            if (mIntrinsicIconSize != scaledDrawableSize || mTotalWidth != totalSize) {
                mIntrinsicIconSize = scaledDrawableSize;
                mTotalWidth = totalSize;
                mAvailableSpaceInPreview = (int) (((float) ((FolderIcon.FolderRingAnimator.sPreviewSize - FolderIcon.FolderRingAnimator.sPreviewPadding) - FolderIcon.FolderRingAnimator.sPreviewPadding)) * iconScale);
                // Whole-pixel 80% of the area divided by the icon size. No enlargement for the
                // shift is included, since side items spread outward rather than stacking.
                mBaselineIconScale = ((((float) ((int) (((float) mAvailableSpaceInPreview) * 0.8f))) * 1.0f) / ((float) mIntrinsicIconSize));
                mBaselineIconSize = (int) (((float) mIntrinsicIconSize) * mBaselineIconScale);
                mMaxPerspectiveShift = ((float) mBaselineIconSize) * 0.24f;
                mPreviewOffsetX = (mTotalWidth - mAvailableSpaceInPreview) / 2;
                // No device-profile background offset is added here. The Y offset is only the
                // scaled ring padding.
                mPreviewOffsetY = (int) (iconScale * ((float) FolderIcon.FolderRingAnimator.sPreviewPadding));
            }
        }

        /**
         * The index is remapped before the math: 0 becomes 1 (center), 1 becomes 0 (left), 2 stays
         * 2 (right), and 3 or more becomes 1, sharing the center. ratio = (index − 1) / 3 is then
         * −1/3, 0 or 1/3.
         */
        private PreviewItemDrawingParams computePreviewItemDrawingParams(int index, PreviewItemDrawingParams params) {
            // the first item goes to the center, the others to the sides
            if (index == 0) {
                index = 1;
            } else if (index <= 1) {
                index--;
            } else if (index >= 3) {
                index = 1;
            }
            float ratio = (1.0f * ((float) (index - 1))) / 3.0f;
            // Scale drops with |ratio| only: 1.0 for the center and 1 − 0.35/3 ≈ 0.883 for both
            // sides.
            float scale = 1.0f - (0.35f * Math.abs(ratio));
            float offset = 1.0f * Math.abs(ratio) * mMaxPerspectiveShift;
            float mx = (float) (mAvailableSpaceInPreview / 2);
            float scaledSize = scale * ((float) mBaselineIconSize);
            float scaleOffsetCorrection = (1.0f - scale) * ((float) mBaselineIconSize);
            float totalScale = mBaselineIconScale * scale;
            float tX = 0.0f;
            // All items share one vertical center in the preview area, because tY depends only on
            // the item's scaled size.
            float tY = (((float) mAvailableSpaceInPreview) - scaledSize) / 2.0f;
            // Side items are pushed outward from the center column mx by offset, plus half the
            // baseline size, plus the shrink correction. The right item also subtracts its own
            // width, so the two sides mirror each other around mx.
            if (ratio < 0.0f) {
                tX = (mx - (offset + ((float) (mBaselineIconSize / 2)) + scaleOffsetCorrection));
            } else if (ratio > 0.0f) {
                tX = (mx + (offset + ((float) (mBaselineIconSize / 2)) + scaleOffsetCorrection)) - scaledSize;
            } else {
                tX = mx - ((float) (mBaselineIconSize / 2));
            }
            tY += ((float) mFolderIcon.getPaddingTop());
            // Vertical nudge of ring padding × (0.5 − 1.58 × raw icon scale). At raw scale 1 this
            // is −1.08 × padding, so subtracting it moves the items down.
            tY -= ((float) FolderIcon.FolderRingAnimator.sPreviewPadding) * (0.5f - (1.58f * iconOtherScale));
            // Alpha is (int)(80 / 3) = 26 for the side items and 0 for the center one.
            int overlayAlpha = (int) (Math.abs(ratio) * 80.0f);
            if (params == null) {
                return new PreviewItemDrawingParams(tX, tY, totalScale, overlayAlpha);
            }
            params.update(tX, tY, totalScale);
            params.overlayAlpha = overlayAlpha;
            return params;
        }

        public final int getPreviewBackground() {
            return com.welrovan.nl.R.drawable.portal_ring_inner_holo;
        }

        /**
         * Same motion as the stack's animation. It ends at the center slot, because index 0 maps
         * to ratio 0.
         */
        public final void animateFirstItem(Drawable d, int duration, final AnimatorListenerAdapter anim) {
            computePreviewDrawingParams(d);
            final float finalTransX = (float) ((mAvailableSpaceInPreview - d.getIntrinsicWidth()) / 2);
            final float finalTransY = (float) ((mAvailableSpaceInPreview - d.getIntrinsicHeight()) / 2);
            final PreviewItemDrawingParams finalParams = computePreviewItemDrawingParams(0, null);
            final float initOffsetX = finalTransX;
            // The start Y adds only half the top padding, rounded down by integer division.
            float f = finalTransY + ((float) (mFolderIcon.getPaddingTop() / 2));
            mAnimParams.drawable = d;
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            final float f2 = f;
            final float f3 = initOffsetX;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    FolderPreviewStyleFanProvider.this.mAnimParams.transX = f3 + ((finalParams.transX - f3) * progress);
                    FolderPreviewStyleFanProvider.this.mAnimParams.transY = f2 + ((finalParams.transY - f2) * progress);
                    FolderPreviewStyleFanProvider.this.mAnimParams.scale = 1.0f + ((finalParams.scale - 1.0f) * progress);
                    mFolderIcon.invalidate();
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationStart(Animator animation) {
                    FolderPreviewStyleFanProvider.this.mAnimating = true;
                    anim.onAnimationStart(animation);
                }

                public final void onAnimationEnd(Animator animation) {
                    FolderPreviewStyleFanProvider.this.mAnimating = false;
                    anim.onAnimationEnd(animation);
                }
            });
            va.setDuration((long) duration);
            va.start();
        }

        public final void animateDragView(DragLayer dragLayer, DragView dv, Rect from, final Rect to, float toScale, final int index, final Runnable onCompleteRunnable) {
            Rect rect = to;
            int[] toXY = new int[2];
            float initialXY = (float) index;
            // No clamping is done here; the slot method itself sends index 3 and above to the
            // center slot.
            mParams = computePreviewItemDrawingParams(index, mParams);
            mParams.transX += (float) mPreviewOffsetX;
            mParams.transY += (float) mPreviewOffsetY;
            int[] xy = toXY;
            xy[0] = Math.round(mParams.transX + ((mParams.scale * ((float) mIntrinsicIconSize)) / 2.0f));
            xy[1] = Math.round(mParams.transY + ((mParams.scale * ((float) mIntrinsicIconSize)) / 2.0f));
            float previewScale = mParams.scale;
            xy[0] = Math.round(((float) xy[0]) * toScale);
            xy[1] = Math.round(((float) xy[1]) * toScale);
            rect.offset(xy[0] - (dv.getMeasuredWidth() / 2), xy[1] - (dv.getMeasuredHeight() / 2));
            float finalScale = previewScale * toScale;
            // The same below-3 threshold as the stack decides the value handed to the drag layer.
            float startInitialXY = initialXY < 3.0f ? 0.5f : 0.0f;
            float finalInitialXY = startInitialXY;
            dragLayer.animateView(dv, from, rect, finalInitialXY, previewScale * toScale, finalScale, 400, new DecelerateInterpolator(2.0f), new AccelerateInterpolator(2.0f), onCompleteRunnable, 0, null);
        }

        /**
         * Same guards and cache refresh as the stack. What differs is the paint order: both side
         * items are drawn before the center one.
         */
        public final void drawPreviewItems(Canvas canvas) {
            if (!mFolderIcon.getFolderInfo().customIcon) {
                Folder folder = mFolderIcon.mFolder;
                if (folder != null && (folder.getItemCount() != 0 || this.mAnimating)) {
                    int numItemsInPreview;
                    int i;
                    Drawable d;
                    ArrayList<View> items = folder.getItemsInReadingOrder();
                    if (this.mAnimating) {
                        computePreviewDrawingParams(this.mAnimParams.drawable);
                    } else {
                        computePreviewDrawingParams(((TextView) items.get(0)).getCompoundDrawables()[1]);
                    }
                    if (this.mAnimating) {
                        drawPreviewItem(canvas, this.mAnimParams);
                    } else {
                        numItemsInPreview = Math.min(items.size(), 3);
                        // mid = (n − 1) / 2 + 1 splits the side items. With 3 items mid is 2, so
                        // item 1 is drawn, then item 2, then item 0. With 2 items mid is 1, so
                        // only item 1 comes before item 0. With 1 item both loops are empty.
                        i = -1 + numItemsInPreview;
                        i = i / 2 + 1;
                        int j;
                        // The first loop draws indexes 1 up to mid − 1 in order. The second walks
                        // down from the last index to mid.
                        for (j = 1; j < i; j++) {
                            d = ((TextView) items.get(j)).getCompoundDrawables()[1];
                            this.mParams = computePreviewItemDrawingParams(j, this.mParams);
                            this.mParams.drawable = d;
                            drawPreviewItem(canvas, this.mParams);
                        }
                        // The descending walk paints higher indexes before lower ones among the
                        // remaining side items.
                        for (j = numItemsInPreview - 1; j >= i; j--) {
                            d = ((TextView) items.get(j)).getCompoundDrawables()[1];
                            this.mParams = computePreviewItemDrawingParams(j, this.mParams);
                            this.mParams.drawable = d;
                            drawPreviewItem(canvas, this.mParams);
                        }
                        // the first item is drawn last so it stays on top
                        if (numItemsInPreview > 0) {
                            d = ((TextView) items.get(0)).getCompoundDrawables()[1];
                            this.mParams = computePreviewItemDrawingParams(0, this.mParams);
                            this.mParams.drawable = d;
                            drawPreviewItem(canvas, this.mParams);
                        }
                    }
                }
            }
        }

        private void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params) {
            canvas.save();
            canvas.translate(params.transX + ((float) this.mPreviewOffsetX), params.transY + ((float) this.mPreviewOffsetY));
            canvas.scale(params.scale, params.scale);
            Drawable d = params.drawable;
            canvas.setDrawFilter(sPreviewFilter);
            if (d != null) {
                this.mOldBounds.set(d.getBounds());
                d.setBounds(0, 0, this.mIntrinsicIconSize, this.mIntrinsicIconSize);
                d.setFilterBitmap(true);
                // Black tint, so side items are darkened rather than washed out as in the stack.
                d.setColorFilter(Color.argb(params.overlayAlpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                d.draw(canvas);
                d.clearColorFilter();
                d.setBounds(this.mOldBounds);
            }
            canvas.restore();
        }
    }

    /**
     * Draws up to three items stacked upward along one vertical axis. Each item is centered
     * horizontally on that axis. Later items are smaller (scales 1, 0.8, 0.6), sit higher and get
     * a stronger white tint. Item 0 is drawn last and lowest.
     */
    private static final class FolderPreviewStyleLineProvider extends FolderPreviewStyleProvider {
        private static final DrawFilter sPreviewFilter = new PaintFlagsDrawFilter(0, 3);
        private int mAvailableSpaceInPreview;
        private float mBaselineIconScale;
        private int mBaselineIconSize;
        private int mIntrinsicIconSize;
        private float mMaxPerspectiveShift;
        private int mPreviewOffsetX;
        private int mPreviewOffsetY;
        Rect mOldBounds = new Rect();
        boolean mAnimating;
        private PreviewItemDrawingParams mParams;
        private PreviewItemDrawingParams mAnimParams;
        private int mTotalWidth;
        /**
         * Horizontal start of the column inside the preview area: half the perspective shift plus
         * 20% of the baseline size.
         */
        private float transXset;

        public final int getStyle() {
            return 5;
        }

        FolderPreviewStyleLineProvider(FolderIcon folderIcon, byte b) {
            this(folderIcon);
        }

        private FolderPreviewStyleLineProvider(FolderIcon folderIcon) {
            super(folderIcon);
            this.mAnimating = false;
            this.mParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mAnimParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mTotalWidth = -1;
        }

        /**
         * Example with a 100 px area and a 48 px icon. f2 = (int)(50 × 1.7) = 85 and length =
         * (int)(48 × 1.045) = 50. That gives a baseline scale of 1.7, a baseline size of 81 and a
         * shift of about 14.6 px.
         */
        public final void computePreviewDrawingParams(int drawableSize, int totalSize) {
            float iconScale = FolderIcon.getFolderIconScale(mFolderIcon.getContext(), mFolderIcon.getFolderInfo());
            int scaledDrawableSize = (int) (((float) drawableSize) * iconScale);
            if (mIntrinsicIconSize != scaledDrawableSize || mTotalWidth != totalSize) {
                DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
                mIntrinsicIconSize = scaledDrawableSize;
                mTotalWidth = totalSize;
                mAvailableSpaceInPreview = (int) (((float) ((FolderIcon.FolderRingAnimator.sPreviewSize - FolderIcon.FolderRingAnimator.sPreviewPadding) - FolderIcon.FolderRingAnimator.sPreviewPadding)) * iconScale);
                // The front item spans 85% of the preview edge, slightly less than the stack's
                // 90%.
                float f2 = (float) ((int) (((float) (mAvailableSpaceInPreview / 2)) * 1.7f));
                int length = (int) (((float) mIntrinsicIconSize) * 1.045f);
                mBaselineIconScale = (1.0f * f2) / ((float) length);
                mBaselineIconSize = (int) (((float) mIntrinsicIconSize) * mBaselineIconScale);
                mMaxPerspectiveShift = ((float) mBaselineIconSize) * 0.18f;
                // The X offset also subtracts 35% of the baseline size before halving, which moves
                // the column left of the centered position by 17.5% of that size.
                mPreviewOffsetX = (int) ((((float) (mTotalWidth - mAvailableSpaceInPreview)) - (0.35f * ((float) mBaselineIconSize))) / 2.0f);
                // The ring padding is multiplied by the icon scale twice, once inside and once
                // outside the parentheses, while the background offset is multiplied once.
                mPreviewOffsetY = (int) (iconScale * (((float) FolderIcon.FolderRingAnimator.sPreviewPadding) * 1.7f * iconScale + grid.folderBackgroundOffset));
                // With the numbers above: 0.5 × 14.58 + 0.2 × 81 ≈ 23.5 px.
                transXset = (0.5f * mMaxPerspectiveShift) + (0.19999999f * ((float) mBaselineIconSize));
            }
        }

        /**
         * Uses the stack's ratio, (2 − index) / 2, with a 40% shrink, giving scales 1, 0.8 and 0.6
         * for indexes 0 to 2. With an 81 px baseline, index 2 is 48.6 px wide and sits (81 − 48.6)
         * / 2 = 16.2 px right of transXset.
         */
        private PreviewItemDrawingParams computePreviewItemDrawingParams(int index, PreviewItemDrawingParams params) {
            float ratio = (1.0f * ((float) ((3 - index) - 1))) / 2.0f;
            float scale = 1.0f - (0.4f * (1.0f - ratio));
            float offset = (1.0f - ratio) * mMaxPerspectiveShift;
            float scaledSize = scale * ((float) mBaselineIconSize);
            float scaleOffsetCorrection = (1.0f - scale) * ((float) mBaselineIconSize);
            float totalScale = mBaselineIconScale * scale;
            float tY = (((float) mAvailableSpaceInPreview) - ((offset + scaledSize) + scaleOffsetCorrection)) + ((float) mFolderIcon.getPaddingTop());
            // Centering each item on the column axis makes horizontal placement independent of the
            // perspective shift, which only affects tY.
            float tX = ((((float) mBaselineIconSize) - scaledSize) / 2.0f) + transXset;
            int overlayAlpha = (int) ((1.0f - ratio) * 80.0f);
            if (params == null) {
                return new PreviewItemDrawingParams(tX, tY, totalScale, overlayAlpha);
            }
            params.update(tX, tY, totalScale);
            params.overlayAlpha = overlayAlpha;
            return params;
        }

        public final int getPreviewBackground() {
            return com.welrovan.nl.R.drawable.portal_ring_inner_holo;
        }

        public final void animateFirstItem(Drawable d, int duration, final AnimatorListenerAdapter anim) {
            computePreviewDrawingParams(d);
            final float finalTransX = (float) ((mAvailableSpaceInPreview - d.getIntrinsicWidth()) / 2);
            final float finalTransY = (float) ((mAvailableSpaceInPreview - d.getIntrinsicHeight()) / 2);
            final PreviewItemDrawingParams finalParams = computePreviewItemDrawingParams(0, null);
            final float initOffsetX = finalTransX;
            float f = finalTransY + ((float) mFolderIcon.getPaddingTop());
            mAnimParams.drawable = d;
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            final float f2 = f;
            final float f3 = initOffsetX;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    FolderPreviewStyleLineProvider.this.mAnimParams.transX = f3 + ((finalParams.transX - f3) * progress);
                    FolderPreviewStyleLineProvider.this.mAnimParams.transY = f2 + ((finalParams.transY - f2) * progress);
                    FolderPreviewStyleLineProvider.this.mAnimParams.scale = 1.0f + ((finalParams.scale - 1.0f) * progress);
                    mFolderIcon.invalidate();
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationStart(Animator animation) {
                    FolderPreviewStyleLineProvider.this.mAnimating = true;
                    anim.onAnimationStart(animation);
                }

                public final void onAnimationEnd(Animator animation) {
                    FolderPreviewStyleLineProvider.this.mAnimating = false;
                    anim.onAnimationEnd(animation);
                }
            });
            va.setDuration((long) duration);
            va.start();
        }

        /**
         * Indexes above 3 are clamped to 3, giving scale 0.4 and alpha 120 for the landing slot.
         */
        public final void animateDragView(DragLayer dragLayer, DragView dv, Rect from, final Rect to, float toScale, final int index, final Runnable onCompleteRunnable) {
            Rect rect = to;
            int[] toXY = new int[2];
            float initialXY = (float) index;
            mParams = computePreviewItemDrawingParams(Math.min(3, index), mParams);
            mParams.transX += (float) mPreviewOffsetX;
            mParams.transY += (float) mPreviewOffsetY;
            int[] xy = toXY;
            xy[0] = Math.round(mParams.transX + ((mParams.scale * ((float) mIntrinsicIconSize)) / 2.0f));
            xy[1] = Math.round(mParams.transY + ((mParams.scale * ((float) mIntrinsicIconSize)) / 2.0f));
            float previewScale = mParams.scale;
            xy[0] = Math.round(((float) xy[0]) * toScale);
            xy[1] = Math.round(((float) xy[1]) * toScale);
            rect.offset(xy[0] - (dv.getMeasuredWidth() / 2), xy[1] - (dv.getMeasuredHeight() / 2));
            float finalScale = previewScale * toScale;
            float startInitialXY = initialXY < 3.0f ? 0.5f : 0.0f;
            float finalInitialXY = startInitialXY;
            dragLayer.animateView(dv, from, rect, finalInitialXY, previewScale * toScale, finalScale, 400, new DecelerateInterpolator(2.0f), new AccelerateInterpolator(2.0f), onCompleteRunnable, 0, null);
        }

        /**
         * Draws like the stack: at most three items, back to front, with hidden tags skipped.
         */
        public final void drawPreviewItems(Canvas canvas) {
            if (!mFolderIcon.getFolderInfo().customIcon) {
                Folder folder = mFolderIcon.mFolder;
                if (folder != null && (folder.getItemCount() != 0 || this.mAnimating)) {
                    int count;
                    ArrayList<View> items = folder.getItemsInReadingOrder();
                    if (this.mAnimating) {
                        computePreviewDrawingParams(this.mAnimParams.drawable);
                    } else {
                        computePreviewDrawingParams(((TextView) items.get(0)).getCompoundDrawables()[1]);
                    }
                    if (this.mAnimating) {
                        drawPreviewItem(canvas, this.mAnimParams);
                    } else {
                        count = Math.min(items.size(), 3);
                        for (int i = count - 1; i >= 0; i--) {
                            TextView v = (TextView) items.get(i);
                            // A hidden item leaves its slot empty; the other items do not move to
                            // fill it.
                            if (!this.mFolderIcon.mHiddenItems.contains(v.getTag())) {
                                Drawable d = v.getCompoundDrawables()[1];
                                this.mParams = computePreviewItemDrawingParams(i, this.mParams);
                                this.mParams.drawable = d;
                                drawPreviewItem(canvas, this.mParams);
                            }
                        }
                    }
                }
            }
        }

        private void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params) {
            canvas.save();
            canvas.translate(params.transX + ((float) this.mPreviewOffsetX), params.transY + ((float) this.mPreviewOffsetY));
            canvas.scale(params.scale, params.scale);
            Drawable d = params.drawable;
            canvas.setDrawFilter(sPreviewFilter);
            if (d != null) {
                this.mOldBounds.set(d.getBounds());
                d.setBounds(0, 0, this.mIntrinsicIconSize, this.mIntrinsicIconSize);
                d.setFilterBitmap(true);
                // White tint, as in the stack.
                d.setColorFilter(Color.argb(params.overlayAlpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                d.draw(canvas);
                d.clearColorFilter();
                d.setBounds(this.mOldBounds);
            }
            canvas.restore();
        }
    }

    /**
     * Draws up to four items in a 2 × 2 grid, scaling each so that two icons span the preview
     * area. Indexes from 4 on are placed at the center.
     */
    private static final class FolderPreviewStyleGrid2Provider extends FolderPreviewStyleProvider {
        private static final DrawFilter sPreviewFilter = new PaintFlagsDrawFilter(0, 3);
        private int mAvailableSpaceInPreview;
        private int mIntrinsicIconSize;
        private float iconOtherScale;
        private int mPreviewOffsetX;
        private int mPreviewOffsetY;
        /**
         * Refreshed from Utilities.isSmallPhone whenever the sizes are recomputed. When set,
         * drawPreviewItem shrinks items to 90%.
         */
        private boolean mSmallPhone;
        private Rect mOldBounds;
        boolean mAnimating;
        private PreviewItemDrawingParams mParams;
        private PreviewItemDrawingParams mAnimParams;
        private int mTotalWidth;

        public final int getStyle() {
            return 2;
        }

        FolderPreviewStyleGrid2Provider(FolderIcon folderIcon, byte b) {
            this(folderIcon);
        }

        private FolderPreviewStyleGrid2Provider(FolderIcon folderIcon) {
            super(folderIcon);
            this.mOldBounds = new Rect();
            this.mAnimating = false;
            this.mParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mAnimParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mTotalWidth = -1;
            this.iconOtherScale = 1.0f;
            this.mSmallPhone = false;
        }

        /**
         * Same caching as the fan, including the 0.69 factor, but no baseline or perspective
         * values are derived. The grid scale is computed per slot from the area and the icon size.
         */
        public final void computePreviewDrawingParams(int drawableSize, int totalSize) {
            this.iconOtherScale = FolderIcon.getFolderIconScale(this.mFolderIcon.getContext(), this.mFolderIcon.getFolderInfo());
            float iconScale = this.iconOtherScale * 0.69f;
            int scaledDrawableSize = (int) (((float) drawableSize) * iconScale);
            if (this.mIntrinsicIconSize != scaledDrawableSize || this.mTotalWidth != totalSize) {
                this.mIntrinsicIconSize = scaledDrawableSize;
                this.mTotalWidth = totalSize;
                this.mSmallPhone = Utilities.isSmallPhone(this.mFolderIcon.getContext());
                this.mAvailableSpaceInPreview = (int) (((float) ((FolderIcon.FolderRingAnimator.sPreviewSize - FolderIcon.FolderRingAnimator.sPreviewPadding) - FolderIcon.FolderRingAnimator.sPreviewPadding)) * iconScale);
                this.mPreviewOffsetX = (this.mTotalWidth - this.mAvailableSpaceInPreview) / 2;
                this.mPreviewOffsetY = (int) (((float) FolderIcon.FolderRingAnimator.sPreviewPadding) * iconScale);
            }
        }

        private PreviewItemDrawingParams computePreviewItemDrawingParams(int index, PreviewItemDrawingParams params) {
            int row;
            int col;
            float tX;
            float tY;
            // Scale that fits two icons across. A 100 px area gives scale 1 for a 50 px icon and
            // about 1.389 for a 36 px icon.
            float scale = (((float) this.mAvailableSpaceInPreview) * 1.0f) / ((float) (this.mIntrinsicIconSize * 2));
            // col = index % 2 and row = index / 2. Index 3 therefore lands one scaled icon right
            // and one down, which is half the area each way.
            if (index < 4) {
                col = index % 2;
                row = index / 2;
                tX = (((float) this.mIntrinsicIconSize) * scale) * ((float) col);
                tY = ((float) row) * (((float) this.mIntrinsicIconSize) * scale);
                tY += (float) this.mFolderIcon.getPaddingTop();
                // Same vertical nudge as the fan: at raw scale 1 the items move down by 1.08 × the
                // ring padding.
                tY -= ((float) FolderIcon.FolderRingAnimator.sPreviewPadding) * (0.5f - (1.58f * this.iconOtherScale));
            } else {
                // Indexes from 4 on are centered. Only animateDragView reaches them, since drawing
                // stops at four items.
                tX = (((float) this.mAvailableSpaceInPreview) - (((float) this.mIntrinsicIconSize) * scale)) / 2.0f;
                tY = (((float) this.mAvailableSpaceInPreview) - (((float) this.mIntrinsicIconSize) * scale)) / 2.0f;
                tY += (float) (this.mFolderIcon.getPaddingTop() / 2);
            }
            if (params == null) {
                return new PreviewItemDrawingParams(tX, tY, scale, 255);
            }
            params.update(tX, tY, scale);
            params.overlayAlpha = 255;
            return params;
        }

        public final int getPreviewBackground() {
            return com.welrovan.nl.R.drawable.portal_ring_inner_holo;
        }

        public final void animateFirstItem(Drawable d, int duration, final AnimatorListenerAdapter anim) {
            computePreviewDrawingParams(d);
            final float finalTransX = (float) ((this.mAvailableSpaceInPreview - d.getIntrinsicWidth()) / 2);
            final float finalTransY = (float) ((this.mAvailableSpaceInPreview - d.getIntrinsicHeight()) / 2);
            final PreviewItemDrawingParams finalParams = computePreviewItemDrawingParams(0, null);
            final float initOffsetX = finalTransX;
            float f = finalTransY + ((float) (this.mFolderIcon.getPaddingTop() / 2));
            this.mAnimParams.drawable = d;
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            final float f2 = f;
            final float f3 = initOffsetX;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    FolderPreviewStyleGrid2Provider.this.mAnimParams.transX = f3 + ((finalParams.transX - f3) * progress);
                    FolderPreviewStyleGrid2Provider.this.mAnimParams.transY = f2 + ((finalParams.transY - f2) * progress);
                    FolderPreviewStyleGrid2Provider.this.mAnimParams.scale = 1.0f + ((finalParams.scale - 1.0f) * progress);
                    mFolderIcon.invalidate();
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationStart(Animator animation) {
                    FolderPreviewStyleGrid2Provider.this.mAnimating = true;
                    anim.onAnimationStart(animation);
                }

                public final void onAnimationEnd(Animator animation) {
                    FolderPreviewStyleGrid2Provider.this.mAnimating = false;
                    anim.onAnimationEnd(animation);
                }
            });
            va.setDuration((long) duration);
            va.start();
        }

        /**
         * No clamping: indexes of 4 or more go straight to the slot method and land at the center.
         * The value handed to the drag layer is always 0.5.
         */
        public final void animateDragView(DragLayer dragLayer, DragView dv, Rect from, final Rect to, float toScale, final int index, final Runnable onCompleteRunnable) {
            Rect rect = to;
            int[] toXY = new int[2];
            this.mParams = computePreviewItemDrawingParams(index, this.mParams);
            this.mParams.transX += (float) this.mPreviewOffsetX;
            this.mParams.transY += (float) this.mPreviewOffsetY;
            int[] xy = toXY;
            xy[0] = Math.round(this.mParams.transX + ((this.mParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            xy[1] = Math.round(this.mParams.transY + ((this.mParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            float previewScale = this.mParams.scale;
            xy[0] = Math.round(((float) xy[0]) * toScale);
            xy[1] = Math.round(((float) xy[1]) * toScale);
            rect.offset(xy[0] - (dv.getMeasuredWidth() / 2), xy[1] - (dv.getMeasuredHeight() / 2));
            float finalScale = previewScale * toScale;
            float finalInitialXY = 0.5f;
            dragLayer.animateView(dv, from, rect, finalInitialXY, previewScale * toScale, finalScale, 400, new DecelerateInterpolator(2.0f), new AccelerateInterpolator(2.0f), onCompleteRunnable, 0, null);
        }

        public final void drawPreviewItems(Canvas canvas) {
            if (!this.mFolderIcon.getFolderInfo().customIcon) {
                Folder folder = this.mFolderIcon.mFolder;
                if (folder != null && (folder.getItemCount() != 0 || this.mAnimating)) {
                    int i;
                    Drawable d;
                    ArrayList<View> items = folder.getItemsInReadingOrder();
                    if (this.mAnimating) {
                        computePreviewDrawingParams(this.mAnimParams.drawable);
                    } else {
                        computePreviewDrawingParams(((TextView) items.get(0)).getCompoundDrawables()[1]);
                    }
                    if (this.mAnimating) {
                        drawPreviewItem(canvas, this.mAnimParams);
                    } else {
                        // The cells are exactly half the area wide and do not overlap, so items
                        // are drawn in plain reading order.
                        int numItemsInPreview = Math.min(items.size(), 4);
                        for (i = 0; i < numItemsInPreview; i++) {
                            d = ((TextView) items.get(i)).getCompoundDrawables()[1];
                            this.mParams = computePreviewItemDrawingParams(i, this.mParams);
                            this.mParams.drawable = d;
                            drawPreviewItem(canvas, this.mParams);
                        }
                    }
                }
            }
        }

        /**
         * Unlike the stacked styles, no color filter is applied here; the drawable is only
         * resized, drawn and restored.
         */
        private void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params) {
            float offsetX = params.transX + ((float) this.mPreviewOffsetX);
            float offsetY = params.transY + ((float) this.mPreviewOffsetY);
            canvas.save();
            canvas.translate(offsetX, offsetY);
            // On small phones items are drawn at 90% of the slot scale, around a pivot derived
            // from their own slot position. Items are therefore also shifted slightly by their
            // place in the grid.
            if (this.mSmallPhone) {
                canvas.scale(params.scale * 0.9f, params.scale * 0.9f, offsetX * params.scale * 0.1f,
                        offsetY * params.scale * 0.1f);
            } else {
                canvas.scale(params.scale, params.scale);
            }
            Drawable d = params.drawable;
            canvas.setDrawFilter(sPreviewFilter);
            if (d != null) {
                this.mOldBounds.set(d.getBounds());
                d.setBounds(0, 0, this.mIntrinsicIconSize, this.mIntrinsicIconSize);
                d.setFilterBitmap(true);
                d.draw(canvas);
                d.clearColorFilter();
                d.setBounds(this.mOldBounds);
            }
            canvas.restore();
        }
    }

    /**
     * Draws up to six items in three columns and two rows at 85% of the width a full 3-wide grid
     * would take. The first row starts one cell below the area's top.
     */
    private static final class FolderPreviewStyleGrid2x3Provider extends FolderPreviewStyleProvider {
        private static final DrawFilter sPreviewFilter = new PaintFlagsDrawFilter(0, 3);
        private int mAvailableSpaceInPreview;
        private int mIntrinsicIconSize;
        /**
         * Raw folder icon scale, used without the 0.69 factor that the other grids apply.
         */
        private float iconDestopScale;
        private int mPreviewOffsetX;
        private int mPreviewOffsetY;
        private boolean mSmallPhone;
        boolean mAnimating;
        private PreviewItemDrawingParams mParams;
        private PreviewItemDrawingParams mAnimParams;
        private int mTotalWidth;

        public final int getStyle() {
            return 3;
        }

        FolderPreviewStyleGrid2x3Provider(FolderIcon folderIcon, byte b) {
            this(folderIcon);
        }

        private FolderPreviewStyleGrid2x3Provider(FolderIcon folderIcon) {
            super(folderIcon);
            this.mAnimating = false;
            this.mParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mAnimParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mTotalWidth = -1;
            this.iconDestopScale = 1.0f;
            this.mSmallPhone = false;
        }

        /**
         * Caches as the other grids do, but without the 0.69 shrink, and the Y offset includes the
         * device profile's background offset.
         */
        public final void computePreviewDrawingParams(int drawableSize, int totalSize) {
            int scaledDrawableSize;
            this.iconDestopScale = FolderIcon.getFolderIconScale(this.mFolderIcon.getContext(), this.mFolderIcon.getFolderInfo());
            float iconScale = this.iconDestopScale;
            int scaledDrawableSize2 = (int) (((float) drawableSize) * iconScale);
            if (this.mIntrinsicIconSize != scaledDrawableSize2 || this.mTotalWidth != totalSize) {
                scaledDrawableSize = scaledDrawableSize2;
                this.mIntrinsicIconSize = scaledDrawableSize;
                this.mTotalWidth = totalSize;
                this.mSmallPhone = Utilities.isSmallPhone(this.mFolderIcon.getContext());
                this.mAvailableSpaceInPreview = (int) (((float) ((FolderIcon.FolderRingAnimator.sPreviewSize - FolderIcon.FolderRingAnimator.sPreviewPadding) - FolderIcon.FolderRingAnimator.sPreviewPadding)) * iconScale);
                DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
                this.mPreviewOffsetX = (this.mTotalWidth - this.mAvailableSpaceInPreview) / 2;
                // The ring padding and the background offset are added before scaling, so both
                // grow with the icon scale.
                this.mPreviewOffsetY = (int) ((grid.folderBackgroundOffset + FolderIcon.FolderRingAnimator.sPreviewPadding) * iconScale);
            }
        }

        private PreviewItemDrawingParams computePreviewItemDrawingParams(int index, PreviewItemDrawingParams params) {
            float tX, tY;
            int row, col;
            // Scale is 0.85 × area / (3 × icon). A 120 px area and a 40 px icon give 0.85.
            float scale = (((float) this.mAvailableSpaceInPreview) * 0.85f) / ((float) (this.mIntrinsicIconSize * 3));
            if (index < 6) {
                col = index % 3;
                // Rows are counted from 1, so the grid starts one cell down. Index 4, for example,
                // gives column 1 and row 2.
                row = 1 + (index / 3);
                tX = ((((float) this.mIntrinsicIconSize) * scale) * ((float) col));
                // Each column is shifted right by the ring padding × the raw icon scale.
                tX = (((float) FolderIcon.FolderRingAnimator.sPreviewPadding) * this.iconDestopScale) + tX;
                // The top padding is added, and half the ring padding divided by the icon scale is
                // subtracted.
                tY = ((((float) row) * (((float) this.mIntrinsicIconSize) * scale)) + ((float) this.mFolderIcon.getPaddingTop())) - ((((float) FolderIcon.FolderRingAnimator.sPreviewPadding) / 2.0f) / this.iconDestopScale);
            } else {
                // Indexes from 6 on are centered. Only a drag can reach them, since drawing stops
                // at six.
                tX = (((float) this.mAvailableSpaceInPreview) - (((float) this.mIntrinsicIconSize) * scale)) / 2.0f;
                tY = (((float) this.mAvailableSpaceInPreview) - (((float) this.mIntrinsicIconSize) * scale)) / 2.0f;
                tY += (float) (this.mFolderIcon.getPaddingTop() / 2);
            }
            if (params == null) {
                return new PreviewItemDrawingParams(tX, tY, scale, 255);
            }
            params.update(tX, tY, scale);
            params.overlayAlpha = 255;
            return params;
        }

        public final int getPreviewBackground() {
            return com.welrovan.nl.R.drawable.portal_ring_inner_holo;
        }

        public final void animateFirstItem(Drawable d, int duration, final AnimatorListenerAdapter anim) {
            computePreviewDrawingParams(d);
            final float finalTransX = (float) ((this.mAvailableSpaceInPreview - d.getIntrinsicWidth()) / 2);
            final float finalTransY = (float) ((this.mAvailableSpaceInPreview - d.getIntrinsicHeight()) / 2);
            final PreviewItemDrawingParams finalParams = computePreviewItemDrawingParams(0, null);
            final float initOffsetX = finalTransX;
            float f = finalTransY + ((float) (this.mFolderIcon.getPaddingTop() / 2));
            this.mAnimParams.drawable = d;
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            final float f2 = f;
            final float f3 = initOffsetX;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    FolderPreviewStyleGrid2x3Provider.this.mAnimParams.transX = f3 + ((finalParams.transX - f3) * progress);
                    FolderPreviewStyleGrid2x3Provider.this.mAnimParams.transY = f2 + ((finalParams.transY - f2) * progress);
                    FolderPreviewStyleGrid2x3Provider.this.mAnimParams.scale = 1.0f + ((finalParams.scale - 1.0f) * progress);
                    mFolderIcon.invalidate();
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationStart(Animator animation) {
                    FolderPreviewStyleGrid2x3Provider.this.mAnimating = true;
                    anim.onAnimationStart(animation);
                }

                public final void onAnimationEnd(Animator animation) {
                    FolderPreviewStyleGrid2x3Provider.this.mAnimating = false;
                    anim.onAnimationEnd(animation);
                }
            });
            va.setDuration((long) duration);
            va.start();
        }

        /**
         * Like the 2 × 2 grid: no clamping, and the drag layer always receives 0.5.
         */
        public final void animateDragView(DragLayer dragLayer, DragView dv, Rect from, final Rect to, float toScale, final int index, final Runnable onCompleteRunnable) {
            Rect rect = to;
            int[] toXY = new int[2];
            this.mParams = computePreviewItemDrawingParams(index, this.mParams);
            this.mParams.transX += (float) this.mPreviewOffsetX;
            this.mParams.transY += (float) this.mPreviewOffsetY;
            int[] xy = toXY;
            xy[0] = Math.round(this.mParams.transX + ((this.mParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            xy[1] = Math.round(this.mParams.transY + ((this.mParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            float previewScale = this.mParams.scale;
            xy[0] = Math.round(((float) xy[0]) * toScale);
            xy[1] = Math.round(((float) xy[1]) * toScale);
            rect.offset(xy[0] - (dv.getMeasuredWidth() / 2), xy[1] - (dv.getMeasuredHeight() / 2));
            float finalScale = previewScale * toScale;
            float finalInitialXY = 0.5f;
            dragLayer.animateView(dv, from, rect, finalInitialXY, previewScale * toScale, finalScale, 400, new DecelerateInterpolator(2.0f), new AccelerateInterpolator(2.0f), onCompleteRunnable, 0, null);
        }

        public final void drawPreviewItems(Canvas canvas) {
            if (!this.mFolderIcon.getFolderInfo().customIcon) {
                Folder folder = this.mFolderIcon.mFolder;
                if (folder != null && (folder.getItemCount() != 0 || this.mAnimating)) {
                    ArrayList<View> items = folder.getItemsInReadingOrder();
                    if (this.mAnimating) {
                        computePreviewDrawingParams(this.mAnimParams.drawable);
                    } else {
                        computePreviewDrawingParams(((TextView) items.get(0)).getCompoundDrawables()[1]);
                    }
                    if (this.mAnimating) {
                        drawPreviewItem(canvas, this.mAnimParams);
                    } else {
                        // Up to six items are drawn in reading order, filling row 1 and then row
                        // 2.
                        int numItemsInPreview = Math.min(items.size(), 6);
                        for (int i = 0; i < numItemsInPreview; i++) {
                            Drawable d = ((TextView) items.get(i)).getCompoundDrawables()[1];
                            this.mParams = computePreviewItemDrawingParams(i, this.mParams);
                            this.mParams.drawable = d;
                            drawPreviewItem(canvas, this.mParams);
                        }
                    }
                }
            }
        }

        private void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params) {
            float offsetX = params.transX + ((float) this.mPreviewOffsetX);
            float offsetY = params.transY + ((float) this.mPreviewOffsetY);
            canvas.save();
            canvas.translate(offsetX, offsetY);
            // On small phones items shrink to 85%, around a pivot of (offsetX × scale × 0.2, 0).
            if (this.mSmallPhone) {
                canvas.scale(params.scale * 0.85f, params.scale * 0.85f, offsetX * params.scale * 0.2f, 0.0f);
            } else {
                canvas.scale(params.scale, params.scale);
            }
            Drawable d = params.drawable;
            canvas.setDrawFilter(sPreviewFilter);
            if (d != null) {
                // copyBounds returns a new Rect, so this class keeps no scratch field for the old
                // bounds.
                Rect oldBounds = d.copyBounds();
                d.setBounds(0, 0, this.mIntrinsicIconSize, this.mIntrinsicIconSize);
                d.setFilterBitmap(true);
                d.draw(canvas);
                d.clearColorFilter();
                d.setBounds(oldBounds);
            }
            canvas.restore();
        }
    }

    /**
     * Draws up to nine items in a 3 × 3 grid, each scaled so three icons span the preview area.
     * Indexes from 9 on are centered.
     */
    private static final class FolderPreviewStyleGrid3Provider extends FolderPreviewStyleProvider {
        private static final DrawFilter sPreviewFilter = new PaintFlagsDrawFilter(0, 3);
        private int mAvailableSpaceInPreview;
        private int mIntrinsicIconSize;
        private float iconOtherScale;
        private int mPreviewOffsetX;
        private int mPreviewOffsetY;
        private Rect mOldBounds;
        boolean mAnimating;
        private PreviewItemDrawingParams mParams;
        private PreviewItemDrawingParams mAnimParams;
        private int mTotalWidth;

        public final int getStyle() {
            return 4;
        }

        FolderPreviewStyleGrid3Provider(FolderIcon folderIcon, byte b) {
            this(folderIcon);
        }

        private FolderPreviewStyleGrid3Provider(FolderIcon folderIcon) {
            super(folderIcon);
            this.mOldBounds = new Rect();
            this.mAnimating = false;
            this.mParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mAnimParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
            this.mTotalWidth = -1;
            this.iconOtherScale = 1.0f;
        }

        /**
         * Same caching as the 2 × 2 grid, including the 0.69 factor, with only the scaled ring
         * padding as the Y offset.
         */
        public final void computePreviewDrawingParams(int drawableSize, int totalSize) {
            this.iconOtherScale = FolderIcon.getFolderIconScale(this.mFolderIcon.getContext(), this.mFolderIcon.getFolderInfo());
            float iconScale = this.iconOtherScale * 0.69f;
            int scaledDrawableSize = (int) (((float) drawableSize) * iconScale);
            if (this.mIntrinsicIconSize != scaledDrawableSize || this.mTotalWidth != totalSize) {
                this.mIntrinsicIconSize = scaledDrawableSize;
                this.mTotalWidth = totalSize;
                this.mAvailableSpaceInPreview = (int) (((float) ((FolderIcon.FolderRingAnimator.sPreviewSize - FolderIcon.FolderRingAnimator.sPreviewPadding) - FolderIcon.FolderRingAnimator.sPreviewPadding)) * iconScale);
                this.mPreviewOffsetX = (this.mTotalWidth - this.mAvailableSpaceInPreview) / 2;
                this.mPreviewOffsetY = (int) (((float) FolderIcon.FolderRingAnimator.sPreviewPadding) * iconScale);
            }
        }

        private PreviewItemDrawingParams computePreviewItemDrawingParams(int index, PreviewItemDrawingParams params) {
            float tX, tY;
            int row, col;
            // A 90 px area and a 30 px icon give scale 1, so each cell is a third of the area.
            float scale = (((float) this.mAvailableSpaceInPreview) * 1.0f) / ((float) (this.mIntrinsicIconSize * 3));
            if (index < 9) {
                col = index % 3;
                // col = index % 3 and row = index / 3, so index 5 sits in column 2 of row 1.
                row = index / 3;
                tX = (((float) this.mIntrinsicIconSize) * scale) * ((float) col);
                tY = (((float) row) * (((float) this.mIntrinsicIconSize) * scale));
                tY += (float) this.mFolderIcon.getPaddingTop();
                // Same vertical nudge as the 2 × 2 grid and the fan.
                tY -= ((float) FolderIcon.FolderRingAnimator.sPreviewPadding) * (0.5f - (1.58f * this.iconOtherScale));
            } else {
                // Indexes from 9 on are centered and are reached only through animateDragView.
                tX = (((float) this.mAvailableSpaceInPreview) - (((float) this.mIntrinsicIconSize) * scale)) / 2.0f;
                tY = (((float) this.mAvailableSpaceInPreview) - (((float) this.mIntrinsicIconSize) * scale)) / 2.0f;
                tY += (float) (this.mFolderIcon.getPaddingTop() / 2);
            }
            if (params == null) {
                return new PreviewItemDrawingParams(tX, tY, scale, 255);
            }
            params.update(tX, tY, scale);
            params.overlayAlpha = 255;
            return params;
        }

        public final int getPreviewBackground() {
            return com.welrovan.nl.R.drawable.portal_ring_inner_holo;
        }

        public final void animateFirstItem(Drawable d, int duration, final AnimatorListenerAdapter anim) {
            computePreviewDrawingParams(d);
            final float finalTransX = (float) ((this.mAvailableSpaceInPreview - d.getIntrinsicWidth()) / 2);
            final float finalTransY = (float) ((this.mAvailableSpaceInPreview - d.getIntrinsicHeight()) / 2);
            final PreviewItemDrawingParams finalParams = computePreviewItemDrawingParams(0, null);
            final float initOffsetX = finalTransX;
            float f = finalTransY + ((float) (this.mFolderIcon.getPaddingTop() / 2));
            this.mAnimParams.drawable = d;
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            final float f2 = f;
            final float f3 = initOffsetX;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    FolderPreviewStyleGrid3Provider.this.mAnimParams.transX = f3 + ((finalParams.transX - f3) * progress);
                    FolderPreviewStyleGrid3Provider.this.mAnimParams.transY = f2 + ((finalParams.transY - f2) * progress);
                    FolderPreviewStyleGrid3Provider.this.mAnimParams.scale = 1.0f + ((finalParams.scale - 1.0f) * progress);
                    mFolderIcon.invalidate();
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationStart(Animator animation) {
                    FolderPreviewStyleGrid3Provider.this.mAnimating = true;
                    anim.onAnimationStart(animation);
                }

                public final void onAnimationEnd(Animator animation) {
                    FolderPreviewStyleGrid3Provider.this.mAnimating = false;
                    anim.onAnimationEnd(animation);
                }
            });
            va.setDuration((long) duration);
            va.start();
        }

        public final void animateDragView(DragLayer dragLayer, DragView dv, Rect from, final Rect to, float toScale, final int index, final Runnable onCompleteRunnable) {
            Rect rect = to;
            int[] toXY = new int[2];
            // No clamping: every index goes through the slot method, and 9 or more lands at the
            // center.
            this.mParams = computePreviewItemDrawingParams(index, this.mParams);
            this.mParams.transX += (float) this.mPreviewOffsetX;
            this.mParams.transY += (float) this.mPreviewOffsetY;
            int[] xy = toXY;
            xy[0] = Math.round(this.mParams.transX + ((this.mParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            xy[1] = Math.round(this.mParams.transY + ((this.mParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            float previewScale = this.mParams.scale;
            xy[0] = Math.round(((float) xy[0]) * toScale);
            xy[1] = Math.round(((float) xy[1]) * toScale);
            rect.offset(xy[0] - (dv.getMeasuredWidth() / 2), xy[1] - (dv.getMeasuredHeight() / 2));
            float finalScale = previewScale * toScale;
            float startInitialXY = 0.5f;
            float finalInitialXY = startInitialXY;
            dragLayer.animateView(dv, from, rect, finalInitialXY, previewScale * toScale, finalScale, 400, new DecelerateInterpolator(2.0f), new AccelerateInterpolator(2.0f), onCompleteRunnable, 0, null);
        }

        public final void drawPreviewItems(Canvas canvas) {
            if (!this.mFolderIcon.getFolderInfo().customIcon) {
                Folder folder = this.mFolderIcon.mFolder;
                if (folder != null && (folder.getItemCount() != 0 || this.mAnimating)) {
                    int i;
                    Drawable d;
                    ArrayList<View> items = folder.getItemsInReadingOrder();
                    if (this.mAnimating) {
                        computePreviewDrawingParams(this.mAnimParams.drawable);
                    } else {
                        computePreviewDrawingParams(((TextView) items.get(0)).getCompoundDrawables()[1]);
                    }
                    if (this.mAnimating) {
                        drawPreviewItem(canvas, this.mAnimParams);
                    } else {
                        // Draws up to nine items in reading order, filling the rows from the top.
                        int numItemsInPreview = Math.min(items.size(), 9);
                        for (i = 0; i < numItemsInPreview; i++) {
                            d = ((TextView) items.get(i)).getCompoundDrawables()[1];
                            this.mParams = computePreviewItemDrawingParams(i, this.mParams);
                            this.mParams.drawable = d;
                            drawPreviewItem(canvas, this.mParams);
                        }
                    }
                }
            }
        }

        private void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params) {
            float offsetX = params.transX + ((float) this.mPreviewOffsetX);
            float offsetY = params.transY + ((float) this.mPreviewOffsetY);
            canvas.save();
            canvas.translate(offsetX, offsetY);
            // Always draws at 90% of the slot scale, whatever the phone size. The pivot is at
            // (offsetX × scale × 0.05, offsetY × scale × 0.1).
            canvas.scale(params.scale * 0.9f, params.scale * 0.9f, offsetX * params.scale * 0.05f, offsetY * params.scale * 0.1f);
            Drawable d = params.drawable;
            canvas.setDrawFilter(sPreviewFilter);
            if (d != null) {
                this.mOldBounds.set(d.getBounds());
                d.setBounds(0, 0, this.mIntrinsicIconSize, this.mIntrinsicIconSize);
                d.setFilterBitmap(true);
                d.draw(canvas);
                d.clearColorFilter();
                d.setBounds(this.mOldBounds);
            }
            canvas.restore();
        }
    }

    /**
     * Style -1. Draws one fixed cover-tag drawable in slot 0 in place of the folder's icons. It
     * uses the line layout's math with a much smaller front size.
     */
    private static final class FolderPreviewStyleMakeCoverProvider extends FolderPreviewStyleProvider {
        private static final DrawFilter sPreviewFilter = new PaintFlagsDrawFilter(0, 3);
        private int mAvailableSpaceInPreview;
        private float mBaselineIconScale;
        private int mBaselineIconSize;
        private int mIntrinsicIconSize;
        private float mMaxPerspectiveShift;
        private int mPreviewOffsetX;
        private int mPreviewOffsetY;
        private float transXset;
        Rect mOldBounds = new Rect();
        /**
         * These fields are set in their declarations, so the private constructor only passes the
         * icon up.
         */
        boolean mAnimating = false;
        private PreviewItemDrawingParams mParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
        private PreviewItemDrawingParams mAnimParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
        private int mTotalWidth = -1;

        FolderPreviewStyleMakeCoverProvider(FolderIcon folderIcon, byte b) {
            this(folderIcon);
        }

        public final int getStyle() {
            return -1;
        }

        private FolderPreviewStyleMakeCoverProvider(FolderIcon folderIcon) {
            super(folderIcon);
        }

        /**
         * Example with a 100 px area and a 48 px icon. f2 = (int)(50 × 0.5) = 25 and length = 50,
         * giving a baseline scale of 0.5, a baseline size of 24 and a shift of 4.32 px.
         */
        public final void computePreviewDrawingParams(int drawableSize, int totalSize) {
            float iconScale = FolderIcon.getFolderIconScale(this.mFolderIcon.getContext(), this.mFolderIcon.getFolderInfo());
            int scaledDrawableSize = (int) (((float) drawableSize) * iconScale);
            if (this.mIntrinsicIconSize != scaledDrawableSize || this.mTotalWidth != totalSize) {
                DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
                this.mIntrinsicIconSize = scaledDrawableSize;
                this.mTotalWidth = totalSize;
                this.mAvailableSpaceInPreview = (int) (((float) ((FolderIcon.FolderRingAnimator.sPreviewSize - FolderIcon.FolderRingAnimator.sPreviewPadding) - FolderIcon.FolderRingAnimator.sPreviewPadding)) * iconScale);
                // The front item spans only a quarter of the preview edge, against 85% in the line
                // style.
                float f2 = (float) ((int) (((float) (this.mAvailableSpaceInPreview / 2)) * 0.5f));
                int length = (int) (((float) this.mIntrinsicIconSize) * 1.045f);
                this.mBaselineIconScale = (1.0f * f2) / ((float) length);
                this.mBaselineIconSize = (int) (((float) this.mIntrinsicIconSize) * this.mBaselineIconScale);
                this.mMaxPerspectiveShift = ((float) this.mBaselineIconSize) * 0.18f;
                this.mPreviewOffsetX = (int) ((((float) (this.mTotalWidth - this.mAvailableSpaceInPreview)) - (0.35f * ((float) this.mBaselineIconSize))) / 2.0f);
                // The ring padding enters at a 0.2 factor and is multiplied by the icon scale
                // twice; the background offset is multiplied once.
                this.mPreviewOffsetY = (int) (iconScale * (((float) FolderIcon.FolderRingAnimator.sPreviewPadding) * 0.2f * iconScale + grid.folderBackgroundOffset));
                // With the numbers above: 4.32 × 0.5 × 34.5 + 0.2 × 24 ≈ 79.3 px.
                this.transXset = (this.mMaxPerspectiveShift * 0.5f * 34.5f) + (0.19999999f * ((float) this.mBaselineIconSize));
            }
        }

        /**
         * Same ratios as the line style. Drawing uses only index 0, which gives scale 1, alpha 0
         * and tX = transXset.
         */
        private PreviewItemDrawingParams computePreviewItemDrawingParams(int index, PreviewItemDrawingParams params) {
            float ratio = (1.0f * ((float) ((3 - index) - 1))) / 2.0f;
            float scale = 1.0f - (0.4f * (1.0f - ratio));
            float offset = (1.0f - ratio) * this.mMaxPerspectiveShift;
            // Expands to area − offset − baseline + top padding, the same expression the line
            // style builds in steps.
            float transY = (((float) this.mAvailableSpaceInPreview) - ((offset + (((float) this.mBaselineIconSize) * scale)) + ((1.0f - scale) * ((float) this.mBaselineIconSize)))) + ((float) this.mFolderIcon.getPaddingTop());
            float transX = (((float) this.mBaselineIconSize) - (scale * ((float) this.mBaselineIconSize))) / 2.0f;
            transX += this.transXset;
            float totalScale = this.mBaselineIconScale * scale;
            int overlayAlpha = (int) ((1.0f - ratio) * 80.0f);
            if (params == null) {
                return new PreviewItemDrawingParams(transX, transY, totalScale, overlayAlpha);
            }
            params.update(transX, transY, totalScale);
            params.overlayAlpha = overlayAlpha;
            return params;
        }

        public final int getPreviewBackground() {
            return com.welrovan.nl.R.drawable.portal_ring_inner_holo;
        }

        /**
         * The end state is computed before the start point here, but the motion is the same as in
         * the line style, including the full top padding on the start Y.
         */
        public final void animateFirstItem(Drawable d, int duration, final AnimatorListenerAdapter anim) {
            computePreviewDrawingParams(d);
            final PreviewItemDrawingParams finalParams = computePreviewItemDrawingParams(0, null);
            final float initOffsetX = (float) ((this.mAvailableSpaceInPreview - d.getIntrinsicWidth()) / 2);
            // The start Y adds the full top padding, unlike the grids, which add half.
            float f = ((float) ((this.mAvailableSpaceInPreview - d.getIntrinsicHeight()) / 2)) + ((float) this.mFolderIcon.getPaddingTop());
            this.mAnimParams.drawable = d;
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            final float f2 = f;
            final float f3 = initOffsetX;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    FolderPreviewStyleMakeCoverProvider.this.mAnimParams.transX = f3 + ((finalParams.transX - f3) * progress);
                    FolderPreviewStyleMakeCoverProvider.this.mAnimParams.transY = f2 + ((finalParams.transY - f2) * progress);
                    FolderPreviewStyleMakeCoverProvider.this.mAnimParams.scale = 1.0f + ((finalParams.scale - 1.0f) * progress);
                    mFolderIcon.invalidate();
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationStart(Animator animation) {
                    FolderPreviewStyleMakeCoverProvider.this.mAnimating = true;
                    anim.onAnimationStart(animation);
                }

                public final void onAnimationEnd(Animator animation) {
                    FolderPreviewStyleMakeCoverProvider.this.mAnimating = false;
                    anim.onAnimationEnd(animation);
                }
            });
            va.setDuration((long) duration);
            va.start();
        }

        public final void animateDragView(DragLayer dragLayer, DragView dv, Rect from, final Rect to, float toScale, final int index, final Runnable onCompleteRunnable) {
            Rect rect = to;
            int[] toXY = new int[2];
            float initialXY = (float) index;
            // Indexes above 3 are clamped to 3, as in the line style.
            this.mParams = computePreviewItemDrawingParams(Math.min(3, index), this.mParams);
            this.mParams.transX += (float) this.mPreviewOffsetX;
            this.mParams.transY += (float) this.mPreviewOffsetY;
            int[] xy = toXY;
            xy[0] = Math.round(this.mParams.transX + ((this.mParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            xy[1] = Math.round(this.mParams.transY + ((this.mParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            float previewScale = this.mParams.scale;
            xy[0] = Math.round(((float) xy[0]) * toScale);
            xy[1] = Math.round(((float) xy[1]) * toScale);
            rect.offset(xy[0] - (dv.getMeasuredWidth() / 2), xy[1] - (dv.getMeasuredHeight() / 2));
            float finalScale = previewScale * toScale;
            float startInitialXY = initialXY < 3.0f ? 0.5f : 0.0f;
            float finalInitialXY = startInitialXY;
            dragLayer.animateView(dv, from, rect, finalInitialXY, previewScale * toScale, finalScale, 400, new DecelerateInterpolator(2.0f), new AccelerateInterpolator(2.0f), onCompleteRunnable, 0, null);
        }

        public final void drawPreviewItems(Canvas canvas) {
            if (!this.mFolderIcon.getFolderInfo().customIcon) {
                Folder folder = this.mFolderIcon.mFolder;
                if (folder != null && (folder.getItemCount() != 0 || this.mAnimating)) {
                    ArrayList<View> items = folder.getItemsInReadingOrder();
                    if (this.mAnimating) {
                        computePreviewDrawingParams(this.mAnimParams.drawable);
                    } else {
                        // On every non-animating frame, the icon is asked to set its preview
                        // background from the folder info before the sizes are refreshed.
                        this.mFolderIcon.setPreviewBackground(this.mFolderIcon.getFolderInfo());
                        computePreviewDrawingParams(((TextView) items.get(0)).getCompoundDrawables()[1]);
                    }
                    if (this.mAnimating) {
                        drawPreviewItem(canvas, this.mAnimParams);
                    } else {
                        // Only item 0 decides what is shown: if its tag is hidden nothing is
                        // drawn, otherwise slot 0 shows the cover tag.
                        TextView v = (TextView) items.get(0);
                        if (!this.mFolderIcon.mHiddenItems.contains(v.getTag())) {
                            // the preview shows a fixed cover tag instead of the item icons
                            this.mParams = computePreviewItemDrawingParams(0, this.mParams);
                            // The tag drawable is fetched from the launcher's resources on each
                            // draw. drawPreviewItem sizes it to mIntrinsicIconSize, which came
                            // from item 0's icon.
                            this.mParams.drawable = this.mFolderIcon.mFolder.mLauncher.getResources().getDrawable(com.welrovan.nl.R.drawable.folder_make_cover_tag);
                            drawPreviewItem(canvas, this.mParams);
                        }
                    }
                }
            }
        }

        private void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params) {
            canvas.save();
            canvas.translate(params.transX + ((float) this.mPreviewOffsetX), params.transY + ((float) this.mPreviewOffsetY));
            canvas.scale(params.scale, params.scale);
            Drawable d = params.drawable;
            canvas.setDrawFilter(sPreviewFilter);
            if (d != null) {
                this.mOldBounds.set(d.getBounds());
                d.setBounds(0, 0, this.mIntrinsicIconSize, this.mIntrinsicIconSize);
                d.setFilterBitmap(true);
                // Slot 0 has alpha 0, so the white tint leaves the cover tag unchanged.
                d.setColorFilter(Color.argb(params.overlayAlpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                d.draw(canvas);
                d.clearColorFilter();
                d.setBounds(this.mOldBounds);
            }
            canvas.restore();
        }
    }

    /**
     * Places up to four items on a circle inside a background shape supplied by the folder icon,
     * and clips them to that shape. Unlike the other styles, it keeps one PreviewItemDrawingParams
     * per visible item, each with its own animation, and it draws the background fill and stroke
     * itself.
     */
    protected static final class FolderPreviewStyleClippedProvider extends FolderPreviewStyleProvider {
        /**
         * Paint passed to the background's fill and stroke calls.
         */
        Paint mBgPaint;
        private float mAvailableSpace;
        public boolean mAnimating;
        final float ITEM_RADIUS_SCALE_FACTOR = 1.33f;
        final float MAX_RADIUS_DILATION = 0.15f;
        final float MAX_SCALE = 0.58f;
        final float MIN_SCALE = 0.48f;
        /**
         * First item drawable seen, or a blank cell-sized bitmap. drawPreviewItems sizes the cache
         * from it at the start of each frame.
         */
        private Drawable mReferenceDrawable;
        private Rect mOldBounds;
        /**
         * Output buffer for getPosition: index 0 holds X and index 1 holds Y.
         */
        private float[] mTmpPoint;
        /**
         * Scratch params for animateDragView. It starts with alpha 255, which the slot method
         * resets to 0.
         */
        protected PreviewItemDrawingParams mTmpParams;
        private int mTotalWidth;
        private boolean mIsRtl;
        /**
         * Top padding recorded when the background was last set up; -1 until the first setup.
         */
        private int mPrevTopPadding;
        private PreviewItemDrawingParams mAnimParams;
        /**
         * Circle radius: 1.33 × half the available space.
         */
        private float mRadius;
        private float mIconSize;
        private int mIntrinsicIconSize;
        private float mBaselineIconScale;
        /**
         * One entry per item shown, in reading order, at most four. The draw loop walks it
         * backward, so entry 0 ends up on top.
         */
        private ArrayList<PreviewItemDrawingParams> mDrawingParams;

        public final int getStyle() {
            return 6;
        }

        FolderPreviewStyleClippedProvider(FolderIcon folderIcon, byte b) {
            this(folderIcon);
        }

        private FolderPreviewStyleClippedProvider(FolderIcon folderIcon) {
            super(folderIcon);
            this.mOldBounds = new Rect();
            this.mTmpPoint = new float[2];
            this.mPrevTopPadding = -1;
            this.mDrawingParams = new ArrayList<>();
            this.mBgPaint = new Paint();
            this.mTmpParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 255);
            this.mAnimParams = new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0);
        }

        /**
         * Caches on the raw drawable size, with no folder icon scale applied, and on the width. On
         * a change it sets up the icon's background for the new width and padding, uses the
         * background's preview size as the layout area, and rebuilds every item's params.
         */
        public final void computePreviewDrawingParams(int drawableSize, int totalSize) {
            if (this.mIntrinsicIconSize != drawableSize || this.mTotalWidth != totalSize) {
                DeviceProfile deviceProfile = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
                this.mIntrinsicIconSize = drawableSize;
                this.mTotalWidth = totalSize;
                this.mPrevTopPadding = mFolderIcon.getPaddingTop();
                // The background has to be set up first, because previewSize is read from it on
                // the next line.
                mFolderIcon.mBackground.setup(mFolderIcon.getResources().getDisplayMetrics(), deviceProfile, mFolderIcon,
                        mTotalWidth, mFolderIcon.getPaddingTop());
                int availableSpace = mFolderIcon.mBackground.previewSize;
                int iconSize = this.mIntrinsicIconSize;
                boolean isRtl = Utilities.isRtl(mFolderIcon.getResources());
                this.mAvailableSpace = (float) availableSpace;
                // A 90 px area gives a radius of 59.85.
                this.mRadius = (((float) availableSpace) * 1.33f) / 2.0f;
                this.mIconSize = (float) iconSize;
                this.mIsRtl = isRtl;
                // Scale that makes an icon as wide as the whole area. A 90 px area and a 60 px
                // icon give 1.5; the per-count factors of 0.58 to 0.48 then shrink it.
                this.mBaselineIconScale = ((float) availableSpace) / (1.0f * ((float) iconSize));
                // Positions are refreshed too, since they depend on the area and radius just set.
                updateItemDrawingParams(false);
            }
        }

        /**
         * Resizes the list to min(items, 4), trimming from the end or appending blank entries,
         * then binds each entry to its item's icon. With hasMoved false, positions are recomputed;
         * with true, only the drawables change.
         */
        public final void updateItemDrawingParams(boolean hasMoved) {
            PreviewItemDrawingParams p;
            int size;
            ArrayList<View> items = this.mFolderIcon.mFolder.getItemsInReadingOrder();
            int numItemsInPreview = Math.min(items.size(), 4);
            // Count before resizing. It is passed to each new item animation together with the new
            // count.
            size = this.mDrawingParams.size();
            while (numItemsInPreview < this.mDrawingParams.size()) {
                this.mDrawingParams.remove(this.mDrawingParams.size() - 1);
            }
            while (numItemsInPreview > this.mDrawingParams.size()) {
                this.mDrawingParams.add(new PreviewItemDrawingParams(0.0f, 0.0f, 0.0f, 0));
            }
            for (int index = 0; index < this.mDrawingParams.size(); index++) {
                p = this.mDrawingParams.get(index);
                // Index 1 of getCompoundDrawables is the top drawable, the icon above the label.
                p.drawable = ((TextView) items.get(index)).getCompoundDrawables()[1];
                // The first drawable seen becomes the reference for later size refreshes, even if
                // it is null.
                if (!hasMoved) {
                    computePreviewItemDrawingParams(index, p);
                    if (this.mReferenceDrawable == null) {
                        this.mReferenceDrawable = p.drawable;
                    }
                }
                // An animation object is built for every entry, but only an entry without one
                // keeps and starts it. Entries from earlier passes keep their first animation.
                FolderIcon.FolderPreviewItemAnim anim = new FolderIcon.FolderPreviewItemAnim(this.mFolderIcon, p, index, size, index, numItemsInPreview, 400, null);
                if (p.anim == null) {
                    p.anim = anim;
                    anim.mValueAnimator.start();
                }
            }
            // An exception while building the fallback is ignored. mReferenceDrawable then stays
            // null, so the next call tries again.
            try {
                // fall back to a blank cell-sized drawable when the folder has no items
                if (this.mReferenceDrawable == null) {
                    LauncherAppState app = LauncherAppState.getInstance();
                    // The fallback needs the app state and its grid; without them it is not built
                    // on this call.
                    if (app != null && app.getDynamicGrid() != null) {
                        DeviceProfile profile = app.getDynamicGrid().getDeviceProfile();
                        this.mReferenceDrawable = new FastBitmapDrawable(profile.cellWidthPx, profile.cellHeightPx);
                        this.mFolderIcon.invalidate();
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Scale depends on the folder's total item count, not on the index: 1 or 2 items use 0.58,
         * 3 use 0.53, and 4 or more use 0.48, all times the baseline scale. Indexes from 4 on are
         * centered; lower ones come from getPosition.
         */
        private PreviewItemDrawingParams computePreviewItemDrawingParams(int index, PreviewItemDrawingParams curParams) {
            int total = this.mFolderIcon.mFolder.getItemCount();
            float scale = scaleForNumItems(total);
            float x;
            float y;
            // Centering uses this count's scale, so an item at index 4 or more has the same size
            // as the circle items.
            if (index >= 4) {
                x = (this.mAvailableSpace / 2.0f) - ((this.mIconSize * scale) / 2.0f);
                y = x;
            } else {
                getPosition(index, total, this.mTmpPoint);
                x = this.mTmpPoint[0];
                y = this.mTmpPoint[1];
            }
            if (curParams == null) {
                curParams = new PreviewItemDrawingParams(x, y, scale, 0);
            }
            curParams.update(x, y, scale);
            curParams.overlayAlpha = 0;
            return curParams;
        }

        /**
         * Same as the private method, except that the caller chooses the total. Index -1 means the
         * drawable is centered at its intrinsic size with scale 1. That path reads param.drawable,
         * so param has to be non-null and hold a drawable.
         */
        public final PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int total,
                PreviewItemDrawingParams param) {
            if (index == -1) {
                param.update((this.mAvailableSpace - ((float) param.drawable.getIntrinsicWidth())) / 2.0f,
                        (this.mAvailableSpace - ((float) param.drawable.getIntrinsicHeight())) / 2.0f, 1.0f);
            } else {
                float scale = scaleForNumItems(total);
                float x;
                float y;
                if (index >= 4) {
                    x = (this.mAvailableSpace / 2.0f) - ((this.mIconSize * scale) / 2.0f);
                    y = x;
                } else {
                    getPosition(index, total, this.mTmpPoint);
                    x = this.mTmpPoint[0];
                    y = this.mTmpPoint[1];
                }
                if (param == null) {
                    param = new PreviewItemDrawingParams(x, y, scale, 0);
                } else {
                    param.update(x, y, scale);
                    param.overlayAlpha = 0;
                }
            }
            return param;
        }

        /**
         * Places slot pos of a layout for total items on a circle around the area's center. The
         * start angle is π for two items (0 in right-to-left layouts), 5π/6 for three and 3π/4 for
         * four. Slots then step by 2π / n, clockwise for three and four, because rotation is −1.
         */
        private void getPosition(int pos, int total, float[] output) {
            int numItemsInPreview;
            int rotation;
            double alpha = 0.0d;
            // Clamps the count to 2..4, so a single item is placed as the first of two, on the
            // left, at the two-item scale.
            numItemsInPreview = Math.max(Math.min(total, 4), 2);
            double dir;
            if (numItemsInPreview == 2) {
                dir = 3.141592653589793d;
                rotation = 1;
                alpha = 0.0d;
                if (this.mIsRtl) {
                    dir = 0.0d;
                }
            } else if (numItemsInPreview == 3) {
                dir = 3.141592653589793d;
                rotation = -1;
                alpha = 0.5235987755982988d;
            } else if (numItemsInPreview == 4) {
                dir = 3.141592653589793d;
                rotation = -1;
                alpha = 0.7853981633974483d;
            } else {
                rotation = 0;
                dir = 0.0d;
                alpha = 0.0d;
            }
            // starting angle: the base direction plus the per-count offset in the rotation direction
            alpha = alpha * ((double) rotation) + dir;
            // The radius grows 7.5% per item above two: n = 2 uses mRadius, 3 uses 1.075 ×, and 4
            // uses 1.15 ×. The coordinates below use dist / 2, so the actual distance from the
            // center is half of this.
            float dist = this.mRadius * (1.0f + (0.15f * ((float) (numItemsInPreview - 2))) / 2.0f);
            // For three items: pos 0 is at 5π/6 (upper left), pos 1 at π/6 (upper right) and pos 2
            // at −π/2 (bottom).
            double theta = alpha + (((double) pos) * (6.283185307179586d / ((double) numItemsInPreview))) * ((double) rotation);
            // Subtracting half the scaled icon turns the point on the circle into the top-left of
            // an icon centered on that point.
            float cellSize = 0.5f * (this.mIconSize * scaleForNumItems(numItemsInPreview));
            output[0] = (this.mAvailableSpace / 2.0f) + ((float) ((((double) dist) * Math.cos(theta)) / 2.0d)) - cellSize;
            // Sine is negated because canvas Y grows downward, so positive angles land above the
            // center.
            output[1] = (this.mAvailableSpace / 2.0f) + ((float) ((((double) (-dist)) * Math.sin(theta)) / 2.0d)) - cellSize;
            // with four items the bottom row is mirrored horizontally
            if (numItemsInPreview == 4 && (pos == 2 || pos == 3)) {
                // For four items, pos 2 starts at −π/4 (lower right) and pos 3 at −3π/4 (lower
                // left). Adding π swaps their X only, so pos 2 ends lower left and pos 3 lower
                // right.
                theta += 3.141592653589793d;
                output[0] = (this.mAvailableSpace / 2.0f) + ((float) ((((double) dist) * Math.cos(theta)) / 2.0d)) - cellSize;
            }
        }

        /**
         * With a baseline scale of 1.5 the results are 0.87 for up to two items, 0.795 for three
         * and 0.72 for four or more.
         */
        private float scaleForNumItems(int numItems) {
            return (numItems <= 2 ? 0.58f : numItems == 3 ? 0.53f : 0.48f) * mBaselineIconScale;
        }

        /**
         * No ring resource: this style's background comes from the folder icon's background object
         * in drawPreviewItems.
         */
        public final int getPreviewBackground() {
            return 0;
        }

        /**
         * Puts d in slot 0's entry, reusing the existing entry when the list has one and appending
         * a new one otherwise, then runs a FolderPreviewItemAnim on it. mAnimating spans the
         * animation, and only its end is forwarded to anim, and only when anim is non-null.
         */
        public final void animateFirstItem(Drawable d, int duration, final AnimatorListenerAdapter anim) {
            int i;
            int j;
            int k;
            int l = -1;
            PreviewItemDrawingParams params;
            // The four integers handed to the animation depend on whether entries already exist:
            // (0, 2, -1, -1) when they do, and (-1, -1, 0, 2) for an empty list.
            if (this.mDrawingParams.size() > 0) {
                i = -1;
                j = 2;
                k = 0;
            } else {
                i = 0;
                j = -1;
                k = -1;
                l = 2;
            }
            if (this.mDrawingParams.size() > 0) {
                params = this.mDrawingParams.get(0);
            } else {
                params = null;
            }
            // With an empty list, null makes the slot method create a fresh entry. contains then
            // reports it as absent, so it is appended.
            PreviewItemDrawingParams finalParams = computePreviewItemDrawingParams(0, params);
            if (!this.mDrawingParams.contains(finalParams)) {
                this.mDrawingParams.add(finalParams);
            }
            finalParams.drawable = d;
            // Any animation already stored on this entry is replaced in the field by this one.
            finalParams.anim = new FolderIcon.FolderPreviewItemAnim(this.mFolderIcon, finalParams, k, j, i, l, duration,
                    new AnimatorListenerAdapter() {
                public final void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    FolderPreviewStyleClippedProvider.this.mAnimating = true;
                }

                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    FolderPreviewStyleClippedProvider.this.mAnimating = false;
                    if (anim != null) {
                        anim.onAnimationEnd(animation);
                    }
                }

                public final void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }
            });
            // Started directly, whether or not the entry was newly appended.
            finalParams.anim.mValueAnimator.start();
        }

        /**
         * Computes the slot with total set to index + 1, the count at which index is the last
         * item, then positions the drag view as the other styles do. The value handed to the drag
         * layer is 0.5 below index 4 and 0 otherwise.
         */
        public final void animateDragView(DragLayer dragLayer, DragView dv, Rect from, final Rect to, float toScale, final int index, final Runnable onCompleteRunnable) {
            Rect rect = to;
            int[] toXY = new int[2];
            float initialXY = (float) index;
            // The public overload is used so the total can be set; its index -1 branch is not
            // reached from here unless index is -1.
            this.mTmpParams = computePreviewItemDrawingParams(index, index + 1, this.mTmpParams);
            // Uses the background's offsets where the other styles use mPreviewOffsetX and
            // mPreviewOffsetY.
            this.mTmpParams.transX += (float) this.mFolderIcon.mBackground.getOffsetX();
            this.mTmpParams.transY += (float) this.mFolderIcon.mBackground.getOffsetY();
            int[] xy = toXY;
            xy[0] = Math.round(this.mTmpParams.transX + ((this.mTmpParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            xy[1] = Math.round(this.mTmpParams.transY + ((this.mTmpParams.scale * ((float) this.mIntrinsicIconSize)) / 2.0f));
            float previewScale = this.mTmpParams.scale;
            xy[0] = Math.round(((float) xy[0]) * toScale);
            xy[1] = Math.round(((float) xy[1]) * toScale);
            rect.offset(xy[0] - (dv.getMeasuredWidth() / 2), xy[1] - (dv.getMeasuredHeight() / 2));
            float finalScale = previewScale * toScale;
            float startInitialXY = initialXY < 4.0f ? 0.5f : 0.0f;
            float finalInitialXY = startInitialXY;
            dragLayer.animateView(dv, from, rect, finalInitialXY, previewScale * toScale, finalScale, 400, new DecelerateInterpolator(2.0f), new AccelerateInterpolator(2.0f), onCompleteRunnable, 0, null);
        }

        /**
         * Per frame: refresh the cache from the reference drawable, fill the background unless
         * drawing is delegated, draw the items clipped to the background shape, then draw the
         * background stroke on top unless delegated.
         */
        public final void drawPreviewItems(Canvas canvas) {
            // Skipped until a reference drawable exists; updateItemDrawingParams below can set one
            // on a non-animating frame.
            if (this.mReferenceDrawable != null) {
                computePreviewDrawingParams(this.mReferenceDrawable);
            }
            // When the background's drawing is delegated, neither the fill here nor the stroke at
            // the end is drawn by this method.
            if (!this.mFolderIcon.mBackground.drawingDelegated()) {
                this.mFolderIcon.mBackground.drawBackground(canvas, this.mBgPaint);
            }
            if (this.mFolderIcon.mFolder != null) {
                PreviewItemDrawingParams p;
                int index = 0;
                // This first save is replaced in saveCount by the layer or clip save below, except
                // for an empty folder with a running animation.
                int saveCount = canvas.save(3);
                int count = this.mFolderIcon.mFolder.getItemCount();
                // The layer, clip and base translation are skipped only for an empty folder with a
                // running animation. index then stays 0, so only entry 0 is drawn, in untranslated
                // coordinates.
                if (!(count == 0 && this.mAnimating)) {
                    // When Utilities.ATLEAST_JB holds and the canvas is hardware accelerated,
                    // items go into an offscreen layer the size of the icon. Otherwise the canvas
                    // is clipped to the background before drawing.
                    if (Utilities.ATLEAST_JB && canvas.isHardwareAccelerated()) {
                        saveCount = canvas.saveLayer(0.0f, 0.0f, (float) this.mFolderIcon.getWidth(),
                                (float) this.mFolderIcon.getHeight(), null, 20);
                    } else {
                        saveCount = canvas.save(3);
                        this.mFolderIcon.mBackground.clipCanvas(canvas);
                    }
                    canvas.translate((float) this.mFolderIcon.mBackground.getBaseOffsetX(),
                            (float) this.mFolderIcon.mBackground.getBaseOffsetY());
                    // The draw loop starts from the last entry, so entry 0 is painted last and
                    // ends up on top.
                    index = this.mDrawingParams.size() - 1;
                }
                // Drawables and positions are refreshed on every non-animating frame, so the list
                // follows items added or removed since the last draw. During an animation the
                // entries are left as they are.
                if (!this.mAnimating) {
                    updateItemDrawingParams(false);
                }
                for (int i = index; i >= 0; i--) {
                    // Guards against the list having shrunk inside updateItemDrawingParams after
                    // index was taken.
                    if (i < this.mDrawingParams.size()) {
                        p = this.mDrawingParams.get(i);
                        // Hidden entries keep their place in the list but are not painted.
                        if (!p.hidden) {
                            Drawable d;
                            canvas.save();
                            canvas.translate(p.transX, p.transY);
                            canvas.scale(p.scale, p.scale);
                            d = p.drawable;
                            if (d != null) {
                                this.mOldBounds.set(d.getBounds());
                                d.setBounds(0, 0, this.mIntrinsicIconSize, this.mIntrinsicIconSize);
                                // A FastBitmapDrawable gets overlayAlpha as its brightness, which
                                // is restored after drawing so the item view's own drawable is
                                // unchanged. Other drawables get a white SRC_ATOP tint with alpha
                                // overlayAlpha × 255.
                                if (d instanceof FastBitmapDrawable) {
                                    int oldBrightness;
                                    FastBitmapDrawable drawable = (FastBitmapDrawable) d;
                                    oldBrightness = drawable.getBrightness();
                                    drawable.setBrightness(p.overlayAlpha);
                                    d.draw(canvas);
                                    drawable.setBrightness(oldBrightness);
                                } else {
                                    // With the overlayAlpha of 0 that this class stores, the
                                    // tint's alpha is 0.
                                    d.setColorFilter(
                                            Color.argb((int) (((float) p.overlayAlpha) * 255.0f), 255, 255, 255),
                                            PorterDuff.Mode.SRC_ATOP);
                                    d.draw(canvas);
                                    d.clearColorFilter();
                                }
                                d.setBounds(this.mOldBounds);
                            }
                            canvas.restore();
                        }
                    }
                }
                // On the layer path, the background's clip is applied after the items are in the
                // layer, before restoreToCount composites the layer back.
                if (Utilities.ATLEAST_JB && canvas.isHardwareAccelerated()) {
                    this.mFolderIcon.mBackground.clipCanvasHardware(canvas);
                }
                // Undoes the layer or clip and the base translation, so the stroke below is drawn
                // in icon coordinates without the item clip.
                canvas.restoreToCount(saveCount);
                // The stroke is drawn last, over the clipped items.
                if (!this.mFolderIcon.mBackground.drawingDelegated()) {
                    this.mFolderIcon.mBackground.drawBackgroundStroke(canvas, this.mBgPaint);
                }
            }
        }
    }
}
