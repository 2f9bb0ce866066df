/*
 * Base for tab pages: a FrameLayout with empty lifecycle, refresh, search and activity-result
 * hooks, so each subclass overrides only the ones it needs and callers can invoke any hook on any
 * tab.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TabView extends FrameLayout {

	public TabView(Context context) {
		super(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void init() {

	}

	public void refresh() {

	}

	protected void onLoad(Bundle savedInstanceState) {

	}

	protected void onRelease() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onSearch(String condition) {

	}
}
