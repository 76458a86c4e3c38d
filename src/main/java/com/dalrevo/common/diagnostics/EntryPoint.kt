/*
 * Describes a place where execution was entered, as a captured stack trace; toString renders a
 * header line, then one tab-indented "at" line per frame.
 */
package com.dalrevo.common.diagnostics

abstract class EntryPoint {
    abstract fun getStackTrace() : Array<StackTraceElement>
    override fun toString(): String {
        val builder = StringBuilder()
        val lineSep = System.getProperty("line.separator")
        builder.append("Entry point:").append(lineSep)
        val elements = getStackTrace()
        for (i in elements.indices)
            builder.append("\tat ").append(elements[i]).append(lineSep)
        return builder.toString()
    }
}
