/*
 * Pages through a fixed list of views built in advance by the caller. Each view is itself the key
 * for its page: instantiateItem adds the view to the pager and returns it, isViewFromObject
 * matches by identity, and destroyItem takes the view at that position back out.
 */
package com.welrovan.theme.store;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ThemePagerAdapter extends PagerAdapter{

    List<View> views = new ArrayList<View>();

    public ThemePagerAdapter(ArrayList<View> views) {
        this.views = views;
    }
    
    @Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(this.views.get(position));
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Identity holds because instantiateItem returns the very view it added.
		return view==object;
	}

	@Override
	public final int getCount() {
		return views.size();
	}

	@Override
	public final Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public final void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public final Parcelable saveState() {
		// Returning null means no page state is saved, so restoreState has nothing to read.
		return null;
	}

	@Override
	public final void startUpdate(View container) {
		
	}

}
