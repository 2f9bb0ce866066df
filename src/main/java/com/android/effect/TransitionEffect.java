/*
 * Maps each page's horizontal offset from the scroll centre to view transforms for one effect
 * chosen at construction. applyEffect walks every child and computes a clamped progress. It resets
 * all transform properties, then lets apply set only the ones the effect uses, and may add a fade
 * on top. NONE and STANDARD leave pages untransformed.
 */
package com.android.effect;

import android.view.View;
import android.view.ViewGroup;

/**
 * One page-transition effect: while the pages scroll, each page is turned, scaled or moved by how far its
 * centre is from the screen centre (progress -1..1, 0 when the page is in view).
 */
public final class TransitionEffect {
    static final int NONE = 4096;
    static final int STANDARD = 4097;
    static final int TABLET = 4098;
    static final int ZOOM_IN = 4099;
    static final int ZOOM_OUT = 4100;
    static final int ROTATE_UP = 4101;
    static final int ROTATE_DOWN = 4102;
    static final int CYLINDER_IN = 4103;
    static final int CYLINDER_OUT = 4104;
    static final int CUBE_IN = 4105;
    static final int CUBE_OUT = 4112;
    static final int FLIP = 4114;
    static final int STACK = 4115;
    static final int ACCORDIAN = 4116;
    static final int WAVE = 4117;
    static final int IN_AND_OUT = 4118;
    static final int TOUCH_WIZ = 4119;

    private final int code;
    private final boolean fadePages;

    TransitionEffect(int code, boolean fadePages) {
        this.code = code;
        this.fadePages = fadePages;
    }

    /**
     * Known codes are 4096 to 4105, 4112 and 4114 to 4119; anything else, including 4106 to 4111
     * and 4113, is unknown.
     */
    static boolean isKnown(int code) {
        return (code >= NONE && code <= CUBE_IN) || code == CUBE_OUT || (code >= FLIP && code <= TOUCH_WIZ);
    }

    /** Sets every page of the paged view for the scroll position whose centre is screenCenter. */
    public void applyEffect(ViewGroup pagedView, int screenCenter) {
        for (int i = 0; i < pagedView.getChildCount(); i++) {
            View page = pagedView.getChildAt(i);
            int width = page.getMeasuredWidth();
            // Unmeasured pages are skipped, which also keeps the next line from dividing by zero.
            if (width == 0) {
                continue;
            }
            // Negative for pages right of the centre. With width 1080 and screenCenter 540, a page
            // whose left is 1080 gets (540 - 1620) / 1080 = -1, and the page at 0 gets 0.
            float progress = (screenCenter - (page.getLeft() + width / 2f)) / width;
            progress = Math.max(-1f, Math.min(1f, progress));
            // Every property is reset first because apply sets only some of them; otherwise a
            // value from an earlier frame, such as FLIP hiding the page, would stay.
            reset(page);
            apply(page, progress, width, page.getMeasuredHeight());
            // This fade replaces any alpha the effect set, such as TOUCH_WIZ's; a page a full
            // width away ends at 0.5.
            if (fadePages && code != NONE && code != STANDARD) {
                page.setAlpha(1f - Math.abs(progress) * 0.5f);
            }
        }
    }

    private static void reset(View page) {
        page.setPivotX(page.getMeasuredWidth() / 2f);
        page.setPivotY(page.getMeasuredHeight() / 2f);
        page.setRotation(0f);
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setTranslationX(0f);
        page.setTranslationY(0f);
        page.setAlpha(1f);
        page.setVisibility(View.VISIBLE);
    }

    private void apply(View page, float progress, int width, int height) {
        float amount = Math.abs(progress);
        switch (code) {
            case TABLET:
                page.setRotationY(-30f * progress);
                break;
            case ZOOM_IN:
                page.setScaleX(1f + 0.3f * amount);
                page.setScaleY(1f + 0.3f * amount);
                break;
            case ZOOM_OUT:
            case IN_AND_OUT:
                page.setScaleX(1f - 0.3f * amount);
                page.setScaleY(1f - 0.3f * amount);
                break;
            case ROTATE_UP:
                // Pivot on the top edge; ROTATE_DOWN below uses the bottom edge and the opposite
                // angle.
                page.setPivotY(0f);
                page.setRotation(15f * progress);
                break;
            case ROTATE_DOWN:
                page.setPivotY(height);
                page.setRotation(-15f * progress);
                break;
            case CYLINDER_IN:
                page.setRotationY(-45f * progress);
                break;
            case CYLINDER_OUT:
                page.setRotationY(45f * progress);
                break;
            case CUBE_IN:
                // Hinge on the left edge for pages right of centre and on the right edge
                // otherwise, so the page turns about its edge nearest the screen centre.
                page.setPivotX(progress < 0 ? 0f : width);
                page.setRotationY(-90f * progress);
                break;
            case CUBE_OUT:
                page.setPivotX(progress < 0 ? 0f : width);
                page.setRotationY(90f * progress);
                break;
            case FLIP:
                page.setRotationY(-180f * progress);
                // A translation of width * progress puts the page centre on screenCenter. The page
                // is hidden once |progress| reaches 0.5, where the turn passes -90 degrees.
                page.setTranslationX(width * progress);
                page.setVisibility(amount < 0.5f ? View.VISIBLE : View.INVISIBLE);
                break;
            case STACK:
                // Only pages left of centre (positive progress) move and shrink, down to 80% at
                // progress 1; the others keep the reset values.
                if (progress > 0) {
                    page.setTranslationX(width * progress);
                    page.setScaleX(1f - 0.2f * progress);
                    page.setScaleY(1f - 0.2f * progress);
                }
                break;
            case ACCORDIAN:
                page.setPivotX(progress < 0 ? 0f : width);
                page.setScaleX(1f - amount);
                break;
            case WAVE:
                page.setTranslationY(height * 0.1f * amount);
                break;
            case TOUCH_WIZ:
                page.setRotationY(-10f * progress);
                page.setAlpha(1f - 0.3f * amount);
                break;
            default:
                break;
        }
    }
}
