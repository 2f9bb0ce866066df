/*
 * Mutable record of one theme cell: its layout id, theme key, applied flag, cached view and which
 * package's inflater builds it.
 */
package com.nl.widget.clock;

import android.view.View;

public final class ClockThemeItem {
	int layoutId;
	String themeKey;
	boolean applied;
	View view;
	boolean fromThemePackage;

	public ClockThemeItem(int layoutId, String themeKey, boolean applied,
			boolean fromThemePackage) {
		this.layoutId = layoutId;
		this.themeKey = themeKey;
		this.applied = applied;
		this.fromThemePackage = fromThemePackage;
	}
}
