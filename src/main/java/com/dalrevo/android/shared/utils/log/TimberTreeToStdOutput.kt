/*
 * Sends formatted log entries to the console streams.
 */
package com.dalrevo.android.shared.utils.log

import android.util.Log

class TimberTreeToStdOutput(logLevel: Int): TimberTreeFormatted(logLevel) {

    override fun write(logEntry: String, priority: Int) {
        // Only ERROR goes to stderr; ASSERT, though ranked higher, still prints to stdout.
        if (priority == Log.ERROR) {
            System.err.println(logEntry)
        } else {
            System.out.println(logEntry)
        }
    }
}
