/*
 * The reference that is set tells the row's kind; temp-category and big-file rows set none and
 * rely on name, count and size alone. The CacheFile constructor copies name and size, so getName
 * and getSize work without looking at the file. setAppItem and setApk copy nothing, which leaves
 * name and size to the caller. A new row starts unchecked, with zero count and size.
 */
package com.calvetec.cleanup;

/**
 * One child row of the junk list: an app cache (AppItem), a temp category (title, count, size),
 * an APK, a big file (title, size) or a cache path of an app (CacheFile).
 */
public final class CacheRow {
    private AppItem appItem;
    private CacheFile cacheFile;
    private ApkFile apkFile;
    private String name;
    private int count;
    private long size;
    private boolean checked;

    public CacheRow() {
    }

    public CacheRow(CacheFile cacheFile) {
        this.cacheFile = cacheFile;
        this.name = cacheFile.getName();
        this.size = cacheFile.getSize();
    }

    public AppItem getAppItem() {
        return appItem;
    }

    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;
    }

    public CacheFile getCacheFile() {
        return cacheFile;
    }

    public ApkFile getApkFile() {
        return apkFile;
    }

    public void setApk(ApkFile apkFile) {
        this.apkFile = apkFile;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeText() {
        // Formats the row's own size field, not the size held by the app or file it refers to.
        return SizeFormatter.format(size);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
