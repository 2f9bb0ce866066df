/*
 * A single callback with no arguments; the caller decides when the row is out of date.
 */
package com.nl.launcher;

/** Told when the drawer's suggestion row (recent and new apps) should be rebuilt. */
public interface SuggestAppsUpdate {
    void onUpdateSuggest();
}
