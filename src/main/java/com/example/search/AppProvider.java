/*
 * Declares two sources of app entries, one for recent apps and one for all apps.
 */
package com.example.search;

import com.example.search.model.AppInfo2;

import java.util.ArrayList;

/**
 * 提供应用列表
 */

public interface AppProvider {
	ArrayList<AppInfo2> getRecentApps ();

	ArrayList<AppInfo2> getAllApps ();

}
