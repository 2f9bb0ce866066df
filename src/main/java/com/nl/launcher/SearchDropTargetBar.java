/*
 * Swaps the search bar for the delete target during drags. setup must be called after inflation,
 * because it wires the views that onFinishInflate found and registers the bar and the delete
 * target with the drag controller. A drag start always hides the search bar. A drag end brings it
 * back only if hideSearchBar has not been called since the last showSearchBar.
 */
package com.nl.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.example.search.SearchActivity;
import com.welrovan.nl.R;

/**
 * The bar at the top of the desktop: the search bar, which gives way to the delete target while
 * an item is dragged.
 */
public class SearchDropTargetBar extends FrameLayout implements DragController.DragListener {

    private View mQSBSearchBar;
    private DeleteDropTarget mDeleteDropTarget;
    /**
     * Remembers an explicit hide, so onDragEnd does not bring the bar back.
     */
    private boolean mIsSearchBarHidden;

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mQSBSearchBar = findViewById(R.id.qsb_search_bar);
        mDeleteDropTarget = (DeleteDropTarget) findViewById(R.id.delete_target_text);
        // The delete target stays gone until a drag starts.
        mDeleteDropTarget.setVisibility(GONE);
    }

    void setup(final Launcher launcher, DragController dragController) {
        // A tap on the search bar opens the search page.
        mQSBSearchBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(launcher, false);
            }
        });
        // A long press asks whether to take the bar off the desktop.
        mQSBSearchBar.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                launcher.showRemoveSearchBarDialog();
                return true;
            }
        });
        dragController.addDragListener(this);
        // The delete target is both a listener and a drop target, so it hears drag start and end
        // and can accept the dropped item.
        dragController.addDragListener(mDeleteDropTarget);
        dragController.addDropTarget(mDeleteDropTarget);
        mDeleteDropTarget.setLauncher(launcher);
    }

    public void hideSearchBar() {
        mIsSearchBarHidden = true;
        // INVISIBLE keeps the bar's space, while the delete target uses GONE.
        mQSBSearchBar.setVisibility(INVISIBLE);
    }

    public void showSearchBar() {
        mIsSearchBarHidden = false;
        mQSBSearchBar.setVisibility(VISIBLE);
    }

    @Override
    public void onDragStart(DragSource source, Object info) {
        mQSBSearchBar.setVisibility(INVISIBLE);
        mDeleteDropTarget.setVisibility(VISIBLE);
    }

    @Override
    public void onDragEnd() {
        mDeleteDropTarget.setVisibility(GONE);
        if (!mIsSearchBarHidden) {
            mQSBSearchBar.setVisibility(VISIBLE);
        }
    }
}
