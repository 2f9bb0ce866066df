package com.nl.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Activity that hosts a sliding menu. Set the content of the menu with
 * {@link #setBehindContentView(View)}.
 */
public class SlidingActivity extends AppCompatActivity {

	/**
	 * Set in onCreate; every other override calls through it, so none of them may run before
	 * onCreate.
	 */
	private SlidingHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new SlidingHelper(this);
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
		// The above content is searched first, so when the content and the menu share an id the
		// content's view is returned and the helper is only asked on a miss.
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
	 */
	public void setContentView(int id) {
		// With a null root the layout's own root layout params are dropped, and the view is given
		// MATCH_PARENT in both directions instead.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	/**
	 * Sets the above content view to the given View.
	 */
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the above content view to the given View, with the given LayoutParams.
	 */
	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		// Every setContentView overload ends here, so the helper is handed each above view,
		// inflated layouts included.
		super.setContentView(v, params);
		helper.attachContent(v);
	}

	/**
	 * Sets the behind menu view.
	 */
	public void setBehindContentView(View v) {
		ViewGroup.LayoutParams params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		helper.setBehindContent(v);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A key the helper consumes never reaches the activity's own handling.
		boolean b = helper.onKeyUp(keyCode);
		return !b ? super.onKeyUp(keyCode, event) : b;
	}
}
