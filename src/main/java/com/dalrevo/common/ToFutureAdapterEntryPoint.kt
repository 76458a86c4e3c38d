package com.dalrevo.common

import com.dalrevo.common.diagnostics.EntryPoint

/**
 * Safe to cast to EntryPoint
 */
class ToFutureAdapterEntryPoint: EntryPoint() {
    /**
     * Captured at construction, so the trace reflects whoever created this entry point.
     */
    private val fullStackTrace: Array<StackTraceElement> = Thread.currentThread().stackTrace

    /**
     * Drops the two frames added by capturing itself, leaving the creator as the top frame.
     */
    override fun getStackTrace(): Array<StackTraceElement> {
        // removing the first two frames of the captured trace
        // (java.lang.Thread.getStackTrace and com.dalrevo.common.ToFutureAdapterEntryPoint.<init>)
        val list = fullStackTrace.toMutableList()
        repeat(2) {
            list.removeFirst()
        }
        return list.toTypedArray()
    }
}
