package com.evbetec.bazooka;

/**
 * A task that loads a page of the apps customize pane.
 */
class AppsCustomizeAsyncTask {
}
