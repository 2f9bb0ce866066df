/*
 * Keeps the desktop pages in two structures held in step: a map from screen id to CellLayout, and
 * a list of ids in the order pages were added, which matches the child order. Items are placed
 * with addInScreen, by cell and span, in a page or in the dock. A drag that starts here goes
 * through startDrag, beginDragShared and then the DragController, and mDragInfo is set only for
 * such drags. acceptDrop and onDrop both read the cell under the drop into mTargetCell, and
 * onDropCompleted clears mDragInfo at the end. setState moves between normal and overview by
 * scaling the whole view and showing the page backgrounds.
 */
package com.nl.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.widget.HotseatCellLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The desktop: pages of {@link CellLayout}, each a screen with an id saved in the database, plus
 * the dock. Items are dragged from it and dropped on it; dropping a shortcut on another one makes
 * a folder of the two.
 */
public class Workspace extends PagedView
        implements DropTarget, DragSource, DragScroller, DragController.DragListener {

    public enum State { NORMAL, SPRING_LOADED, OVERVIEW }

    /**
     * The scale of the whole workspace in overview; setState applies it and estimateItemSize reads
     * it back through getScaleX/getScaleY.
     */
    private static final float OVERVIEW_SCALE = 0.8f;

    private final HashMap<Long, CellLayout> mWorkspaceScreens = new HashMap<Long, CellLayout>();
    /**
     * Index i holds the id of child page i, because insertNewWorkspaceScreen appends to both at
     * once. A repeated id replaces the map entry but is appended here again.
     */
    private final ArrayList<Long> mScreenOrder = new ArrayList<Long>();
    private Launcher mLauncher;
    private DragController mDragController;
    private State mState = State.NORMAL;
    boolean mIsSwitchingState = false;
    /**
     * Written by findDropCell in acceptDrop and again in onDrop, then possibly replaced by the
     * nearest vacant cell. In the dock, its x also serves as the saved screen id.
     */
    int[] mTargetCell = new int[2];
    /** The view being dragged from the desktop or dock, and where it was. */
    private CellInfo mDragInfo;
    private final int[] mTempXY = new int[2];
    private final Rect mTempRect = new Rect();

    /** The view dragged from the desktop or dock. */
    static final class CellInfo {
        /**
         * Set to null by onDrop when the view was merged into a folder, so onDropCompleted neither
         * marks its cells again nor shows it.
         */
        View cell;
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be the Launcher activity; the cast fails otherwise.
        mLauncher = (Launcher) context;
        mCenterPagesVertically = false;
    }

    @Override
    public void syncPages() {
        // The pages are the screens bound by the Launcher, not made from data here.
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    void setup(DragController dragController) {
        mDragController = dragController;
    }

    // ---- screens ----------------------------------------------------------------------------

    long insertNewWorkspaceScreen(long screenId) {
        // Each page takes the desktop grid size stored in the settings at the moment it is made,
        // and long presses on it go to the Launcher.
        CellLayout newScreen = new CellLayout(getContext());
        newScreen.setGridSize(SettingData.getDesktopGridColumn(getContext()),
                SettingData.getDesktopGridRow(getContext()));
        newScreen.setOnLongClickListener(mLauncher);
        mWorkspaceScreens.put(screenId, newScreen);
        mScreenOrder.add(screenId);
        addView(newScreen, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        return screenId;
    }

    /**
     * Views, order and map are all emptied together so that the index-to-id match in mScreenOrder
     * holds.
     */
    void removeAllWorkspaceScreens() {
        removeAllViews();
        mScreenOrder.clear();
        mWorkspaceScreens.clear();
    }

    /**
     * The live list is returned, not a copy, so callers see and can change the page order.
     */
    ArrayList<Long> getScreenOrder() {
        return mScreenOrder;
    }

    public CellLayout getScreenWithId(long screenId) {
        return mWorkspaceScreens.get(screenId);
    }

    public long getIdForScreen(CellLayout layout) {
        // A linear scan by identity. The dock is not in the map, so it gives -1, as does any
        // layout that is not a page.
        for (Long id : mWorkspaceScreens.keySet()) {
            if (mWorkspaceScreens.get(id) == layout) {
                return id;
            }
        }
        return -1;
    }

    public long getScreenIdForPageIndex(int index) {
        // Out-of-range indices, including any page index when no screens exist, give -1.
        if (0 <= index && index < mScreenOrder.size()) {
            return mScreenOrder.get(index);
        }
        return -1;
    }

    /**
     * The page being scrolled or snapped to, not necessarily the one fully shown.
     */
    public int getPageNearestToCenterOfScreen() {
        return getNextPage();
    }

    // ---- items ------------------------------------------------------------------------------

    /** Puts the view in the cell of the screen (or of the dock, for the hotseat container). */
    public void addInScreen(View child, long container, long screenId, int x, int y, int spanX,
            int spanY) {
        // For the dock, screenId is not used to find the layout. A missing page makes the call do
        // nothing.
        final CellLayout layout;
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            layout = mLauncher.getHotseat();
        } else {
            layout = getScreenWithId(screenId);
        }
        if (layout == null) {
            return;
        }
        // Existing CellLayout params are updated in place, so a view moved between cells keeps the
        // same params object.
        ViewGroup.LayoutParams genericLp = child.getLayoutParams();
        CellLayout.LayoutParams lp;
        if (genericLp instanceof CellLayout.LayoutParams) {
            lp = (CellLayout.LayoutParams) genericLp;
            lp.cellX = x;
            lp.cellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        } else {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        }
        ItemInfo info = (ItemInfo) child.getTag();
        // The item's database id is narrowed to int for the view id; an untagged view gets -1.
        int childId = info != null ? (int) info.id : -1;
        // If the layout refuses the view, the long-press listener is not attached.
        if (!layout.addViewToCellLayout(child, -1, childId, lp, true)) {
            return;
        }
        child.setOnLongClickListener(mLauncher);
        child.setHapticFeedbackEnabled(false);
    }

    /**
     * The size in pixels of an item of the span on the current page; the drag image of a new
     * widget is made no bigger.
     */
    public int[] estimateItemSize(int spanX, int spanY, boolean springLoaded) {
        // Measured on the page being moved to. Example: spanX 2, cells 100 px wide and a 10 px gap
        // give 2*100 + 1*10 = 210. With springLoaded in overview, the workspace scale of 0.8 makes
        // it 168. With no page, every size is 0.
        CellLayout layout = (CellLayout) getPageAt(getNextPage());
        int cellWidth = layout != null ? layout.getCellWidth() : 0;
        int cellHeight = layout != null ? layout.getCellHeight() : 0;
        int widthGap = layout != null ? layout.getWidthGap() : 0;
        int heightGap = layout != null ? layout.getHeightGap() : 0;
        int width = spanX * cellWidth + (spanX - 1) * widthGap;
        int height = spanY * cellHeight + (spanY - 1) * heightGap;
        if (springLoaded) {
            width = (int) (width * getScaleX());
            height = (int) (height * getScaleY());
        }
        return new int[] {width, height};
    }

    /** The desktop or dock views whose item starts the intent's component. */
    public java.util.List<View> getViewForIntent(android.content.Intent intent) {
        // Only the component is compared. An intent without one matches nothing, and items in
        // folders are not searched, since only direct children of each layout are checked.
        ArrayList<View> views = new ArrayList<View>();
        for (CellLayout layout : getAllLayouts()) {
            ShortcutAndWidgetContainer c = layout.getShortcutsAndWidgets();
            for (int i = 0; i < c.getChildCount(); i++) {
                View v = c.getChildAt(i);
                if (v.getTag() instanceof ShortcutInfo) {
                    ShortcutInfo si = (ShortcutInfo) v.getTag();
                    if (si.intent != null && intent.getComponent() != null
                            && intent.getComponent().equals(si.intent.getComponent())) {
                        views.add(v);
                    }
                }
            }
        }
        return views;
    }

    /**
     * Every child is taken to be a CellLayout. The dock comes last, after the pages in their child
     * order.
     */
    ArrayList<CellLayout> getAllLayouts() {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        for (int i = 0; i < getChildCount(); i++) {
            layouts.add((CellLayout) getChildAt(i));
        }
        if (mLauncher.getHotseat() != null) {
            layouts.add(mLauncher.getHotseat());
        }
        return layouts;
    }

    /** The folder shown on the drag layer, or null. */
    Folder getOpenFolder() {
        // The first folder on the drag layer whose info is marked opened.
        DragLayer dragLayer = mLauncher.getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof Folder && ((Folder) child).getInfo().opened) {
                return (Folder) child;
            }
        }
        return null;
    }

    // ---- overview ---------------------------------------------------------------------------

    public boolean isInOverviewMode() {
        return mState == State.OVERVIEW;
    }

    public void enterOverviewMode(boolean animated) {
        // When the lock setting is on, the state stays as it was and the overview panel is not
        // shown.
        if (SettingData.getDesktopLockDesktop(mLauncher)) {
            // The desktop is locked (the tool box's lock): no edit mode.
            return;
        }
        setState(State.OVERVIEW, animated);
    }

    public void exitOverviewMode(int snapPage, boolean animated) {
        // A negative page keeps the current one.
        if (snapPage >= 0) {
            snapToPage(snapPage);
        }
        setState(State.NORMAL, animated);
    }

    private void setState(State state, boolean animated) {
        mState = state;
        float scale = state == State.OVERVIEW ? OVERVIEW_SCALE : 1f;
        // Page backgrounds show in every state but NORMAL, while the shrink applies only to
        // OVERVIEW, so SPRING_LOADED keeps full scale with backgrounds.
        float alpha = state == State.NORMAL ? 0f : 1f;
        for (int i = 0; i < getChildCount(); i++) {
            ((CellLayout) getChildAt(i)).setBackgroundAlpha(alpha);
        }
        if (animated) {
            // Rendering through a hardware layer during the scale animation avoids redrawing every
            // page each frame.
            setLayerType(LAYER_TYPE_HARDWARE, null);
            animate().scaleX(scale).scaleY(scale).setDuration(250)
                    .setListener(new DesktopAnimationListener(mLauncher, this)).start();
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
        if (mLauncher.mOverviewPanel != null) {
            mLauncher.mOverviewPanel.setVisibility(state == State.OVERVIEW ? VISIBLE : GONE);
            // Leaving overview also closes the edit panel that overview opened.
            if (state != State.OVERVIEW) {
                mLauncher.closeEditModePanel();
            }
        }
    }

    // ---- dragging ---------------------------------------------------------------------------

    /** Starts dragging the view from where it lies. */
    void startDrag(View child) {
        // Only views sitting in a ShortcutAndWidgetContainer can be dragged, and that container's
        // parent is the CellLayout.
        if (child == null || !(child.getParent() instanceof ShortcutAndWidgetContainer)) {
            return;
        }
        CellLayout layout = (CellLayout) child.getParent().getParent();
        CellInfo cellInfo = new CellInfo();
        cellInfo.cell = child;
        mDragInfo = cellInfo;
        // Freeing the view's own cells lets acceptDrop and onDrop treat its old place as open.
        // onDropCompleted marks them taken again when the view stays.
        layout.markCellsAsUnoccupiedForView(child);
        beginDragShared(child, this);
    }

    public void beginDragShared(View child, DragSource source) {
        // createBitmap rejects zero sizes, so a view not yet laid out still gets a 1 x 1 snapshot.
        Bitmap b = Bitmap.createBitmap(Math.max(1, child.getWidth()),
                Math.max(1, child.getHeight()), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(b));
        // A drag from the workspace itself is a move; any other source passed in is a copy.
        mDragController.startDrag(child, b, source, child.getTag(), source == this
                ? DragController.DRAG_ACTION_MOVE : DragController.DRAG_ACTION_COPY, null, 1f);
        b.recycle();
    }

    @Override
    public void onDragStart(DragSource source, Object info) {
        // Only the pages light up here, not the dock.
        for (int i = 0; i < getChildCount(); i++) {
            ((CellLayout) getChildAt(i)).setBackgroundAlpha(1f);
        }
    }

    @Override
    public void onDragEnd() {
        // In overview or spring-loaded state the backgrounds stay shown, as setState left them.
        if (mState == State.NORMAL) {
            for (int i = 0; i < getChildCount(); i++) {
                ((CellLayout) getChildAt(i)).setBackgroundAlpha(0f);
            }
        }
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // The desktop takes drops anywhere on the drag layer: on its pages and on the dock.
        DragLayer dragLayer = mLauncher.getDragLayer();
        outRect.set(0, 0, dragLayer.getWidth(), dragLayer.getHeight());
    }

    /** The layout under the drag-layer point: the dock if over it, else the current page. */
    private CellLayout getDropLayout(int x, int y) {
        // The dock is checked first, in drag-layer coordinates; otherwise the drop goes to the
        // page being moved to, which may be null when no page exists.
        HotseatCellLayout hotseat = mLauncher.getHotseat();
        if (hotseat != null) {
            mLauncher.getDragLayer().getDescendantRectRelativeToSelf(hotseat, mTempRect);
            if (mTempRect.contains(x, y)) {
                return hotseat;
            }
        }
        return (CellLayout) getPageAt(getNextPage());
    }

    /** Turns a drag-layer point into the layout's own coordinates. */
    private void mapPointToLayout(CellLayout layout, int x, int y, int[] out) {
        mTempXY[0] = 0;
        mTempXY[1] = 0;
        // The call turns mTempXY into the layout's origin on the drag layer and returns the total
        // scale. Example: origin (40, 100), scale 0.8 and point (200, 260) give ((200-40)/0.8,
        // (260-100)/0.8) = (200, 200).
        float scale = mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(layout, mTempXY);
        out[0] = (int) ((x - mTempXY[0]) / scale);
        out[1] = (int) ((y - mTempXY[1]) / scale);
    }

    /** The cell under the drop point, and the view in it. */
    private View findDropCell(CellLayout layout, DragObject d, int[] cell) {
        int[] p = new int[2];
        mapPointToLayout(layout, d.x, d.y, p);
        // The cell that holds the point is written into the given array, which is mTargetCell in
        // both callers.
        layout.pointToCellExact(p[0], p[1], cell);
        return layout.getChildAt(cell[0], cell[1]);
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        CellLayout layout = getDropLayout(d.x, d.y);
        if (layout == null) {
            return false;
        }
        View under = findDropCell(layout, d, mTargetCell);
        // An empty cell, or the dragged view's own freed cell, is always accepted.
        if (under == null || (mDragInfo != null && under == mDragInfo.cell)) {
            return true;
        }
        // Merging into a folder is offered only to shortcuts dragged from the workspace itself. An
        // external shortcut over an occupied cell must find room instead.
        if (mDragInfo != null && d.dragInfo instanceof ShortcutInfo
                && (under.getTag() instanceof ShortcutInfo || under instanceof FolderIcon)) {
            return true;
        }
        int[] p = new int[2];
        mapPointToLayout(layout, d.x, d.y, p);
        // Only a free 1 x 1 area is looked for, whatever the item's span. A result with x below 0
        // means the layout is full.
        int[] vacant = layout.findNearestArea(p[0], p[1], 1, 1, null);
        if (vacant[0] < 0) {
            mLauncher.showOutOfSpaceMessage(layout == mLauncher.getHotseat());
            return false;
        }
        return true;
    }

    @Override
    public void onDrop(DragObject d) {
        // No drag info means the drag started elsewhere, such as the drawer or a folder.
        if (mDragInfo == null) {
            onDropExternal(d);
            return;
        }
        CellLayout layout = getDropLayout(d.x, d.y);
        final View cell = mDragInfo.cell;
        final ItemInfo info = (ItemInfo) cell.getTag();
        View under = findDropCell(layout, d, mTargetCell);
        long container = layout == mLauncher.getHotseat()
                ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                : LauncherSettings.Favorites.CONTAINER_DESKTOP;
        // Dock items are saved with their cell x as the screen id.
        long screenId = layout == mLauncher.getHotseat() ? mTargetCell[0] : getIdForScreen(layout);

        if (under != null && under != cell && info instanceof ShortcutInfo) {
            CellLayout oldLayout = (CellLayout) cell.getParent().getParent();
            if (under instanceof FolderIcon) {
                // Dropped on a folder: the shortcut goes into it.
                oldLayout.removeView(cell);
                ((FolderIcon) under).addItem((ShortcutInfo) info);
                // Clearing the cell tells onDropCompleted that the view is gone and must not be
                // shown again or have cells marked.
                mDragInfo.cell = null;
                return;
            }
            if (under.getTag() instanceof ShortcutInfo) {
                // Dropped on a shortcut: the two make a new folder in its place.
                oldLayout.removeView(cell);
                layout.removeView(under);
                FolderIcon fi = mLauncher.addFolder(layout, container, screenId, mTargetCell[0],
                        mTargetCell[1]);
                fi.addItem((ShortcutInfo) under.getTag());
                fi.addItem((ShortcutInfo) info);
                mDragInfo.cell = null;
                return;
            }
        }
        // Any other occupied cell moves the drop to the nearest free 1 x 1 cell. Dropping onto the
        // view's own cell keeps mTargetCell as found.
        if (under != null && under != cell) {
            int[] p = new int[2];
            mapPointToLayout(layout, d.x, d.y, p);
            int[] vacant = layout.findNearestArea(p[0], p[1], 1, 1, null);
            mTargetCell[0] = vacant[0];
            mTargetCell[1] = vacant[1];
            if (layout == mLauncher.getHotseat()) {
                screenId = mTargetCell[0];
            }
        }
        // With no room, the view stays in its old layout and onDropCompleted marks its cells taken
        // again.
        if (mTargetCell[0] < 0) {
            return;
        }
        CellLayout oldLayout = (CellLayout) cell.getParent().getParent();
        // The view is removed and re-added even when the cell is unchanged, since addInScreen sets
        // its layout params anew.
        oldLayout.removeView(cell);
        addInScreen(cell, container, screenId, mTargetCell[0], mTargetCell[1], info.spanX,
                info.spanY);
        LauncherModel.moveItemInDatabase(mLauncher, info, container, screenId, mTargetCell[0],
                mTargetCell[1]);
    }

    /**
     * A shortcut from elsewhere (out of a folder, or an app from the drawer) is put in the cell
     * under the drop, or the free cell nearest it, and saved there.
     */
    private void onDropExternal(DragObject d) {
        // Other kinds of drag info, such as widgets, are ignored here.
        final ShortcutInfo info;
        boolean isNew = false;
        if (d.dragInfo instanceof AppInfo) {
            info = new ShortcutInfo((AppInfo) d.dragInfo);
            isNew = true;
        } else if (d.dragInfo instanceof ShortcutInfo) {
            info = (ShortcutInfo) d.dragInfo;
        } else {
            return;
        }
        CellLayout layout = getDropLayout(d.x, d.y);
        View under = findDropCell(layout, d, mTargetCell);
        if (under != null) {
            int[] p = new int[2];
            mapPointToLayout(layout, d.x, d.y, p);
            // The nearest free cell is written straight into mTargetCell; x below 0 means no room,
            // and nothing is added.
            layout.findNearestArea(p[0], p[1], 1, 1, mTargetCell);
            if (mTargetCell[0] < 0) {
                return;
            }
        }
        boolean hotseat = layout == mLauncher.getHotseat();
        long container = hotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                : LauncherSettings.Favorites.CONTAINER_DESKTOP;
        long screenId = hotseat ? mTargetCell[0] : getIdForScreen(layout);
        View view = mLauncher.createShortcut(layout, info);
        // Every external item takes exactly one cell.
        addInScreen(view, container, screenId, mTargetCell[0], mTargetCell[1], 1, 1);
        d.dragView.remove();
        // An app from the drawer is a new row in the database; an existing shortcut only has its
        // position saved.
        if (isNew) {
            LauncherModel.addItemToDatabase(mLauncher, info, container, screenId, mTargetCell[0],
                    mTargetCell[1]);
            mLauncher.exitSpringLoadedDragModeDelayed(true, false, null);
        } else {
            LauncherModel.moveItemInDatabase(mLauncher, info, container, screenId,
                    mTargetCell[0], mTargetCell[1]);
        }
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete,
            boolean success) {
        // Only drags started here still have a cell. A folder merge cleared it in onDrop.
        if (mDragInfo != null && mDragInfo.cell != null) {
            View cell = mDragInfo.cell;
            if (success && target != this) {
                // Dropped elsewhere (removed): it leaves the desktop.
                if (cell.getParent() != null) {
                    ((CellLayout) cell.getParent().getParent()).removeView(cell);
                }
            } else if (cell.getParent() != null) {
                // Back in place (or moved): its cells are taken again.
                ((CellLayout) cell.getParent().getParent()).markCellsAsOccupiedForView(cell);
            }
            // The view is shown again in every case, even after being removed from its layout.
            cell.setVisibility(VISIBLE);
        }
        if (d.dragView != null) {
            d.dragView.remove();
        }
        // Cleared on every outcome, so the next drop is treated as external unless startDrag runs
        // again.
        mDragInfo = null;
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
    }

    @Override
    public void onFlingToDelete(DragObject d, PointF vec) {
    }

    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        // Edge scrolling between pages is allowed only while no folder is open.
        return getOpenFolder() == null;
    }

    @Override
    public boolean onExitScrollArea() {
        return true;
    }

    /** Eases a page's depth as it scrolls away (1 at full distance). */
    static class ZInterpolator implements android.animation.TimeInterpolator {
        private final float focalLength;

        public ZInterpolator(float foc) {
            focalLength = foc;
        }

        @Override
        public float getInterpolation(float input) {
            // Scaled so that input 0 gives 0 and input 1 gives 1. Example: focal length 0.5 and
            // input 0.5 give (1 - 0.5/1) / (1 - 0.5/1.5) = 0.5 / 0.667 = 0.75.
            return (1.0f - focalLength / (focalLength + input))
                    / (1.0f - focalLength / (focalLength + 1.0f));
        }
    }

    /** An item from the drawer is being dragged onto the desktop: the pages show where it fits. */
    void onDragStartedWithItem(View v) {
        // Unlike onDragStart, this also lights up the dock.
        for (CellLayout layout : getAllLayouts()) {
            layout.setBackgroundAlpha(1f);
        }
    }

    /** A widget from the edit panel is being dragged onto the desktop: the pages show where it fits. */
    void onDragStartedWithItem(PendingAddItemInfo info, android.graphics.Bitmap outline, boolean clipAlpha) {
        // The widget's info and outline are not used; pages are lit up the same as for an app.
        onDragStartedWithItem((View) null);
    }
}
