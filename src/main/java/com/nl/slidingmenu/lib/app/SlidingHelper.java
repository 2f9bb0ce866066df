package com.nl.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nl.slidingmenu.lib.SlidingMenu;

/**
 * The part the sliding activities share: it keeps the above content and the behind menu, and once
 * the activity is created it moves the content into the SlidingMenu, in place of the content in
 * the activity's content frame.
 */
class SlidingHelper {

    private static final String KEY_MENU_SHOWING = "SlidingActivityHelper.open";

    private final Activity mActivity;
    private SlidingMenu mSlidingMenu;
    private View mViewAbove;
    private View mViewBehind;
    private boolean mAttached;

    SlidingHelper(Activity activity) {
        mActivity = activity;
    }

    void init() {
        mSlidingMenu = new SlidingMenu(mActivity);
    }

    void onPostCreate(Bundle savedInstanceState) {
        // Without a menu behind, the content stays where it is.
        if (mViewBehind == null || mViewAbove == null) {
            return;
        }
        attach();
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_SHOWING)) {
            mSlidingMenu.showMenu(false);
        } else {
            mSlidingMenu.showContent(false);
        }
    }

    /** Moves the above content into the sliding menu, which takes its place in the content frame. */
    private void attach() {
        if (mAttached || mViewAbove == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mViewAbove.getParent();
        ViewGroup.LayoutParams lp = mViewAbove.getLayoutParams();
        if (parent != null) {
            parent.removeView(mViewAbove);
        }
        mSlidingMenu.setContent(mViewAbove);
        if (parent != null) {
            parent.addView(mSlidingMenu, lp != null ? lp : new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mAttached = true;
    }

    View findViewById(int id) {
        if (mSlidingMenu != null) {
            return mSlidingMenu.findViewById(id);
        }
        return null;
    }

    void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU_SHOWING, mSlidingMenu.isMenuShowing());
    }

    /** Called with each view set as the above content. */
    void attachContent(View v) {
        if (mAttached && mViewAbove != v) {
            // The content was replaced after attaching: it goes into the menu's front.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
                if (mSlidingMenu.getParent() == null) {
                    parent.addView(mSlidingMenu);
                }
            }
            mSlidingMenu.setContent(v);
        }
        mViewAbove = v;
    }

    void setBehindContent(View v) {
        mViewBehind = v;
        mSlidingMenu.setMenu(mViewBehind);
    }

    SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /** Back closes the menu while it shows. */
    boolean onKeyUp(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
            return true;
        }
        return false;
    }
}
