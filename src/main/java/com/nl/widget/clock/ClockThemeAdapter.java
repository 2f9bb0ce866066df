/*
 * Binds clock theme items to grid cells. Each cell is inflated from a shared item layout, and its
 * container gets the item's prepared view or a freshly inflated one. An icon marks the applied
 * theme. release detaches the adapter from its inflaters and empties the item list.
 */
package com.nl.widget.clock;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrovan.nl.R;

import java.util.List;

public final class ClockThemeAdapter extends BaseAdapter {
	private List<ClockThemeItem> items;
	private LayoutInflater inflater;
	private LayoutInflater themeInflater;

	public ClockThemeAdapter(LayoutInflater inflater, List<ClockThemeItem> items,
			LayoutInflater themeInflater) {
		this.items = items;
		this.inflater = inflater;
		this.themeInflater = themeInflater;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clock_theme_list_item, parent, false);
		}

		// Cells are recycled, so the container is emptied before this item's view goes in.
		FrameLayout clockInfo = (FrameLayout) convertView.findViewById(R.id.kk_clock_info);
		(clockInfo).removeAllViews();

		ClockThemeItem item = items.get(position);
		if (item.view != null) {
			// Detach the cached view from its previous cell before reusing it
			ViewParent parentView = item.view.getParent();
			// A view can have only one parent, so addView would throw if the cached view were
			// still attached to an older cell.
			if (parentView != null) {
				((ViewGroup) parentView).removeView(item.view);
			}
			clockInfo.addView(item.view);
		} else {
			// With no prepared view, the layout is inflated by the inflater of the package its id
			// belongs to.
			if (item.fromThemePackage) {
				clockInfo.addView(themeInflater.inflate(item.layoutId, null));
			} else {
				clockInfo.addView(inflater.inflate(item.layoutId, null));
			}
		}

		if (TextUtils.equals(item.themeKey,
				"kk_clock_theme_key_default_more")) {
			View infoView = convertView.findViewById(R.id.kk_clock_info_view);
			infoView.setBackgroundResource(R.drawable.switcher_clock_more_selector);
		}

		convertView.setTag(item.themeKey);

		ImageView themeIcon = (ImageView) convertView.findViewById(R.id.kk_clock_apply_icon);
		// A recycled cell may still show the previous item's icon, so both branches set the
		// visibility.
		if (item.applied) {
			themeIcon.setVisibility(View.VISIBLE);
			themeIcon.setImageResource(R.drawable.theme_apply_icon);
		} else {
			themeIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Clears every item's fields and then the list itself. The list is the one the activity passed
	 * in, so the activity's list is emptied too, and getCount returns 0 afterwards.
	 */
	public final void release() {
		inflater = null;
		themeInflater = null;

		if (items != null) {
			for (ClockThemeItem item : items) {
				item.themeKey = null;
				item.layoutId = 0;
				item.applied = false;
				item.view = null;
				item.fromThemePackage = false;
			}

			items.clear();
			items = null;
		}
	}
}
