package com.nl.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nl.slidingmenu.lib.SlidingMenu;

/**
 * SlidingFragmentActivity is used to integrate a SlidingMenu into your application. This is a modified version
 * of FragmentActivity which allows to add a menu.
 * 
 *         <ul>
 *         <li>{@link #setBehindContentView} - sets the content of your menu</li>
 *         <li>{@link #getSlidingMenu} - returns an instance of the SlidingMenu for configuration</li>
 *         </ul>
 * 
 */
public class SlidingFragmentActivity extends FragmentActivity {

	/**
	 * Created in onCreate; all later callbacks and getSlidingMenu depend on it being set.
	 */
	private SlidingHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SlidingHelper(this);
		mHelper.init();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * Finds a view by its id. This will look in both the above content as well as the behind menu.
	 */
	public View findViewById(int id) {
		// Content is looked up first; the helper is asked only when the content has no view with
		// this id, so a duplicate id resolves to the content.
		View v = super.findViewById(id);
		if (v != null) return v;
		return mHelper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}

	/**
	 * Sets the above content view to the given layout resource.
	 */
	public void setContentView(int id) {
        // Inflating with a null root ignores the layout root's params, so the view always fills
        // its parent.
        setContentView(getLayoutInflater().inflate(id, null));
	}

	/**
	 * Sets the above content view to the given View with MATCH_PARENT layout params.
	 */
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the above content view to the given View, with the given LayoutParams.
	 */
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		// All content overloads funnel here so the helper is always handed the view that was
		// installed.
		super.setContentView(v, params);
		mHelper.attachContent(v);
	}

	/**
	 * Sets the behind view.
	 */
	public void setBehindContentView(View v) {
		ViewGroup.LayoutParams params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		mHelper.setBehindContent(v);
	}

	/**
	 * @return The SlidingMenu
	 */
	public final SlidingMenu getSlidingMenu() {
		// Only valid after onCreate, since the helper is created there.
		return mHelper.getSlidingMenu();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = mHelper.onKeyUp(keyCode);
		// The helper gets the key first; a consumed key skips the framework's handling.
		return !b ? super.onKeyUp(keyCode, event) : b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
