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

    /**
     * The toggles written against the state API (bindView, toggle, unbind, queryState, applyState,
     * onStateChanged) reach the view through these three.
     */
    public void bindIcon(ImageView view) {
        bindView(view);
    }

    public void performAction() {
        toggle();
    }

    public void release() {
        unbind();
    }

    public void bindView(ImageView view) {
    }

    public void toggle() {
    }

    public void unbind() {
    }

    /**
     * State is the position under the other name: applying one records it, and the recorded
     * state is the fallback when a subclass cannot read the device.
     */
    public void applyState(int state) {
        setPosition(state);
    }

    public int queryState() {
        return getPosition();
    }

    public void onStateChanged(int orig, int cur) {
        onSwap(orig, cur);
    }
}
