package com.evbetec.bazooka;

/**
 * The data a page task runs with.
 */
class AsyncTaskPageData {
}
