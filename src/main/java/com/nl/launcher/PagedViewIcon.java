/*
 * Renders a launcher drawer entry as a TextView whose app icon sits above, or in list form beside,
 * its label. An apply method copies an AppInfo's bitmap, title and tag into the view. It then
 * calls verifyHighRes, which asks the icon cache for a background update when the tagged item
 * reports a low-resolution icon. reapplyItemInfo re-runs the apply step with relayout suppressed
 * when it is given the item this view is tagged with. draw layers text shadows, a corner badge and
 * an optional divider over normal TextView drawing, while the pressed state and fast-scroll focus
 * change alpha and scale.
 */
package com.nl.launcher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.mode.PackageItemInfo;
import com.nl.launcher.setting.data.SettingData;

/**
 * An icon on a PagedView, specifically for items in the launcher's paged view
 * (with compound drawables on the top).
 */
public class PagedViewIcon extends TextView implements AppsCustomizeCellLayout.FastScrollFocusableView,
        IconCache.ReapplyItemInfo {

    /**
     * Receives notice each time the view enters a pressed drawable state, after
     * drawableStateChanged has dimmed it.
     */
    @SuppressWarnings({ "UnusedDeclaration" })
    public interface PressedCallback {
        void iconPressed(PagedViewIcon icon);
    }

    /**
     * Pending background icon load; verifyHighRes cancels it before starting another, and
     * reapplyItemInfo drops it.
     */
    private IconCache.IconLoadRequest mIconLoadRequest;
    /**
     * While true, leaving the pressed state does not restore full alpha, so the view stays dimmed
     * until resetDrawableState.
     */
    private boolean mLockDrawableState = false;
    /**
     * When false, draw skips both shadow passes; onFinishInflate copies it from
     * Launcher.isFontShadows.
     */
    private boolean mShadowsEnabled = true;
    /**
     * True only during reapplyItemInfo, so requestLayout is ignored while the same item is
     * re-applied.
     */
    private boolean mDisableRelayout = false;
    private PressedCallback mPressedCallback;
    private Bitmap mIcon;

    private final int mFastScrollMode = 1;
    
    /**
     * Current focus amount from 0 to 1, written by the animator through setFastScrollFocus.
     */
    private float mFastScrollFocusFraction;
    private ObjectAnimator mFastScrollFocusAnimator;
    /**
     * Target focus state; an animation starts only when it changes.
     */
    private boolean mFastScrollFocused;
    
    /**
     * Badge drawn over the icon by onDrawCorner; null draws none.
     */
    private Bitmap mTopLeftCornerBitmap;
	private boolean isAd;
	
	private boolean bottomLine = false;
	private float mBottomLineWidth;
	private float mBottomLinePadding;
	private int mTextColor;
	private boolean mVerticalLayoutLine = false;
	/**
	 * Cached in the constructor because onFinishInflate reads colors from it.
	 */
	Resources res;

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.res = getResources();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Ensure we are using the right text size
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        if (grid.drawerTextSize == 0) {
            // 隐藏图标label
        	super.setTextColor(res.getColor(android.R.color.transparent));
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, grid.drawerTextSize);
            setTextColor(SettingData.getDrawerIconLabelColor(
	                getContext()));
	        mShadowsEnabled = Launcher.isFontShadows;
	        // Shadows are applied per pass in draw, so any layer already on the paint is cleared
	        // here.
	        getPaint().clearShadowLayer();
	        invalidate();
	        if (SettingData.getDrawerDisplayLabelAsTwoLines(getContext()) ) {
	        	// Single-line mode must be off before the two-line cap can take effect.
	        	setSingleLine(false);
				setMaxLines(2);
			}
            if (grid.typeface != null) {
                setTypeface(grid.typeface, grid.typefaceStyle);
            }
        }
    }

    public final void setBottomLine(boolean b)
    {
    	bottomLine = b;
    	// Thickness is 1dp in pixels, e.g. 3 pixels at density 3.0; mBottomLinePadding keeps its
    	// earlier value, 0 by default, unless the two compared strings are equal.
    	mBottomLineWidth = Utilities.pxFromDp(1f, this.getResources().getDisplayMetrics());
    	
    	if (TextUtils.equals("com.welrovan.nl", "com.welrovan.gsl")) {
    		mBottomLinePadding = Utilities.pxFromDp(15f, this.getResources().getDisplayMetrics());
    	}
    }
    
    @Override
    public void setTextColor(int color) {
    	// Remember the text color.
    	mTextColor = color;
    	super.setTextColor(color);
    }
    
    /** Apply the ApplicationInfo */
    public final void applyFromApplicationInfo(AppInfo info, PressedCallback cb) {
        // An item with no intent but a title has its bitmap re-rendered through createIconBitmap
        // before use.
        mIcon = info.iconBitmap;
        if (info.intent == null && !TextUtils.isEmpty(info.title)) {
        	mIcon = Utilities.createIconBitmap(new BitmapDrawable(mIcon), this.getContext());
        }
       
        mPressedCallback = cb;
        
        // The icon goes in the top compound slot, which onDrawCorner reads as index 1.
        setCompoundDrawables(null, Utilities.createIconDrawable(
                getContext(), mIcon, 2), null, null);
        setLandscapeDrawablePadding();
            setText(info.title);
        // The tag lets verifyHighRes and reapplyItemInfo identify and inspect the item.
        setTag(info);
        
        if (info instanceof SuggestAppInfo) {
        	((SuggestAppInfo) info).setTag(this);
        }
        // Must follow setTag, since the tag decides whether a high-res load starts.
        verifyHighRes();
    }
    
    /** Apply the ApplicationInfo */
    public final void applyFromApplicationInfoByList(AppInfo info, PressedCallback cb) {
        // List variant: the icon goes in the left slot, so onDrawCorner finds no top drawable and
        // draws no badge; there is no title-only rebuild and no SuggestAppInfo link.
        mIcon = info.iconBitmap;
        mPressedCallback = cb;
        setCompoundDrawables(Utilities.createIconDrawable(
                getContext(), mIcon, 2), null, null, null);
        setLandscapeDrawablePadding();
            setText(info.title);
        setTag(info);
        verifyHighRes();
    }
    
    private void setLandscapeDrawablePadding() {
    	LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
    	// Removes the icon-to-label gap in landscape or when the drawer uses the small text size.
    	if (grid.isLandscape || grid.drawerTextSize == grid.drawerTextSmall) {
    		setCompoundDrawablePadding(0);
    	}
    }
    
    public final void lockDrawableState() {
        mLockDrawableState = true;
    }

    public final void resetDrawableState() {
        mLockDrawableState = false;
        // Posted, so the state is re-evaluated on a later UI-thread pass, which restores alpha 1
        // if the view is no longer pressed.
        post(new Runnable() {
                @Override
                public void run() {
                    refreshDrawableState();
                }
            });
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed dims to 0.4 alpha and notifies the callback; releasing restores 1 unless the
        // state is locked.
        if (isPressed()) {
            setAlpha(0.4f);
            if (mPressedCallback != null) {
                mPressedCallback.iconPressed(this);
            }
        } else if (!mLockDrawableState) {
            setAlpha(1.0f);
        }
    }

    public final void clearCornerBitmap() {
    	mTopLeftCornerBitmap = null;
    }
    
    public final void setCornerBitmap(Bitmap bitmap, boolean isAd) {
    	mTopLeftCornerBitmap = bitmap;
    	this.isAd = isAd;
    }
    

	/**
	 * Draws the badge and divider over the finished view. Both badge variants align the badge's
	 * right edge with the icon's: with view width 200 and icon width 96, x = scrollX + 100 + 48 -
	 * badgeWidth. An ad badge's bottom meets the icon's bottom edge; any other badge's top meets
	 * the icon's top.
	 */
	private void onDrawCorner(Canvas canvas) {
    	if (mTopLeftCornerBitmap != null) {
        	canvas.save(Canvas.CLIP_SAVE_FLAG);
        	Drawable[] compoundDrawables = this.getCompoundDrawables();
        	Drawable iconDrawable;
        	// Without a top drawable there is no icon to anchor to, so the method ends here and
        	// the divider is skipped too.
        	if (compoundDrawables[1] == null) {
        		return;
        	} else {
        		iconDrawable = compoundDrawables[1];
        	}
        	int icon_width = iconDrawable.getBounds().width();
        	int icon_height = iconDrawable.getBounds().height();
        	final int width = getWidth();
            if(isAd) {
                canvas.drawBitmap(mTopLeftCornerBitmap, 
                            (getScrollX() + width / 2 + icon_width / 2) - mTopLeftCornerBitmap.getWidth(), 
                            (getScrollY() + getCompoundPaddingTop() - getCompoundDrawablePadding() - mTopLeftCornerBitmap.getHeight()), null);
    	    } else {
    	        canvas.drawBitmap(mTopLeftCornerBitmap, 
                        (getScrollX() + width / 2 + icon_width / 2) - mTopLeftCornerBitmap.getWidth(), 
                        (getScrollY() + getCompoundPaddingTop() - getCompoundDrawablePadding() - icon_height), null);
    	    }
    		
    		canvas.restore();
    	}
    	
    	//横线
    	if (bottomLine) {
    		Paint mPaint = getPaint();
    		// The shared text paint is borrowed, so its color is restored after the rectangle.
    		int oriColor = mPaint.getColor();
    		if (Launcher.DRAWER_NIGHT_MODE) {
    			mPaint.setColor(getResources().getColor(R.color.drawer_divider_dark_color));
    		} else {
    			mPaint.setColor(getResources().getColor(R.color.drawer_divider_color));
    		}
    		// The line's bottom is half of this sum: e.g. height 240 + compound top 130 + font
    		// spacing 20 + drawable padding 8 + top padding 10 = 408, so it lies 204 pixels down
    		// and its top is 1dp higher, truncated.
    		float line_y = getHeight() + (getCompoundPaddingTop() + mPaint.getFontSpacing() + getCompoundDrawablePadding() + getPaddingTop());
			float left = getScrollX(), right = getScrollX() + getWidth();
			float bottom = getScrollY() + line_y / 2.0f;
			float top = (int) (bottom - mBottomLineWidth);
			
			CellLayout.LayoutParams lp = null;
			if (getLayoutParams() instanceof CellLayout.LayoutParams) {
				lp = (CellLayout.LayoutParams) getLayoutParams(); 
			}
			// Column 0 loses padding on the left. The right side loses it in the last portrait
			// column when not in landscape, or in the last landscape column in either orientation.
			if (lp != null) {
			    if (lp.cellX == 0) {
			        left += mBottomLinePadding;
			    } else if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE 
			                && lp.cellX == (SettingData.getDrawerGridColumn(getContext()) - 1)) {
			        right -= mBottomLinePadding;
			    } else if (lp.cellX == (SettingData.getDrawerLandscapeGridColumn(getContext()) - 1)) {
			        right -= mBottomLinePadding;
			    }
			}
			canvas.drawRect(left, top, right, bottom, mPaint);
			mPaint.setColor(oriColor);
    	}
    	
    	
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mShadowsEnabled) {
            super.draw(canvas);
            onDrawCorner(canvas);
            return;
        }

        // A hidden label gets no shadow, so none shows around the transparent text.
        if (getCurrentTextColor() == getResources().getColor(android.R.color.transparent)) {
            getPaint().clearShadowLayer();
            super.draw(canvas);
            onDrawCorner(canvas);
            return;
        }

        // We enhance the shadow by drawing the shadow twice
    	getPaint().setShadowLayer(4.0f, 0.0f, 2.0f, 0xDD000000);
        super.draw(canvas);
        // The second, tighter pass is clipped to the area below the extended top padding, so the
        // doubled shadow covers the text rather than the icon.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(getScrollX(), getScrollY() + getExtendedPaddingTop(),
                getScrollX() + getWidth(),
                getScrollY() + getHeight(), Region.Op.INTERSECT);
        getPaint().setShadowLayer(1.75f, 0.0f, 0.0f, 0xCC000000);
        super.draw(canvas);
        onDrawCorner(canvas);
        canvas.restore();
    }

    /**
     * Sets the focus on this view for fast scrolling.
     */
    public void setFastScrollFocus(float fraction) {
        // Scale rises linearly from 1 at fraction 0 to 1.15 at fraction 1; 0.5 gives 1.075. The
        // animator reaches this setter through the property name fastScrollFocus.
        mFastScrollFocusFraction = fraction;
        setScaleX((1f+ (1.15f - 1f) * fraction));
        setScaleY((1f+ (1.15f - 1f) * fraction));
    }

    public float getFastScrollFocus() {
        return mFastScrollFocusFraction;
    }

    @Override
    public final void setFastScrollFocused(boolean focused) {
        if (mFastScrollFocused != focused) {
            mFastScrollFocused = focused;
            // The new animation starts from the current fraction: focusing decelerates to 1 over
            // 175 ms, and unfocusing accelerates to 0 over 125 ms.
            if (mFastScrollFocusAnimator != null) {
                mFastScrollFocusAnimator.cancel();
            }
            mFastScrollFocusAnimator = ObjectAnimator.ofFloat(this, "fastScrollFocus",
                    new float[] { focused ? 1 : 0 });
            if (focused) {
                mFastScrollFocusAnimator.setInterpolator(new DecelerateInterpolator());
            } else {
                mFastScrollFocusAnimator.setInterpolator(new AccelerateInterpolator());
            }
            mFastScrollFocusAnimator.setDuration(focused ? 175 : 125);
            mFastScrollFocusAnimator.start();
        }
    }

    @Override
    public void requestLayout() {
        if (!mDisableRelayout) {
            super.requestLayout();
        }
    }

    @Override
    public final void reapplyItemInfo(final ItemInfo info) {
        // Acts only if this exact item, by reference, is still the tag; a view now showing another
        // item ignores the call.
        if (getTag() == info) {
            // Cleared without cancelling, so the verifyHighRes run reached through
            // applyFromApplicationInfo has nothing to cancel.
            mIconLoadRequest = null;
            // Disable relayout while the icon is being re-applied.
            mDisableRelayout = true;

            // Only AppInfo is re-applied, always with the top-icon layout and the existing
            // callback.
            if (info instanceof AppInfo) {
                applyFromApplicationInfo((AppInfo) info, mPressedCallback);
            }

            mDisableRelayout = false;
        }
    }

    /**
     * Cancels any earlier load, then starts a background update only when the tag is an AppInfo,
     * ShortcutInfo or PackageItemInfo that reports usingLowResIcon.
     */
    private void verifyHighRes() {
        if (mIconLoadRequest != null) {
            mIconLoadRequest.cancel();
            mIconLoadRequest = null;
        }
        if (getTag() instanceof AppInfo) {
            AppInfo info = (AppInfo) getTag();
            if (info.usingLowResIcon) {
                mIconLoadRequest = LauncherAppState.getInstance().getIconCache().updateIconInBackground(this, info);
            }
        } else if (getTag() instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) getTag();
            if (info.usingLowResIcon) {
                mIconLoadRequest = LauncherAppState.getInstance().getIconCache().updateIconInBackground(this, info);
            }
        } else if (getTag() instanceof PackageItemInfo) {
            PackageItemInfo info = (PackageItemInfo) getTag();
            if (info.usingLowResIcon) {
                mIconLoadRequest = LauncherAppState.getInstance().getIconCache().updateIconInBackground(this, info);
            }
        }
    }
}
