/*
 * Lets PagedView check whether a page holds items, and empty it.
 */
package com.nl.launcher;

/** A page of a {@link PagedView} whose items can be dropped while it is out of sight. */
public interface Page {
    int getPageChildCount();

    void removeAllViewsOnPage();
}
