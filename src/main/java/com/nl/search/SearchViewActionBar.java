/*
 * An activity that puts a search box in its action bar, opens the keyboard on it, and closes
 * itself once it loses window focus, is paused or the screen turns off. onCreate registers a
 * screen-off receiver, and onDestroy unregisters it. onCreateOptionsMenu builds the search view,
 * picks its searchable configuration and gives it focus. Every exit path goes through
 * hideSearchAndFinish, which hides the keyboard before finishing.
 */
package com.nl.search;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.nl.analytics.EventLogger;
import com.welrovan.nl.R;

import java.util.List;

public class SearchViewActionBar
  extends Activity
  implements SearchView.OnQueryTextListener
{
  private SearchView searchView;
  private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver()
  {
    public final void onReceive(Context context, Intent intent)
    {
      if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
        hideSearchAndFinish();
      }
    }
  };
  
  /**
   * Hides the keyboard from the search view's window, then finishes; any exception from either
   * call is swallowed.
   */
  protected final void hideSearchAndFinish()
  {
    try
    {
      ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
      finish();
    }
    catch (Exception e) {}
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(null);
    // A window feature has to be requested before setContentView adds content, so this call must
    // stay above the layout call.
    getWindow().requestFeature(8);
    setContentView(R.layout.searchview_actionbar);
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.SCREEN_OFF");
    registerReceiver(screenOffReceiver, filter);
  }
  
  protected void onDestroy()
  {
    if (screenOffReceiver != null) {
      try
      {
        unregisterReceiver(screenOffReceiver);
      }
      catch (Exception e) {}
    }
    super.onDestroy();
  }
  
  protected void onPause()
  {
    super.onPause();
    EventLogger.onPause(this);
    hideSearchAndFinish();
  }
  
  protected void onResume()
  {
    super.onResume();
    EventLogger.onResume(this);
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.searchview_in_menu, menu);
    searchView = (SearchView)menu.findItem(R.id.action_search).getActionView();
    searchView.setIconifiedByDefault(false);
    SearchManager searchManager = (SearchManager)getSystemService("search");
    if (searchManager != null)
    {
      List<SearchableInfo> globalSearchables = searchManager.getSearchablesInGlobalSearch();
      // The activity's own searchable is the fallback used when no global searchable matches the
      // loop below.
      SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
      // use the last global searchable whose suggestions come from the applications provider
      for (SearchableInfo info : globalSearchables)
      {
        if ((info.getSuggestAuthority() != null) && (info.getSuggestAuthority().startsWith("applications"))) {
          searchableInfo = info;
        }
      }
      // The search view is configured only when the search service is available; otherwise it
      // keeps its defaults.
      searchView.setSearchableInfo(searchableInfo);
    }
    searchView.setFocusable(true);
    searchView.setFocusableInTouchMode(true);
    searchView.requestFocus();
    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService("input_method");
    inputMethodManager.showSoftInput(searchView, 2);
    inputMethodManager.toggleSoftInput(2, 2);
    searchView.setQueryRefinementEnabled(true);
    searchView.setOnQueryTextListener(this);
    super.onCreateOptionsMenu(menu);
    // Returning true lets the inflated menu, and with it the search view, be displayed.
    return true;
  }
  
  public boolean onQueryTextChange(String newText)
  {
    // Returning false leaves text changes to the SearchView's default handling.
    return false;
  }
  
  public boolean onQueryTextSubmit(String query)
  {
    // Returning false lets the SearchView handle submission itself, using the searchable set
    // above.
    return false;
  }
  
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    if (!hasFocus) {
      hideSearchAndFinish();
    }
  }
}
