/*
 * Declares a single callback that receives an AppsCustomizeAsyncTask together with its
 * AsyncTaskPageData.
 */
package com.evbetec.bazooka;

interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}
