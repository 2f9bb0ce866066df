/*
 * Serves a fixed list of ready-built Views to a ViewPager. Each page's key object is the View
 * itself, which is why isViewFromObject compares by identity, and pages are added to or removed
 * from the pager container when it asks.
 */
package com.nl.launcher.config;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class PagerViewAdapter extends PagerAdapter {
    List<View> list = new ArrayList<View>();

    /**
     * Keeps the caller's list by reference in place of the default empty list.
     */
    public PagerViewAdapter(ArrayList<View> list) {
        this.list = list;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(list.get(position));
    }

    @Override
    public final boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public final int getCount() {
        return list.size();
    }

    /**
     * Casts the container to ViewPager, so any other container throws ClassCastException; returns
     * the added View as the page key.
     */
    @Override
    public final Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(list.get(position));
        return list.get(position);
    }

    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {

    }

    @Override
    public final Parcelable saveState() {
        // Returning null means the adapter contributes no saved state, and restoreState ignores
        // whatever it is given.
        return null;
    }

    @Override
    public final void startUpdate(View container) {

    }
}
