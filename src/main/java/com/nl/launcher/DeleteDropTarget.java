/*
 * Serves as a drop target that is live only while a removable item (shortcut, folder or widget) is
 * dragged from the desktop, dock or a folder. It shows the pressed state while the item hovers
 * over it. On a drop or fling, it deletes the item's database rows and gives a system widget's id
 * back to the host. onDragStart decides whether the target is active, and onDragEnd resets it, so
 * drops are refused between drags.
 */
package com.nl.launcher;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/** "Remove": a desktop item dropped here leaves the desktop and the database. */
public class DeleteDropTarget extends TextView implements DropTarget, DragController.DragListener {

    private Launcher mLauncher;
    /**
     * Set per drag in onDragStart; isDropEnabled also requires the view to be visible.
     */
    private boolean mActive;

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before any drop or hit test, since both use mLauncher directly.
     */
    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onDragStart(DragSource source, Object info) {
        // Only what lies on the desktop, the dock or in a folder can be removed.
        mActive = (source instanceof Workspace || source instanceof Folder)
                && (info instanceof ShortcutInfo || info instanceof FolderInfo
                || info instanceof LauncherAppWidgetInfo);
    }

    @Override
    public void onDragEnd() {
        mActive = false;
        setPressed(false);
    }

    @Override
    public boolean isDropEnabled() {
        return mActive && getVisibility() == VISIBLE;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return true;
    }

    @Override
    public void onDrop(DragObject d) {
        // dragInfo is cast without a check; onDragStart only enables the target for ItemInfo
        // subclasses.
        ItemInfo item = (ItemInfo) d.dragInfo;
        // Folders take their own deletion call; every other item is deleted as a single item.
        if (item instanceof FolderInfo) {
            LauncherModel.deleteFolderContentsFromDatabase(mLauncher, (FolderInfo) item);
        } else {
            LauncherModel.deleteItemFromDatabase(mLauncher, item);
        }
        // A system widget's id goes back to the host; the launcher's own widgets have none.
        if (item instanceof LauncherAppWidgetInfo
                && item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET
                && mLauncher.getAppWidgetHost() != null) {
            mLauncher.getAppWidgetHost().deleteAppWidgetId(((LauncherAppWidgetInfo) item).appWidgetId);
        }
    }

    @Override
    public void onDragEnter(DragObject d) {
        setPressed(true);
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
        setPressed(false);
    }

    @Override
    public void onFlingToDelete(DragObject d, PointF vec) {
        // A fling takes the same deletion path as a drop.
        onDrop(d);
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // The drag layer hit-tests in its own coordinates, so the rectangle is converted into
        // them.
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }
}
