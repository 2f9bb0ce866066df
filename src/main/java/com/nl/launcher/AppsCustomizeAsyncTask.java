/*
 * Runs one page's work in two stages: the data object's background callback off the main thread,
 * then its post-execute callback with the same object.
 */
package com.nl.launcher;

import android.os.AsyncTask;
import android.os.Process;

/** Runs a page's background callback, then its result callback on the main thread. */
public class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {

    int page;
    AsyncTaskPageData.Type dataType;
    int threadPriority;

    AppsCustomizeAsyncTask(int p, AsyncTaskPageData.Type ty) {
        page = p;
        threadPriority = Process.THREAD_PRIORITY_DEFAULT;
        dataType = ty;
    }

    @Override
    protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
        // The task expects exactly one data object; with any other count it returns null without
        // running the background callback.
        if (params.length != 1) {
            return null;
        }
        // The callback receives the task itself as well as the data, and the same data object is
        // handed on to onPostExecute.
        params[0].doInBackgroundCallback.run(this, params[0]);
        return params[0];
    }

    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        result.postExecuteCallback.run(this, result);
    }
}
