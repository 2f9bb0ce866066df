package com.nl.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovan.nl.R;

/** A folder on the desktop or dock: small pictures of its first shortcuts over its name. */
public class FolderIcon extends FrameLayout {

    private static final int PREVIEW_COLUMNS = 2;

    Folder mFolder;
    private FolderInfo mInfo;
    private Launcher mLauncher;
    private TextView mFolderName;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mRect = new Rect();

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mBackgroundPaint.setColor(0x66FFFFFF);
    }

    public static FolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.mFolderName = (TextView) icon.findViewById(R.id.folder_icon_name);
        icon.mFolderName.setText(folderInfo.title);
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.mInfo = folderInfo;
        icon.mLauncher = launcher;
        Folder folder = Folder.fromXml(launcher);
        folder.mFolderIcon = icon;
        folder.bind(folderInfo);
        icon.mFolder = folder;
        return icon;
    }

    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    /** Puts the shortcut in the folder and saves it there. */
    public void addItem(ShortcutInfo item) {
        mInfo.add(item);
        item.cellX = mInfo.contents.size() - 1;
        item.cellY = 0;
        LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, 0, item.cellX, item.cellY);
        mFolder.refresh();
        invalidate();
    }

    public void onTitleChanged(CharSequence title) {
        mFolderName.setText(title);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mInfo == null) {
            return;
        }
        // A square over the name, holding the first shortcuts two by two.
        int size = Math.min(getWidth(), getHeight() - mFolderName.getHeight());
        int left = (getWidth() - size) / 2;
        canvas.drawRoundRect(left, 0, left + size, size, size / 6f, size / 6f, mBackgroundPaint);
        int cell = size / PREVIEW_COLUMNS;
        int pad = cell / 8;
        int n = Math.min(mInfo.contents.size(), PREVIEW_COLUMNS * PREVIEW_COLUMNS);
        for (int i = 0; i < n; i++) {
            Bitmap b = mInfo.contents.get(i).getIcon(mLauncher.mIconCache);
            if (b == null) {
                continue;
            }
            int x = left + (i % PREVIEW_COLUMNS) * cell;
            int y = (i / PREVIEW_COLUMNS) * cell;
            mRect.set(x + pad, y + pad, x + cell - pad, y + cell - pad);
            canvas.drawBitmap(b, null, mRect, mPaint);
        }
    }
}
