/*
 * Declares one step of a page's preview-loading task.
 */
package com.nl.launcher;

/** One step (background or result) of loading a page's widget previews. */
public interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}
