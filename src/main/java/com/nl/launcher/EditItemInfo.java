/*
 * Runs the quick-menu dialog that edits the label and icon of a launcher item (a ShortcutInfo, an
 * AppInfo or a FolderInfo) and writes the result to the item, its views, the launcher database,
 * ChangeIconPreference and, when chosen, the search index and app drawer. showEditIconDialog
 * builds the dialog; tapping the icon calls showSelectIconDialog, which resets the icon, opens a
 * theme picker or starts an image picker whose results come back through changeIconResultFirst,
 * changeIconResultSecond or changeIconResult. Those feed setItemBitmap, which stores the picked
 * bitmap in tempBmp and sets mIconChange so reShow can rebuild the dialog without losing it. The
 * confirm button compares the label with mLastName and hands off to updateItemInfo or to the
 * folder branch. changeIconResultFirst must run before changeIconResultSecond(null), since only it
 * sets tempFile.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.nl.R;
import com.welrovan.theme.ThemePickerDialog;
import com.welrovan.theme.ThemePickerDialog.OnThemeSelectedListener;
import com.nl.analytics.EventLogger;
import com.nl.search.PinyinSplitter;
import com.nl.search.SearchIndex;
import com.nl.launcher.compat.UserHandleCompat;
import com.nl.launcher.desktop.ChangeIconPreference;
import com.nl.launcher.desktop.ChangeIconSelectActivity;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.util.BitmapUtil;
import com.nl.launcher.util.ComponentKey;
import com.nl.launcher.util.IOUtil;
import com.nl.launcher.util.Slog;
import com.nl.launcher.util.WordLocaleUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class EditItemInfo {
    /**
     * Shared by the dialog and by SelectIconAdapter to inflate rows.
     */
    LayoutInflater layoutInflater;
    /**
     * One dialog instance is reused across showEditIconDialog calls; reShow checks whether it is
     * showing before rebuilding it.
     */
    MaterialDialog mMaterialDialog;
    /**
     * The launcher view that was long-pressed; depending on the item it is cast to FolderIcon or
     * BubbleTextView and updated in place.
     */
    private View mView;
    private Launcher mLauncher;
    private String mLastName;
    /**
     * Where the edit started. APPS_CUSTOMIZE hides the apply-in-drawer checkbox and makes shortcut
     * icons get saved through ChangeIconPreference and the drawer get refreshed.
     */
    private Launcher.State mState = Launcher.State.WORKSPACE;
    /**
     * Set on confirm by comparing the typed label with mLastName; together with mIconChange it
     * decides which columns are written.
     */
    private boolean mTextChange;
    /**
     * Set only by setItemBitmap when a new bitmap is picked, and never cleared in this class, so
     * it stays set on reShow and on later confirms.
     */
    private boolean mIconChange;
    ImageView mIconView;
    private ItemInfo mItemInfo;
    private IconCache mIconCache;
    /**
     * Mirrors the checkbox; when true, edits are also pushed to the drawer, the icon cache and the
     * search index. It is reset on both cancel and confirm.
     */
    private boolean isApplyInDrawer;

    /**
     * Stores the collaborators and creates the reusable dialog; the state passed in fixes
     * drawer-versus-workspace behaviour for this editor's lifetime.
     */
    public EditItemInfo(Launcher launcher, View view, IconCache iconCache, Launcher.State state) {
        mLauncher = launcher;
        mView = view;
        this.mState = state;
        layoutInflater = (LayoutInflater) mLauncher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIconCache = iconCache;
        mMaterialDialog = new MaterialDialog(launcher);
    }

    /**
     * Builds and shows the edit dialog for one item. For a folder, a null bitmap falls back to
     * tempBmp, and if there is none the dialog is not shown at all. That is the path reShow takes
     * for folders.
     */
    public final void showEditIconDialog(final ItemInfo itemInfo, Bitmap bitmap) {
        if (itemInfo instanceof FolderInfo && bitmap == null) {
            if (tempBmp == null || tempBmp.isRecycled()) {
                return;
            }
            bitmap = tempBmp;
        }

        mItemInfo = itemInfo;
        mMaterialDialog.setTitle(R.string.quickmenu_edit_dialog_title);
        ViewGroup contentView = (ViewGroup) layoutInflater.inflate(R.layout.edit_info_view, null);
        final EditText labelEditText = (EditText) contentView.findViewById(R.id.info_edit_text);
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
        // The apply-in-drawer checkbox is hidden when editing from the drawer, for a folder given
        // a bitmap, for a shortcut whose intent has no component, or for an item typed
        // ITEM_TYPE_SHORTCUT that does have a component.
        if (mState == Launcher.State.APPS_CUSTOMIZE || (itemInfo instanceof FolderInfo && (bitmap != null)) || (itemInfo instanceof ShortcutInfo && ((ShortcutInfo) itemInfo).getIntent().getComponent() == null)
                || (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && itemInfo.getIntent().getComponent() != null)) {
            checkBox.setVisibility(View.GONE);
        }
        // Restores the flag, which is false after any cancel or confirm but may still be true when
        // reShow rebuilds the dialog.
        checkBox.setChecked(isApplyInDrawer);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isApplyInDrawer = isChecked;
            }
        });

        mIconView = (ImageView) contentView.findViewById(R.id.info_icon);
        mIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the label being typed before leaving for the icon picker, so the rebuilt
                // dialog can restore it together with tempBmp.
                tempName = labelEditText.getText().toString();
                showSelectIconDialog();
            }
        });

        if (mItemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            // The pending label and bitmap are restored only when an icon was picked and both
            // temporaries survive. Otherwise the item's stored title and icon are shown.
            if (mIconChange && tempBmp != null && !tempBmp.isRecycled() && tempName != null) {
                labelEditText.setText(tempName);
                mIconView.setImageBitmap(tempBmp);
            } else {
                labelEditText.setText(shortcutInfo.title);
                mIconView.setImageBitmap(shortcutInfo.getIcon(mIconCache));
            }
        } else if (mItemInfo instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) itemInfo;
            if (mIconChange && tempBmp != null && !tempBmp.isRecycled() && tempName != null) {
                labelEditText.setText(tempName);
                mIconView.setImageBitmap(tempBmp);
            } else {
                labelEditText.setText(appInfo.title);
                mIconView.setImageBitmap(appInfo.iconBitmap);
            }
        } else if (mItemInfo instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) itemInfo;
            // A recycled bitmap is skipped and the preview keeps the layout's default image, while
            // the folder title is still filled in.
            if (bitmap != null && !bitmap.isRecycled()) {
                mIconView.setImageBitmap(bitmap);
            }
            labelEditText.setText(folderInfo.title);
        }

        mMaterialDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel drops the pending bitmap, label and drawer flag so the next dialog starts
                // from the item's own data. mIconChange is left as is.
                if (tempBmp != null) {
                    tempBmp = null;
                }
                tempName = null;
                isApplyInDrawer = false;
                mLauncher.destoryIconEditor();
                mMaterialDialog.dismiss();
            }
        });

        mMaterialDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            public void onClick(View v) {
                String newLabel;
                newLabel = labelEditText.getText().toString();
                // mLastName holds the item's saved title, so this compares against the stored
                // label rather than a restored tempName.
                mTextChange = !mLastName.equals(newLabel);
                // Shortcuts and apps go through updateItemInfo. Folders are handled inline below
                // and only when the label or icon actually changed.
                if (mItemInfo instanceof ShortcutInfo || mItemInfo instanceof AppInfo) {
                    updateItemInfo(newLabel);
                    if (isApplyInDrawer) {
                        String pkgName = null;
                        if (mItemInfo instanceof ShortcutInfo) {
                            pkgName = ((ShortcutInfo) mItemInfo).getPackageName();
                        } else if (mItemInfo instanceof AppInfo) {
                            pkgName = ((AppInfo) mItemInfo).componentName.getPackageName();
                        }

                        // Re-indexes search for the whole package: old rows are removed first,
                        // then one row is inserted per piece that PinyinSplitter returns for the
                        // new label's sort key. An empty split result leaves the package with no
                        // rows.
                        SearchIndex.getInstance(mLauncher).removeByPackage(pkgName);
                        String sortKey = WordLocaleUtils.getIntance().getSortKey(newLabel).trim();
                        ArrayList<String> results = PinyinSplitter.split(sortKey);
                        for (int i = 0; i < results.size(); i++) {
                            SearchIndex.getInstance(mLauncher).insert(newLabel, pkgName, results.get(i));
                        }
                    }
                } else if (mItemInfo instanceof FolderInfo && mItemInfo != null && (mTextChange || mIconChange)) {
                    if (mItemInfo instanceof FolderInfo) {
                        if (mIconChange) {
                            // A mutable ARGB_8888 copy is given to the folder preview, so the
                            // preview does not share the dialog's bitmap object.
                            Bitmap srcBitmap = ((BitmapDrawable) mIconView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            ImageView imageView = (ImageView) mView.findViewById(R.id.preview_background);
                            imageView.setPadding(10, 10, 10, 10);
                            imageView.setImageBitmap(srcBitmap);
                        }

                        if (mTextChange) {
                            mItemInfo.title = newLabel;
                            ((FolderIcon) mView).onTitleChanged(newLabel);
                            ((FolderIcon) mView).mFolder.mFolderName.setText(newLabel);
                        }

                        // Only the changed columns are put, so a label-only edit leaves the stored
                        // icon untouched.
                        ContentValues values = new ContentValues();
                        if (mTextChange) {
                            values.put("title", newLabel);
                        }
                        if (mIconChange) {
                            BitmapDrawable drawable = ((BitmapDrawable) mIconView.getDrawable());
                            if (drawable != null) {
                                Bitmap bitmapIcon = drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                                byte[] flattenBitmap = ItemInfo.flattenBitmap(bitmapIcon);
                                // If applying to the drawer or the bitmap cannot be flattened, the
                                // folder is marked with the string iconType "iconResource" and
                                // customIcon false. Otherwise iconType 2 and the flattened blob
                                // are stored and the bitmap is kept on the FolderInfo.
                                if (isApplyInDrawer || flattenBitmap == null) {
                                    values.put("iconType", "iconResource");
                                    ((FolderInfo) mItemInfo).customIcon = false;
                                } else {
                                    values.put("iconType", Integer.valueOf(2));
                                    values.put("icon", flattenBitmap);
                                    ((FolderInfo) mItemInfo).customIcon = true;
                                    ((FolderInfo) mItemInfo).bitmapIcon = bitmapIcon;
                                }
                            }
                        }
                        LauncherModel.updateItemInDatabase(mLauncher, values, mItemInfo);
                    }
                }
                isApplyInDrawer = false;
                mLauncher.destoryIconEditor();
                mMaterialDialog.dismiss();
            }
        });

        // Any dismissal, including the dismiss calls in the buttons, also tears down the
        // launcher's icon editor, so destoryIconEditor may run twice per close.
        mMaterialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLauncher.destoryIconEditor();
            }
        });

        // Set after the listeners but before show(), so the confirm handler always compares
        // against the title the item had when the dialog opened, with null treated as "".
        mLastName = mItemInfo.title == null ? "" : mItemInfo.title.toString();
        mMaterialDialog.setContentView(contentView);
        mMaterialDialog.show();
    }

    /**
     * Pending icon picked by setItemBitmap; it survives reShow and is cleared only by cancel.
     */
    private Bitmap tempBmp;
    private String tempName;
    /**
     * Path of the PNG that changeIconResultFirst builds; changeIconResultSecond(null) decodes it.
     */
    private String tempFile;

    /**
     * Shows the five icon sources. The list position picks the action in the switch below, so the
     * order of the titles must match the case numbers.
     */
    public final void showSelectIconDialog() {
        final MaterialDialog selectMaterialDialog = new MaterialDialog(mLauncher);
        selectMaterialDialog.setTitle(R.string.select_other_launcher_icon);
        List<String> mTitles = new ArrayList<String>(3);
        mTitles.add(mLauncher.getString(R.string.reset_default));
        mTitles.add(mLauncher.getString(R.string.crop_picture_as_circle));
        mTitles.add(mLauncher.getString(R.string.crop_picture_as_square));
        mTitles.add(mLauncher.getString(R.string.crop_picture_no_crop));
        mTitles.add(mLauncher.getString(R.string.icon_packages));
        SelectIconAdapter galleryAdapter = new SelectIconAdapter(mLauncher, mTitles);
        ListView mListView = new ListView(mLauncher);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Converts 8dp to pixels with rounding; at density 2.0 this gives (int)(16 + 0.5) = 16 px
        // of top and bottom padding.
        int height = (int) (8 * mLauncher.getResources().getDisplayMetrics().density + 0.5f);
        mListView.setPadding(0, height, 0, height);
        mListView.setDividerHeight(0);
        mListView.setAdapter(galleryAdapter);
        selectMaterialDialog.setContentView(mListView);
        // Both crop flags are cleared on each open, so a choice made earlier cannot leak into this
        // one.
        isCropAsCircle = false;
        isNoCrop = false;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMaterialDialog.dismiss();
                Intent intent;
                // Position 4 opens the theme picker and 0 resets the icon. 1, 3 and 2 fall through
                // into one image-picker launch: 1 sets circle and then isNoCrop = false; 3 leaves
                // circle false so isNoCrop = true; 2 leaves both false, which means a square crop.
                switch (position) {
                    case 4: {
                        ThemePickerDialog themePicker = new ThemePickerDialog();
                        themePicker.enable();
                        themePicker.show(mLauncher, new OnThemeSelectedListener() {
                            public void onThemeSelected(Object item) {
                                ThemePickerDialog.ThemeItem t = (ThemePickerDialog.ThemeItem) item;
                                String themePackage = t.getPackageName();
                                String themeLabel = t.getLabel();
                                String eventLabel = themeLabel + " " + themePackage;
                                try {
                                    // Analytics failures are swallowed so they cannot stop the
                                    // icon change.
                                    EventLogger.logEvent(mLauncher, "Theme_EditIcon", eventLabel);
                                } catch (Exception e) {
                                }

                                // Picking the entry whose package is this literal name resets to
                                // the default icon instead of opening the per-package icon
                                // chooser.
                                if (themePackage.equals("com.nl.launcher")) {
                                    resetDefaultIcon();
                                } else {
                                    Intent intent = new Intent(mLauncher, ChangeIconSelectActivity.class);
                                    intent.putExtra("package_name", t.getPackageName());
                                    intent.putExtra("app_name", t.getLabel());
                                    if (mLauncher instanceof Launcher) {
                                        // The chosen package and label go to
                                        // ChangeIconSelectActivity, and its result returns to the
                                        // launcher under request code 16.
                                        mLauncher.startActivityForResult(intent, 16);
                                    }
                                }
                            }
                        });
                    }
                    break;
                    case 0: {
                        resetDefaultIcon();
                        break;
                    }
                    case 1:
                        isCropAsCircle = true;
                    case 3:
                        isNoCrop = !isCropAsCircle;
                    case 2: {
                        try {
                            intent = new Intent().setType("image/*");
                            // Below API 19 the picker uses ACTION_GET_CONTENT, and from 19 on it
                            // uses ACTION_PICK, both wrapped in a chooser. The result returns
                            // under request code 14.
                            if (Build.VERSION.SDK_INT < 19) {
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                            } else {
                                intent.setAction(Intent.ACTION_PICK);
                            }
                            intent = Intent.createChooser(intent, mLauncher.getString(R.string.select_image));
                            Utilities.startActivityForResultSafely(mLauncher, intent, 14);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
            }
        });
        selectMaterialDialog.show();
    }

    /**
     * Clears the custom icon: shortcuts and folders get iconType 0 in the database. Shortcuts also
     * drop their ChangeIconPreference entry, keyed by empty strings when the intent has no
     * component. An AppInfo gets no database write. In every case ResetIconRunnable is posted
     * after 200 ms on a Handler bound to the calling thread's looper.
     */
    private void resetDefaultIcon() {
        ContentValues values = new ContentValues();
        String packageName = "";
        String className = "";
        if (mItemInfo instanceof ShortcutInfo) {
            ComponentName componentName = mItemInfo.getIntent().getComponent();
            values.put("iconType", 0);
            LauncherModel.updateItemInDatabase(mLauncher, values, mItemInfo);
            if (componentName != null) {
                packageName = componentName.getPackageName();
                className = componentName.getClassName();
            }
            ChangeIconPreference.getInstance(mLauncher).removeValue(packageName, className);
        } else if (mItemInfo instanceof FolderInfo) {
            values.put("iconType", 0);
            LauncherModel.updateItemInDatabase(mLauncher, values, mItemInfo);
        }
        new Handler().postDelayed(new ResetIconRunnable(this), 200L);
    }

    /**
     * With a uri, the file at its path is decoded at app_icon_size in both dimensions and
     * resampled. With null, the crop output at tempFile is decoded instead, without resampling. A
     * null result shows an invalid-file toast.
     */
    public final void changeIconResultSecond(Uri uri) {
        Bitmap bitmap;
        if (uri != null) {
            Slog.logdebug("change_icon", "change_icon_01");
            int i = (int) mLauncher.getResources().getDimension(R.dimen.app_icon_size);
            bitmap = BitmapUtil.getBitmap(uri.getPath(), i, i);
            if (bitmap != null) {
                Slog.logdebug("change_icon", "change_icon_02");
                bitmap = Utilities.resampleIconBitmap(bitmap, mLauncher);
            } else {
                Slog.logdebug("change_icon", "change_icon_03");
            }
        } else {
            Slog.logdebug("change_icon", "change_icon_04");
            bitmap = BitmapUtil.getBitmap(tempFile);
        }

        if (bitmap == null) {
            Slog.logdebug("change_icon", "change_icon_05");
            Toast.makeText(mLauncher, R.string.invalid_file, Toast.LENGTH_SHORT).show();
        } else if (isCropAsCircle) {
            // Circle mode rounds the bitmap; if rounding returns null the item is left unchanged
            // and no toast is shown.
            Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bitmap);
            if (roundBitmap != null) {
                setItemBitmap(roundBitmap);
            }
        } else {
            setItemBitmap(bitmap);
        }
    }

    /**
     * Decodes raw image bytes; an undecodable array yields null, which setItemBitmap ignores.
     */
    public final void changeIconResult(byte[] data) {
        setItemBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    /**
     * The one place a picked icon is accepted. Null bitmaps and other item types are ignored,
     * leaving mIconChange and tempBmp as they were.
     */
    private void setItemBitmap(Bitmap resultBitmap) {
        if (resultBitmap != null && (mItemInfo instanceof ShortcutInfo || mItemInfo instanceof AppInfo || mItemInfo instanceof FolderInfo)) {
            mIconView.setImageBitmap(resultBitmap);
            mIconChange = true;
            this.tempBmp = resultBitmap;
        }
    }

    /**
     * Applies a confirmed edit to a shortcut or app. Nothing happens unless the label changed, an
     * icon was picked or the drawer flag is set. iconbmp stays null unless the icon changed or the
     * drawer flag is set, so later cache and drawer updates receive a null icon for label-only
     * edits.
     */
    public final void updateItemInfo(String name) {
        Bitmap iconbmp = null;
        if (mItemInfo != null && (mTextChange || mIconChange || isApplyInDrawer)) {
            if (mItemInfo instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) mItemInfo;
                if (mIconChange || isApplyInDrawer) {
                    // A null bitmap ends the whole update early, skipping the label, database,
                    // cache and drawer steps as well.
                    Bitmap bitmap = ((BitmapDrawable) mIconView.getDrawable()).getBitmap();
                    if (bitmap == null) {
                        return;
                    }
                    iconbmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    info.setIcon(iconbmp);
                }
                // The label, view, preference and database are only updated when the edited view
                // is a BubbleTextView.
                if (mView != null && mView instanceof BubbleTextView) {
                    mItemInfo.title = name;
                    ((BubbleTextView) mView).applyFromShortcutInfo((ShortcutInfo) mItemInfo, null);
                    String pkgName = ((ShortcutInfo) mItemInfo).getPackageName();
                    String className = ((ShortcutInfo) mItemInfo).getClassName();
                    // The boolean returned by setValue gates which columns are written below. For
                    // component-less shortcuts it is forced true when the intent data's scheme or
                    // host is this launcher's package name, or the scheme is tel.
                    boolean eqaulLabel = ChangeIconPreference.getInstance(mLauncher).setValue(pkgName, className, name);
                    if (pkgName.equals("") && className.equals("")) {
                        // shortcuts without a component: launcher-internal or tel: data
                        boolean isTelProto = false;
                        Uri uri = mItemInfo.getIntent().getData();
                        if (uri != null) {
                            final String scheme = uri.getScheme();
                            final String host = uri.getHost();
                            isTelProto = TextUtils.equals(scheme, mLauncher.getPackageName()) || TextUtils.equals(host, mLauncher.getPackageName()) || TextUtils.equals(scheme, "tel");
                        }
                        if (isTelProto) {
                            eqaulLabel = true;
                        }
                    }
                    ContentValues values = new ContentValues();
                    // The drawer flag writes the title and icon even when setValue returned false.
                    if ((eqaulLabel && mTextChange) || isApplyInDrawer) {
                        values.put("title", name);
                    }
                    if ((eqaulLabel && mIconChange) || isApplyInDrawer) {
                        BitmapDrawable drawable = (BitmapDrawable) mIconView.getDrawable();
                        if (drawable != null) {
                            Bitmap drawableBitmap = drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            // The bitmap is also saved per component when the edit targets the
                            // drawer, so drawer items can pick it up.
                            if (isApplyInDrawer || mState == Launcher.State.APPS_CUSTOMIZE) {
                                ChangeIconPreference.saveBmp(drawableBitmap, pkgName, className);
                            }
                            byte[] blob = ItemInfo.flattenBitmap(drawableBitmap);
                            // Drawer edits, or a bitmap that cannot be flattened, fall back to
                            // iconType 0. That value is written to every workspace shortcut
                            // launching the same intent, and views whose tag is not a ShortcutInfo
                            // are skipped by the catch. Otherwise the item alone stores iconType 1
                            // with the blob.
                            if (isApplyInDrawer || blob == null) {
                                values.put("iconType", 0);
                                Workspace mWorkspace = mLauncher.mWorkspace;
                                if (mWorkspace != null) {
                                    List<View> viewList = mWorkspace.getViewForIntent(mItemInfo.getIntent());
                                    for (int i = 0; i < viewList.size(); i++) {
                                        try {
                                            ShortcutInfo shortcutInfo = (ShortcutInfo) viewList.get(i).getTag();
                                            LauncherModel.updateItemInDatabase(mLauncher, values, shortcutInfo);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } else {
                                values.put("iconType", Integer.valueOf(1));
                                values.put("icon", blob);
                            }
                        }
                    }
                    LauncherModel.updateItemInDatabase(mLauncher, values, mItemInfo);
                    if (((BubbleTextView) mView).isAllAppsShortcut()) {
                        ((BubbleTextView) mView).setAllAppsShortcut(false, null);
                    }
                }
            } else if (mItemInfo instanceof AppInfo) {
                if (mIconChange || isApplyInDrawer) {
                    Bitmap bitmap = ((BitmapDrawable) mIconView.getDrawable()).getBitmap();
                    if (bitmap == null) {
                        return;
                    }
                    iconbmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                updateApp(((AppInfo) mItemInfo).componentName.getPackageName(), ((AppInfo) mItemInfo).componentName.getClassName(), name);
            }
            // 更新icon缓存
            ComponentName componentName = mItemInfo.getIntent().getComponent();
            // By Java precedence this reads (drawer flag and ShortcutInfo) or AppInfo, so app
            // edits always refresh the cache and the matching workspace icons, while shortcut
            // edits do so only when applied to the drawer.
            if (isApplyInDrawer && mItemInfo instanceof ShortcutInfo || mItemInfo instanceof AppInfo) {
                ComponentKey key = new ComponentKey(componentName, UserHandleCompat.myUserHandle());
                mIconCache.resetComponentNameCache(key, iconbmp, name);

                Workspace mWorkspace = mLauncher.mWorkspace;
                if (mWorkspace != null) {
                    // 修改主屏幕对应的app图标
                    List<View> viewList = mWorkspace.getViewForIntent(mItemInfo.getIntent());
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i) != null && viewList.get(i) instanceof BubbleTextView) {
                            ((BubbleTextView) viewList.get(i)).resetShortcutIconAndName(iconbmp, name);
                        }
                    }
                }
            }

            // The drawer model and view are refreshed when the edit targets the drawer or began
            // there.
            if (isApplyInDrawer || mState == Launcher.State.APPS_CUSTOMIZE) {
                mLauncher.mAppsCustomizeContent.resetComponentNameAppInfo(componentName, iconbmp, name);
                mLauncher.mAppsCustomizeContent.refreshAppsView();
            }
        }
    }

    /**
     * Drawer-side half of an app edit. It records the label in ChangeIconPreference and, when the
     * icon changed with setValue returning true or the drawer flag is set, saves the bitmap per
     * component. Every workspace shortcut for the same intent is then reset to iconType 0. Empty
     * package and class force the gate to false.
     */
    private void updateApp(String pkgName, String className, String name) {
        boolean eqaulLabel = ChangeIconPreference.getInstance(mLauncher).setValue(pkgName, className, name);
        if (pkgName.equals("") && className.equals("")) {
            eqaulLabel = false;
        }
        ContentValues values = new ContentValues();
        if ((eqaulLabel && mIconChange) || isApplyInDrawer) {
            BitmapDrawable drawable = (BitmapDrawable) mIconView.getDrawable();
            if (drawable != null) {
                Bitmap iconBitmap = drawable.getBitmap();
                ChangeIconPreference.saveBmp(iconBitmap.copy(Bitmap.Config.ARGB_8888, true), pkgName, className);
                values.put("iconType", 0);
                Workspace mWorkspace = mLauncher.mWorkspace;
                if (mWorkspace != null) {
                    List<View> viewList = mWorkspace.getViewForIntent(mItemInfo.getIntent());
                    for (int i = 0; i < viewList.size(); i++) {
                        try {
                            ShortcutInfo shortcutInfo = (ShortcutInfo) viewList.get(i).getTag();
                            LauncherModel.updateItemInDatabase(mLauncher, values, shortcutInfo);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the dialog only if it is currently showing, passing a null bitmap. Shortcuts and
     * apps restore tempName and tempBmp, while folders fall back to tempBmp or stay closed when
     * none exists.
     */
    public final void reShow() {
        if (mMaterialDialog != null) {
            if (mMaterialDialog.isShowing()) {
                mMaterialDialog.dismiss();
                showEditIconDialog(mItemInfo, null);
            }
        }
    }

    /**
     * Uses a layout whose root must be a TextView, and forces black text on each row.
     */
    private final class SelectIconAdapter extends ArrayAdapter<String> {
        int mResId;

        public SelectIconAdapter(Context context, List<String> titles) {
            super(context, R.layout.add_list_item, titles);
            mResId = R.layout.add_list_item;
        }

        public final View getView(int index, View convertView, ViewGroup parent) {
            View view;
            // Recycles convertView when the list passes one, inflating only for new rows.
            if (convertView == null) {
                LayoutInflater inflater = layoutInflater;
                view = inflater.inflate(this.mResId, null);
            } else {
                view = convertView;
            }
            TextView textView = (TextView) view;
            if (textView != null) {
                textView.setText((CharSequence) getItem(index));
            }
            textView.setTextColor(Color.BLACK);
            return view;
        }
    }
    /**
     * Set by the picker menu before the image picker starts and read when its result arrives.
     */
    private boolean isCropAsCircle = false;
    private boolean isNoCrop = false;

    /**
     * Handles the picked image. It always fixes tempFile to a PNG path in a hidden directory under
     * external storage, named with a timestamp to the second, and creates the directory if
     * missing. The no-crop choice decodes the image here; the other choices send it to a crop
     * activity that writes into tempFile.
     */
    public final void changeIconResultFirst(Uri uri) {
        String dir;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddhh-mm-ss", Locale.SIMPLIFIED_CHINESE);
        StringBuilder builder = new StringBuilder();
        dir = Environment.getExternalStorageDirectory().getPath() + "/KKLauncher/.cropicon";

        builder.append(dir).append("/kklauncher_").append(dateFormat.format(new Date())).append(".png");
        tempFile = builder.toString();
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (isNoCrop) {
            Bitmap src = null;
            FileOutputStream outputStream = null;
            try {
                int i = (int) mLauncher.getResources().getDimension(R.dimen.app_icon_size);
                String file;
                if (uri == null) {
                    file = null;
                } else {
                    // A content uri is resolved to a file path through its "_data" column. An
                    // empty cursor, a missing column or a failed query falls back to the uri's own
                    // path.
                    String[] proj = new String[]{"_data"};
                    Cursor cursor = mLauncher.getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int index = cursor.getColumnIndex("_data");
                        if (index >= 0) {
                            file = cursor.getString(index);
                        } else {
                            file = uri.getPath();
                        }
                    } else {
                        file = uri.getPath();
                    }
                }
                // Decodes at app_icon_size and resamples. The PNG is still written, possibly
                // empty, when decoding fails, and the null bitmap is then ignored by
                // setItemBitmap.
                src = BitmapUtil.getBitmap(file, i, i);
                if (src != null) {
                    src = Utilities.resampleIconBitmap(src, mLauncher);
                }
                outputStream = new FileOutputStream(tempFile);
                if (src != null) {
                    src.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
                outputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtil.close(outputStream);
            }
            setItemBitmap(src);
        } else {
            // Asks for a square 1:1 crop scaled to app_icon_size, written as PNG to tempFile, so a
            // later changeIconResultSecond(null) can decode it. The result returns under request
            // code 15.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            int i = (int) mLauncher.getResources().getDimension(R.dimen.app_icon_size);
            cropIntent.putExtra("outputX", i);
            cropIntent.putExtra("outputY", i);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("output", Uri.fromFile(new File(tempFile)));
            cropIntent.putExtra("outputFormat", "PNG");
            if (mLauncher instanceof Launcher)
                Utilities.startActivityForResultSafely(mLauncher, cropIntent, 15);
        }
    }
}
