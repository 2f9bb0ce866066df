/*
 * Mutable data holder for one sidebar entry, made of six string fields that callers fill through
 * setters and read through getters. Each setter stores its argument exactly as given, with no
 * checks, so a field stays null until it is set and afterwards holds whatever the last call
 * passed, null or empty text included.
 */
package com.welrovan.sidebar;

public final class SidebarItem {
    private String title;
    private String summary;
    private String iconName;
    private String packageName;
    @SuppressWarnings("unused")
    private String actionLabel;
    private String targetName;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getIconName() {
        return iconName;
    }

    public final void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public final void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    public final String getTargetName() {
        return targetName;
    }

    public final void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
