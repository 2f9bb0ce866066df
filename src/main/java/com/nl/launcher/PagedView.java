/*
 * Holds pages side by side and lets the user swipe between them. Page i sits at scroll offset i *
 * (viewport + spacing). A Scroller animates snaps, and computeScroll drives it until
 * completeScroll settles mCurrentPage. Touch goes through onInterceptTouchEvent, which decides
 * when a drag starts; onTouchEvent then moves the scroll and picks a page on release. Data-driven
 * pages flow as setDataIsReady, then invalidatePageData, then syncPages, then loadAssociatedPages,
 * then syncPageItems. mDirtyPageContent records which pages still need filling. Before
 * setDataIsReady, invalidatePageData does nothing. The page indicator follows every page switch
 * and every child added or removed.
 */
package com.nl.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.welrovan.nl.R;

import java.util.ArrayList;

/**
 * A row of pages (or a column, when {@link #mIsScrollVertical}) the user swipes between; each page
 * is one child view filling the view less its padding. Subclasses that fill their pages from data
 * implement {@link #syncPages()} and {@link #syncPageItems(int, boolean)}, which run for the pages
 * near the current one once the data is ready.
 */
public abstract class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Value of mNextPage while no snap is under way.
     */
    protected static final int INVALID_PAGE = -1;
    /**
     * Default snap length in milliseconds, passed to Scroller.startScroll.
     */
    private static final int PAGE_SNAP_ANIMATION_DURATION = 550;
    /**
     * Fling speed in pixels per second, since velocity is computed with a 1000 ms unit.
     */
    private static final int MIN_SNAP_VELOCITY = 1500;
    /** Part of a page a slow swipe must cross to move to the next page. */
    private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
    /**
     * Overscroll shows twice the drag past the end; onTouchEvent divides by the same factor to
     * recover the drag position.
     */
    private static final float OVERSCROLL_ACCELERATE_FACTOR = 2f;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    protected int mCellCountX = 0;
    protected int mCellCountY = 0;
    /**
     * Page whose offset the scroll rests at when idle; setCurrentPage, completeScroll and
     * onChildViewRemoved keep it inside 0..count-1.
     */
    protected int mCurrentPage;
    /**
     * Target of a snap in flight; completeScroll moves it into mCurrentPage and resets it.
     */
    protected int mNextPage = INVALID_PAGE;
    protected int mPageLayoutPaddingTop;
    protected int mPageLayoutPaddingBottom;
    protected int mPageLayoutPaddingLeft;
    protected int mPageLayoutPaddingRight;
    /**
     * Applied only in horizontal mode; vertical pages always start at the top padding.
     */
    protected boolean mCenterPagesVertically = true;
    protected boolean mFadeInAdjacentScreens = false;
    /**
     * Set when a page is added so that dispatchDraw reruns screenScrolled even though the scroll
     * has not moved; any scrollTo clears it.
     */
    protected boolean mForceDrawAllChildrenNextFrame;
    protected boolean mIsScrollVertical = false;
    protected boolean mUseTransitionEffect = false;
    protected boolean isDrawerLooper = false;
    protected float mDensity;
    /**
     * Two-slot buffer for getVisiblePages.
     */
    protected int[] mTempVisiblePagesRange = new int[2];
    /**
     * One flag per page: true means syncPageItems must fill the page before it shows.
     */
    protected ArrayList<Boolean> mDirtyPageContent = new ArrayList<Boolean>();

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Position along the scroll axis where the gesture went down; the drag direction and distance
     * are measured from it.
     */
    private float mDownMotion;
    /**
     * Position across the axis at the down event, used to tell an along-axis drag from a cross
     * drag.
     */
    private float mDownMotionOther;
    private float mLastMotion;
    /**
     * Carries the fraction of a pixel between moves so that slow drags are not lost. Moves of
     * 0.6px then 0.6px scroll 0 and then 1, leaving 0.2.
     */
    private float mLastMotionRemainder;
    private int mPageSpacing = 0;
    /**
     * Starts at -1 so that the first draw usually runs screenScrolled.
     */
    private int mLastScreenCenter = -1;
    /**
     * Guards onPageBeginMoving and onPageEndMoving so each fires once per movement.
     */
    private boolean mIsPageMoving = false;
    private boolean mIsDataReady = false;
    private boolean mAllowPagedViewAnimations = true;
    /**
     * When set, swiping or scrolling past either end wraps to the other end, provided there is
     * more than one page.
     */
    private boolean mDesktopLooper = false;
    /**
     * Found lazily by setPageIndicator among the ancestors' views.
     */
    private PageIndicator mPageIndicator;

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHapticFeedbackEnabled(false);
        // Java runs init() from this constructor before any subclass field initializers. An
        // override must not rely on its own fields having their declared values yet.
        init();
    }

    /** Sets up the scroller and the touch constants; subclasses add their own. */
    protected void init() {
        // The decelerating interpolator makes snaps start fast and ease into place.
        mScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));
        mCurrentPage = 0;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Paging slop: how far a finger must travel along the axis before a drag is taken.
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mDensity = getResources().getDisplayMetrics().density;
        // Listens to its own child changes so that the indicator's count stays in step.
        setOnHierarchyChangeListener(this);
    }

    // ---- data -------------------------------------------------------------------------------

    public abstract void syncPages();

    /**
     * immediate is true only for the requested page when invalidatePageData runs with
     * immediateAndOnly.
     */
    public abstract void syncPageItems(int page, boolean immediate);

    protected boolean isDataReady() {
        return mIsDataReady;
    }

    protected void setDataIsReady() {
        mIsDataReady = true;
    }

    public void invalidatePageData() {
        // -1 keeps the current page, clamped to the new page count.
        invalidatePageData(-1, false);
    }

    public void invalidatePageDataToFirstPage() {
        invalidatePageData(0, false);
    }

    /** Rebuilds the pages from the data and fills those near the given (or current) page. */
    protected void invalidatePageData(int currentPage, boolean immediateAndOnly) {
        if (!mIsDataReady) {
            return;
        }
        // Stops any snap so the scroll is not left between pages while the page set changes.
        mScroller.forceFinished(true);
        mNextPage = INVALID_PAGE;
        // syncPages may add or remove children, so the dirty flags are rebuilt afterwards, one per
        // page, all true.
        syncPages();
        mDirtyPageContent.clear();
        for (int i = 0; i < getChildCount(); i++) {
            mDirtyPageContent.add(true);
        }
        // Clamps to the new count: with 3 pages and currentPage 5, page 2 is shown. With no pages
        // the index goes negative, but setCurrentPage returns early.
        if (currentPage > -1) {
            setCurrentPage(Math.min(getPageCount() - 1, currentPage));
        } else {
            setCurrentPage(Math.min(getPageCount() - 1, mCurrentPage));
        }
        loadAssociatedPages(mCurrentPage, immediateAndOnly);
        requestLayout();
    }

    protected void loadAssociatedPages(int page) {
        loadAssociatedPages(page, false);
    }

    /**
     * Fills the dirty pages between the associated bounds of the page and empties the others. With
     * immediateAndOnly, only the page itself is filled.
     */
    protected void loadAssociatedPages(int page, boolean immediateAndOnly) {
        // No pages, or a page out of range, means nothing is loaded.
        int count = getChildCount();
        if (page < 0 || page >= count) {
            return;
        }
        // Pads the flags for pages added since the last rebuild, marking them dirty.
        while (mDirtyPageContent.size() < count) {
            mDirtyPageContent.add(true);
        }
        // With the default bounds, page 0 of 5 loads 0..1 and page 4 loads 3..4.
        int lower = getAssociatedLowerPageBound(page);
        int upper = getAssociatedUpperPageBound(page);
        for (int i = 0; i < count; i++) {
            View child = getPageAt(i);
            // Pages outside the bounds are emptied even with immediateAndOnly, and marked dirty so
            // they refill when they come near again.
            if (i < lower || i > upper) {
                if (child instanceof Page && ((Page) child).getPageChildCount() > 0) {
                    ((Page) child).removeAllViewsOnPage();
                }
                mDirtyPageContent.set(i, true);
            }
        }
        for (int i = 0; i < count; i++) {
            // With immediateAndOnly only the requested page may fill; its neighbours stay dirty
            // until a later call.
            if (i != page && immediateAndOnly) {
                continue;
            }
            // Clean pages inside the bounds keep their content; only dirty ones call
            // syncPageItems.
            if (lower <= i && i <= upper && mDirtyPageContent.get(i)) {
                syncPageItems(i, i == page && immediateAndOnly);
                mDirtyPageContent.set(i, false);
            }
        }
    }

    protected int getAssociatedLowerPageBound(int page) {
        // By default one page on each side; subclasses can widen the window.
        return Math.max(0, page - 1);
    }

    protected int getAssociatedUpperPageBound(int page) {
        return Math.min(page + 1, getChildCount() - 1);
    }

    // ---- pages ------------------------------------------------------------------------------

    int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        // Indexes pass through indexToPage, which is the identity here but can be overridden to
        // reorder pages.
        return getChildAt(indexToPage(index));
    }

    protected int indexToPage(int index) {
        return index;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getNextPage() {
        // During a snap this returns the target, so the indicator and the description show where
        // the pages are heading.
        return (mNextPage != INVALID_PAGE) ? mNextPage : mCurrentPage;
    }

    /** Shows the page at once, with no animation. */
    public void setCurrentPage(int currentPage) {
        // Any running snap is dropped, and its target is discarded below.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // With no pages, mCurrentPage is left unchanged.
        if (getChildCount() == 0) {
            return;
        }
        mCurrentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
        mNextPage = INVALID_PAGE;
        updateCurrentPageScroll();
        notifyPageSwitch();
        invalidate();
    }

    /** Puts the scroll where the current page shows. */
    protected void updateCurrentPageScroll() {
        // Also sets the scroller's final position and finishes it, so a later computeScroll does
        // not move the scroll away.
        int offset = getPageOffset(mCurrentPage);
        if (mIsScrollVertical) {
            scrollTo(getScrollX(), offset);
        } else {
            scrollTo(offset, getScrollY());
        }
        mScroller.setFinalX(mIsScrollVertical ? 0 : offset);
        mScroller.setFinalY(mIsScrollVertical ? offset : 0);
        mScroller.forceFinished(true);
    }

    public void setPageSpacing(int spacing) {
        mPageSpacing = spacing;
        requestLayout();
    }

    private int getViewportSize() {
        // Uses the measured size, which includes padding and is 0 before the first measure.
        return mIsScrollVertical ? getMeasuredHeight() : getMeasuredWidth();
    }

    /** The scroll at which the page shows. */
    int getPageOffset(int index) {
        // Pages step by the whole view size plus spacing: width 1080 and spacing 20 put page 2 at
        // 2200.
        return index * (getViewportSize() + mPageSpacing);
    }

    private int getMaxScroll() {
        // Offset of the last page, or 0 when there are no pages.
        return Math.max(0, getPageOffset(getPageCount() - 1));
    }

    private int getScroll() {
        return mIsScrollVertical ? getScrollY() : getScrollX();
    }

    public PageIndicator getPageIndicator() {
        return mPageIndicator;
    }

    /** Finds the page indicator beside this view and shows the pages on it. */
    protected void setPageIndicator(boolean isCustomPage) {
        if (mPageIndicator == null) {
            ViewParent parent = getParent();
            while (parent instanceof View && mPageIndicator == null) {
                View v = ((View) parent).findViewById(R.id.page_indicator);
                if (v instanceof PageIndicator) {
                    mPageIndicator = (PageIndicator) v;
                }
                parent = parent.getParent();
            }
        }
        if (mPageIndicator != null) {
            mPageIndicator.setPageCount(getPageCount());
            mPageIndicator.setActivePage(getNextPage());
        }
    }

    public void setDesktopLooper(boolean isLooper) {
        mDesktopLooper = isLooper;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on attach because the ancestors needed for the search exist only then.
        setPageIndicator(false);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        onChildViewAdded(child);
    }

    /** A page was added: the indicator and the layout follow. */
    public void onChildViewAdded(View child) {
        if (mPageIndicator != null) {
            mPageIndicator.setPageCount(getPageCount());
        }
        // A new page needs its fade or transition applied even if the scroll does not change.
        mForceDrawAllChildrenNextFrame = true;
        invalidate();
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Keeps the current page valid: on page 3 of 4, removing one page moves it to 2.
        if (mCurrentPage >= getPageCount()) {
            mCurrentPage = Math.max(0, getPageCount() - 1);
        }
        if (mPageIndicator != null) {
            mPageIndicator.setPageCount(getPageCount());
            mPageIndicator.setActivePage(getNextPage());
        }
        invalidate();
    }

    protected String getCurrentPageDescription() {
        int page = getNextPage();
        // Page number is 1-based and uses the snap target, with the page count second.
        return getContext().getString(R.string.default_scroll_format, page + 1, getChildCount());
    }

    protected void notifyPageSwitch() {
        if (mPageIndicator != null) {
            mPageIndicator.setActivePage(getNextPage());
        }
    }

    // ---- measure and layout -----------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the view fills what it is offered.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        // Pages get the view size less padding: width 1080 with 24px padding on each side gives
        // 1032.
        int childWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int childHeight = heightSize - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // WRAP_CONTENT pages may be smaller (AT_MOST); all others, including MATCH_PARENT from
            // the default params, are sized exactly.
            int wSpec = lp != null && lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int hSpec = lp != null && lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            child.measure(wSpec, hSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int viewport = getViewportSize();
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            // GONE pages are skipped but keep their slot, so later pages do not shift.
            View child = getPageAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }
            // Uses the full viewport, padding included, to match getPageOffset.
            int offset = i * (viewport + mPageSpacing);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int x = getPaddingLeft();
            int y = getPaddingTop();
            if (mIsScrollVertical) {
                y += offset;
            } else {
                x += offset;
                if (mCenterPagesVertically) {
                    // Centres the page in the padded height: inner 1800 and page 1600 gives 100px
                    // extra.
                    y += (innerHeight - ch) / 2;
                }
            }
            child.layout(x, y, x + cw, y + ch);
        }
        // Re-aims the scroll only when idle, so a layout during a drag or snap does not make the
        // pages jump.
        if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
            updateCurrentPageScroll();
        }
    }

    // ---- scrolling --------------------------------------------------------------------------

    public boolean isPageMoving() {
        return mIsPageMoving;
    }

    private void pageBeginMoving() {
        if (!mIsPageMoving) {
            mIsPageMoving = true;
            onPageBeginMoving();
        }
    }

    private void pageEndMoving() {
        if (mIsPageMoving) {
            mIsPageMoving = false;
            onPageEndMoving();
        }
    }

    protected void onPageBeginMoving() {
    }

    protected void onPageEndMoving() {
    }

    public void disablePagedViewAnimations() {
        // Later snaps then take 0 ms and finish at once.
        mAllowPagedViewAnimations = false;
    }

    public void enablePagedViewAnimations() {
        mAllowPagedViewAnimations = true;
    }

    /** Moves to the page before the current one (or the last, when looping). */
    public void scrollLeft() {
        // Uses the snap target, so repeated presses during a snap step on from where the pages are
        // heading.
        int page = getNextPage();
        if (page > 0) {
            snapToPage(page - 1);
        } else if (mDesktopLooper && getPageCount() > 1) {
            snapToPage(getPageCount() - 1);
        }
    }

    /** Moves to the page after the current one (or the first, when looping). */
    public void scrollRight() {
        int page = getNextPage();
        if (page < getPageCount() - 1) {
            snapToPage(page + 1);
        } else if (mDesktopLooper && getPageCount() > 1) {
            snapToPage(0);
        }
    }

    protected void snapToPage(int whichPage) {
        snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
    }

    protected void snapToPage(int whichPage, int duration) {
        // Clamps, then scrolls by the distance still to go: at scroll 1300, page 2 at 2200 needs
        // 900.
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        int delta = getPageOffset(whichPage) - getScroll();
        snapToPage(whichPage, delta, duration);
    }

    /** Scrolls by delta over the duration, ending on the page. */
    protected void snapToPage(int whichPage, int delta, int duration) {
        // The target is set before notifyPageSwitch so the indicator shows it right away.
        mNextPage = whichPage;
        notifyPageSwitch();
        pageBeginMoving();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // With animations off, the jump is immediate instead of lasting the duration.
        if (!mAllowPagedViewAnimations) {
            duration = 0;
        }
        if (mIsScrollVertical) {
            mScroller.startScroll(getScrollX(), getScrollY(), 0, delta, duration);
        } else {
            mScroller.startScroll(getScrollX(), getScrollY(), delta, 0, duration);
        }
        // A 0 ms scroll is settled now rather than waiting for computeScroll on the next frame.
        if (duration == 0) {
            completeScroll();
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. While the scroller runs, the scroll follows it
        // and invalidate asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        } else if (mNextPage != INVALID_PAGE) {
            completeScroll();
        }
    }

    /** Ends the scroll on the page it was heading for. */
    private void completeScroll() {
        mScroller.forceFinished(true);
        if (mNextPage != INVALID_PAGE) {
            // Clamped in case pages were removed during the snap.
            mCurrentPage = Math.max(0, Math.min(mNextPage, getPageCount() - 1));
            mNextPage = INVALID_PAGE;
            notifyPageSwitch();
        }
        // Lands exactly on the page offset, removing any rounding left by the scroller.
        updateCurrentPageScroll();
        // A touch that caught the pages mid-snap keeps them in the moving state until it ends.
        if (mTouchState == TOUCH_STATE_REST) {
            pageEndMoving();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // acceleratedOverScroll uses super.scrollTo, so overscroll does not clear this flag.
        mForceDrawAllChildrenNextFrame = false;
    }

    /**
     * amount is how far the drag goes past an end: negative before the first page, positive past
     * the last.
     */
    protected void overScroll(float amount) {
        acceleratedOverScroll(amount);
    }

    /** Lets the pages follow a drag past either end, more the further it goes, up to a page. */
    protected void acceleratedOverScroll(float amount) {
        int size = getViewportSize();
        if (size == 0) {
            return;
        }
        // With viewport 1000, amount -100 gives f = -0.2, so the scroll is -200. Amount -600 gives
        // -1.2, which is capped at -1, so the scroll is -1000.
        float f = OVERSCROLL_ACCELERATE_FACTOR * (amount / size);
        if (f == 0) {
            return;
        }
        if (Math.abs(f) >= 1) {
            f /= Math.abs(f);
        }
        int over = Math.round(f * size);
        // Overscroll is measured from the nearest end: 0 at the start, the last page's offset at
        // the end.
        int base = amount < 0 ? 0 : getMaxScroll();
        if (mIsScrollVertical) {
            super.scrollTo(getScrollX(), base + over);
        } else {
            super.scrollTo(base + over, getScrollY());
        }
        invalidate();
    }

    /** How far the page is from the middle of the screen: 0 centred, -1/1 one page off. */
    protected float getScrollProgress(int screenCenter, View v, int page) {
        int half = getViewportSize() / 2;
        int totalDistance = getViewportSize() + mPageSpacing;
        if (totalDistance == 0) {
            return 0;
        }
        // With viewport 1000 and no spacing, page 1 is centred at 1500. A centre of 1000 gives
        // -0.5.
        float delta = screenCenter - (getPageOffset(page) + half);
        float progress = delta / totalDistance;
        return Math.min(1f, Math.max(-1f, progress));
    }

    /** Called as the pages scroll; by default, pages fade as they leave when asked to. */
    protected void screenScrolled(int screenCenter) {
        if (mFadeInAdjacentScreens) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getPageAt(i);
                if (child != null) {
                    float progress = getScrollProgress(screenCenter, child, i);
                    // A page half a page off centre is drawn at alpha 0.5.
                    child.setAlpha(1 - Math.abs(progress));
                }
            }
        }
    }

    /** The first and last page that are on screen now. */
    protected void getVisiblePages(int[] range) {
        int count = getChildCount();
        // Stays -1, -1 when there are no pages.
        range[0] = -1;
        range[1] = -1;
        if (count == 0) {
            return;
        }
        int size = getViewportSize() + mPageSpacing;
        // Before measure the size is 0, and only the current page counts as visible.
        if (size <= 0) {
            range[0] = range[1] = mCurrentPage;
            return;
        }
        int scroll = getScroll();
        // With viewport 1000 and no spacing, scroll 1500 gives pages 1..2; scroll 1000 gives 1..1,
        // because the last pixel is excluded.
        range[0] = Math.max(0, Math.min(count - 1, scroll / size));
        range[1] = Math.max(0, Math.min(count - 1,
                (scroll + getViewportSize() - 1) / size));
    }

    protected boolean shouldDrawChild(View child) {
        // Visible and not fully transparent.
        return child.getVisibility() == VISIBLE && child.getAlpha() > 0;
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        int screenCenter = getScroll() + getViewportSize() / 2;
        // Idle redraws skip screenScrolled unless the centre moved or a page was just added.
        if (screenCenter != mLastScreenCenter || mForceDrawAllChildrenNextFrame) {
            mLastScreenCenter = screenCenter;
            screenScrolled(screenCenter);
        }
        super.dispatchDraw(canvas);
    }

    // ---- touch ------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no pages the default handling applies and no drag starts.
        if (getChildCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        acquireVelocityTracker(ev);
        // primary is the scroll axis and other is the cross axis, so one code path serves both
        // orientations.
        float primary = mIsScrollVertical ? ev.getY() : ev.getX();
        float other = mIsScrollVertical ? ev.getX() : ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownMotion = primary;
                mDownMotionOther = other;
                mLastMotion = primary;
                mLastMotionRemainder = 0;
                // A touch during a scroll catches the pages where they are.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                // The pages stop where they are, and returning true below gives the gesture to
                // onTouchEvent.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_REST) {
                    determineScrollingStart(primary, other);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag that ends here settles on the nearest page.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    snapToDestination();
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
        }
        // Returning true once dragging steals the gesture from the page's children.
        return mTouchState != TOUCH_STATE_REST;
    }

    private void determineScrollingStart(float primary, float other) {
        float diff = Math.abs(primary - mDownMotion);
        float otherDiff = Math.abs(other - mDownMotionOther);
        // The move must pass the slop and be larger along the axis than across it. With slop 16,
        // moving 30 along and 40 across does not start a drag.
        if (diff > mTouchSlop && diff > otherDiff) {
            mTouchState = TOUCH_STATE_SCROLLING;
            mLastMotion = primary;
            mLastMotionRemainder = 0;
            pageBeginMoving();
            // Stops ancestors from taking the gesture once paging starts.
            requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 0) {
            return super.onTouchEvent(ev);
        }
        acquireVelocityTracker(ev);
        float primary = mIsScrollVertical ? ev.getY() : ev.getX();
        float other = mIsScrollVertical ? ev.getX() : ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownMotion = primary;
                mDownMotionOther = other;
                mLastMotion = primary;
                mLastMotionRemainder = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Finger moving left or up gives a positive delta, which scrolls toward later
                    // pages.
                    float delta = mLastMotion + mLastMotionRemainder - primary;
                    int whole = (int) delta;
                    mLastMotionRemainder = delta - whole;
                    mLastMotion = primary;
                    int scroll = getScroll();
                    // Undoes the overscroll doubling to get the drag position back. A scroll of
                    // -200 means a drag of -100; the new target is then doubled again in
                    // overScroll.
                    if (scroll < 0) {
                        scroll = Math.round(scroll / OVERSCROLL_ACCELERATE_FACTOR);
                    } else if (scroll > getMaxScroll()) {
                        scroll = getMaxScroll() + Math.round(
                                (scroll - getMaxScroll()) / OVERSCROLL_ACCELERATE_FACTOR);
                    }
                    int target = scroll + whole;
                    if (target < 0) {
                        overScroll(target);
                    } else if (target > getMaxScroll()) {
                        overScroll(target - getMaxScroll());
                    } else if (mIsScrollVertical) {
                        scrollTo(getScrollX(), target);
                    } else {
                        scrollTo(target, getScrollY());
                    }
                } else {
                    determineScrollingStart(primary, other);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Velocity in pixels per second, capped at the system maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    float velocity = mIsScrollVertical ? mVelocityTracker.getYVelocity()
                            : mVelocityTracker.getXVelocity();
                    // Positive means the finger moved right or down, toward the previous page. The
                    // direction comes from this distance, not from the velocity.
                    float moved = primary - mDownMotion;
                    int size = getViewportSize();
                    // On a 1080px viewport, moving -500 (more than 432) goes to the next page. A
                    // fast flick must still move past the slop.
                    boolean significant = size > 0
                            && Math.abs(moved) > size * SIGNIFICANT_MOVE_THRESHOLD;
                    boolean fling = Math.abs(velocity) > MIN_SNAP_VELOCITY
                            && Math.abs(moved) > mTouchSlop;
                    int page = mCurrentPage;
                    if (significant || fling) {
                        page = moved > 0 ? mCurrentPage - 1 : mCurrentPage + 1;
                    }
                    // The touch state is at rest before snapping, so a 0 ms snap can end the
                    // moving state in completeScroll.
                    mTouchState = TOUCH_STATE_REST;
                    snapToLoopedPage(page);
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    mTouchState = TOUCH_STATE_REST;
                    // A cancelled drag settles on the nearest page instead of picking a direction.
                    snapToDestination();
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    /** Past the ends, a looping desktop wraps around; others stop at the end. */
    private void snapToLoopedPage(int page) {
        // With 4 looping pages, -1 becomes 3 and 4 becomes 0. Without looping, the page is clamped
        // to 0..3.
        int count = getPageCount();
        if (mDesktopLooper && count > 1) {
            if (page < 0) {
                page = count - 1;
            } else if (page >= count) {
                page = 0;
            }
        }
        snapToPage(Math.max(0, Math.min(page, count - 1)));
    }

    /** Snaps to the page nearest the middle of the screen. */
    private void snapToDestination() {
        int size = getViewportSize() + mPageSpacing;
        // Rounds to the nearest page: with size 1000, scroll 1400 gives page 1 and scroll 1600
        // gives page 2.
        int page = size > 0 ? (getScroll() + size / 2) / size : mCurrentPage;
        snapToPage(Math.max(0, Math.min(page, getPageCount() - 1)));
    }

    private void acquireVelocityTracker(MotionEvent ev) {
        // Obtained on the first event of a gesture, and recycled at up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** The layout params of a page. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
