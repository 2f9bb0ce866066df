/*
 * The open view of a folder: a name and a CellLayout grid three columns wide, rebuilt in full from
 * FolderInfo.contents by refresh. bind must run before refresh or any long press, because both
 * read mInfo. A drag out removes the shortcut from the info at once and closes the folder.
 * onDropCompleted puts it back if the drop failed.
 */
package com.nl.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.nl.R;

import java.util.ArrayList;

/** The open folder: its name over a grid of its shortcuts, shown on the drag layer. */
public class Folder extends LinearLayout implements DragSource, View.OnLongClickListener {

    private static final int COLUMNS = 3;

    Launcher mLauncher;
    TextView mFolderName;
    private CellLayout mContent;
    /** A row's height in a two-row folder: rows of larger folders keep it. */
    private int mRowHeight;
    private FolderInfo mInfo;
    FolderIcon mFolderIcon;
    /** The shortcut being dragged out of the folder. */
    private ShortcutInfo mDragItem;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher) context;
    }

    static Folder fromXml(Context context) {
        return (Folder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFolderName = (TextView) findViewById(R.id.folder_name);
        mContent = (CellLayout) findViewById(R.id.folder_content);
        // Read once from the inflated height, which is taken as two rows.
        mRowHeight = mContent.getLayoutParams().height / 2;
    }

    void bind(FolderInfo info) {
        mInfo = info;
        mFolderName.setText(info.title);
        refresh();
    }

    /** Lays the shortcuts out again in reading order, COLUMNS to a row. */
    void refresh() {
        mContent.removeAllViews();
        int count = mInfo.contents.size();
        // Ceiling division; an empty folder still gets one row.
        int rows = Math.max(1, (count + COLUMNS - 1) / COLUMNS);
        mContent.setGridSize(COLUMNS, rows);
        ViewGroup.LayoutParams lp = mContent.getLayoutParams();
        // The height never drops below two rows. Example: 7 shortcuts give 3 rows and 3 *
        // mRowHeight; 2 shortcuts give 1 row but still 2 * mRowHeight.
        lp.height = Math.max(2, rows) * mRowHeight;
        mContent.setLayoutParams(lp);
        for (int i = 0; i < count; i++) {
            ShortcutInfo item = mInfo.contents.get(i);
            // Cell positions are rewritten from list order on every refresh and are not saved
            // here. Reordering contents therefore reorders the grid.
            item.cellX = i % COLUMNS;
            item.cellY = i / COLUMNS;
            View v = mLauncher.createShortcut(mContent, item);
            v.setOnLongClickListener(this);
            mContent.addViewToCellLayout(v, -1, (int) item.id,
                    new CellLayout.LayoutParams(item.cellX, item.cellY, 1, 1), true);
        }
    }

    /** A long press drags the shortcut out of the folder, which closes. */
    @Override
    public boolean onLongClick(View v) {
        // Refuses when the tag is not a shortcut, a drag is already running, or the desktop lock
        // setting is on.
        if (!(v.getTag() instanceof ShortcutInfo) || mLauncher.getDragController().isDragging()
                || com.nl.launcher.setting.data.SettingData.getDesktopLockDesktop(mLauncher)) {
            return false;
        }
        mDragItem = (ShortcutInfo) v.getTag();
        // The drag begins while the pressed view is still in the grid; the refresh below removes
        // every view.
        mLauncher.getWorkspace().beginDragShared(v, this);
        mInfo.remove(mDragItem);
        mLauncher.closeFolder();
        refresh();
        mFolderIcon.invalidate();
        return true;
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    /** Not dropped anywhere: the shortcut goes back into the folder. */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
            boolean success) {
        // Only a failed drop puts the shortcut back. It is appended, so it returns at the end of
        // the folder rather than in its old place.
        if (!success && mDragItem != null) {
            mInfo.add(mDragItem);
            refresh();
            mFolderIcon.invalidate();
        }
        if (d.dragView != null) {
            d.dragView.remove();
        }
        // Cleared so that a later completion cannot add the same shortcut again.
        mDragItem = null;
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    public int getItemCount() {
        // Counts the views in the grid, which after a refresh equals the size of contents.
        return mContent.getShortcutsAndWidgets().getChildCount();
    }

    public ArrayList<View> getItemsInReadingOrder() {
        ArrayList<View> items = new ArrayList<View>();
        // Row by row, then column by column, so the order runs left to right and top to bottom;
        // empty cells are skipped.
        for (int j = 0; j < mContent.getCountY(); j++) {
            for (int i = 0; i < mContent.getCountX(); i++) {
                View v = mContent.getChildAt(i, j);
                if (v != null) {
                    items.add(v);
                }
            }
        }
        return items;
    }
}
