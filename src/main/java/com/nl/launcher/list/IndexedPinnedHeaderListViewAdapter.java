/*
 * Base adapter that feeds a SectionIndexer's sections both to the rows' own titles and to
 * PinnedHeaderListView's pinned header. Subclasses supply the rows, call setSectionIndexer, and
 * use bindSectionHeader in their row binding. The list calls isSectionStart and
 * configurePinnedHeader while drawing. Until an indexer is set, no row starts a section and the
 * header is left as it is.
 */
package com.nl.launcher.list;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A list adapter whose rows fall into titled sections: the first row of a section shows the
 * section's title beside it, and the list pins the current section's title at its top.
 */
public abstract class IndexedPinnedHeaderListViewAdapter extends BaseAdapter
        implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Null until set; bindSectionHeader reaches it only after isSectionStart has found it
     * non-null.
     */
    private SectionIndexer mIndexer;

    /** The indexer that maps rows to sections (the adapter itself, once its sections are made). */
    public void setSectionIndexer(SectionIndexer indexer) {
        mIndexer = indexer;
    }

    /** The title of the section. */
    public Object getSectionTitle(int section) {
        Object[] sections = mIndexer != null ? mIndexer.getSections() : null;
        // A section outside the array gives null, which the callers show as an empty title.
        if (sections == null || section < 0 || section >= sections.length) {
            return null;
        }
        return sections[section];
    }

    @Override
    public boolean isSectionStart(int position) {
        if (mIndexer == null || position < 0 || position >= getCount()) {
            return false;
        }
        int section = mIndexer.getSectionForPosition(position);
        // For example, with rows 0-4 in section A and rows 5-9 in section B, only rows 0 and 5 are
        // starts.
        return section >= 0 && mIndexer.getPositionForSection(section) == position;
    }

    /** The first row of a section shows its title; the other rows show none. */
    protected void bindSectionHeader(TextView title, int position) {
        if (isSectionStart(position)) {
            Object t = getSectionTitle(mIndexer.getSectionForPosition(position));
            title.setText(t == null ? "" : t.toString());
            title.setVisibility(View.VISIBLE);
        } else {
            title.setText("");
            // INVISIBLE, unlike GONE, keeps the title's space, so rows stay aligned whether or not
            // they start a section.
            title.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        if (mIndexer == null || !(header instanceof TextView)) {
            return;
        }
        Object t = getSectionTitle(mIndexer.getSectionForPosition(position));
        ((TextView) header).setText(t == null ? "" : t.toString());
    }
}
