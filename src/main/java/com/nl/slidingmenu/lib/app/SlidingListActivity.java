package com.nl.slidingmenu.lib.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SlidingListActivity extends ListActivity {

	private SlidingHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must exist and be initialised before setContentView below, because that
		// override hands the view to the helper.
		helper = new SlidingHelper(this);
		helper.init();

		// ListActivity expects a ListView with the id android.R.id.list; building it here and
		// routing it through setContentView makes the list the above view.
		ListView view = new ListView(this);
		view.setId(android.R.id.list);
		setContentView(view);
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
		// Content first, then the menu; a shared id returns the content's view.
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
		// A null root means the layout's root params are replaced by MATCH_PARENT.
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
		// All content overloads end here, so the helper receives every above view.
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
