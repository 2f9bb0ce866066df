package com.nl.slidingmenu.lib.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingPreferenceActivity extends PreferenceActivity {

	private SlidingHelper helper;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// PreferenceActivity.onCreate calls setContentView, which this class overrides to use the
		// helper, so the helper must exist before super.onCreate runs.
		helper = new SlidingHelper(this);
		super.onCreate(savedInstanceState);
		// init runs after super, so it sees the activity in its created state.
		helper.init();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		helper.onPostCreate(savedInstanceState);
	}

	/**
	 * Finds a view by its id. This will look in both the above content as well as the behind menu.
	 */
	public View findViewById(int id) {
		// A view in the above content shadows one with the same id in the menu.
		View v = super.findViewById(id);
		if (v != null) return v;
		return helper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		helper.onSaveInstanceState(outState);
	}

	/**
	 * Sets the above content view to the given layout resource.
	 * @param id the resource identifier of the layout
	 */
	public void setContentView(int id) {
		// With a null root the inflated root's layout params are ignored in favour of
		// MATCH_PARENT.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	/**
	 * Sets the above content view to the given View.
	 * @param view The desired content to display.
	 */
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the above content view to the given View, with the given LayoutParams.
	 * @param view The desired content to display.
	 * @param params Layout parameters for the view.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		// Every content overload ends here, including the call made from inside
		// PreferenceActivity.onCreate.
		helper.attachContent(view);
	}

	/**
	 * Sets the behind content view to an explicit view.
	 * @param view The desired content to display.
	 */
	public void setBehindContentView(View view) {
		ViewGroup.LayoutParams params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		helper.setBehindContent(view);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = helper.onKeyUp(keyCode);
		return !b ? super.onKeyUp(keyCode, event) : b;
	}
}
