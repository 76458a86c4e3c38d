/*
 * Interface through which callers hand a Runnable to run on the UI thread.
 */
package com.dalrevo.android.shared.fragments

interface UIThreadDispatcher {
    fun runOnUiThread(action: Runnable)
}
