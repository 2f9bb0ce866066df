package com.nl.switchwidget;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * Base class of all switches.
 */
public abstract class SwitchBase {
	/**
	 * Subclasses reach the activity only through getContext. Position starts at 0 and changes only
	 * through setPosition.
	 */
	protected String title;
    private int position = 0;
    private Activity activity;
    
    public SwitchBase(Activity activity) {
        this.activity = activity;
    }
    
    public int getPosition() {
        return position;
    }
    
    public final Context getContext() {
        return this.activity;
    }
    
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * No-op by default; subclasses override it to react to a reorder.
     */
    public void onSwap(int old, int cur) {
    }
    
    public abstract String getTitle();
    public abstract void bindIcon(ImageView view);
    public abstract void performAction();
    public abstract void release();
}
