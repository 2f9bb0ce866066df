/*
 * Stores each frame as one shared-preferences string keyed by its id in decimal. saveFrame writes
 * the files and title joined by '|', getFrame parses that string back into a FrameConfig, and
 * deleteFrame removes both the entry and the image files it names.
 */
package com.nl.widget.rahmen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class FrameConfigStore {
    private static String prefsName = "rahmen_share_pre";
    private SharedPreferences prefs;

    public FrameConfigStore(Context context) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
    }

    public final FrameConfig getFrame(int id) {
        FrameConfig frame = null;
        String value = prefs.getString(String.valueOf(id), "");
        if (!value.equals("")) {
            frame = new FrameConfig();
            frame.setId(id);
            String title = null;
            int lastIndexOfSplit = value.lastIndexOf("|");
            // Index 0 means the value is just "|title" with no files, so the files list keeps its
            // empty default; -1 cannot occur for values written by saveFrame.
            if (lastIndexOfSplit <= 0) {
                title = value.substring(lastIndexOfSplit + 1);
            } else {
                title = value.substring(lastIndexOfSplit + 1);
                String subStr = value.substring(0, lastIndexOfSplit);
                String[] imgs = subStr.split("\\|");
                List<String> files = new ArrayList<String>();
                // Splitting "|a.png|b.png" gives ["", "a.png", "b.png"], so the loop starts at 1
                // to skip the empty piece before the leading '|'.
                for (int i = 1; i < imgs.length; i++) {
                   files.add(imgs[i]);
                }

                frame.setFiles(files);
            }
            frame.setTitle(title);
        } 

        return frame;
    }

    public final void saveFrame(FrameConfig frame) {
        List<String> files = frame.getFiles();
        String title = frame.getTitle();
        int id = frame.getId();
        // For files [a.png, b.png] and title T the stored value is "|a.png|b.png|T"; the title
        // always comes after the last '|'.
        String value = "|";
        for (int i = 0; i < files.size(); i++) {
            value += (files.get(i) + "|");
        }

        value += title;
        prefs.edit().putString(String.valueOf(id), value).commit();
    }

    public final void deleteFrame(Context context, int id) {
        // The frame is read before its key is removed, because the file names to delete exist only
        // in that stored value.
        FrameConfig frame = getFrame(id);
        prefs.edit().remove(String.valueOf(id)).commit();
        if (frame != null) {
            List<String> files = frame.getFiles();
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    context.deleteFile(files.get(i));
                }
            }
        }
    }
}
