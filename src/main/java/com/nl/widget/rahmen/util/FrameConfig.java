/*
 * Holds one frame's id, title and list of stored image file names, which FrameConfigStore packs
 * into and unpacks from a single preference string.
 */
package com.nl.widget.rahmen.util;

import java.util.ArrayList;
import java.util.List;

public final class FrameConfig {
    private int id;
    private String title;
    /**
     * Starts as an empty list, so a frame saved without any files still works.
     */
    private List<String> files = new ArrayList<>();

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final List<String> getFiles() {
        return files;
    }

    public final void setFiles(List<String> files) {
        this.files = files;
    }
}
