@file:JvmName("EntryPointKt")

package com.dalrevo.common.diagnostics

import java.util.WeakHashMap

/**
 * Weak keys let an exception and its entry point be collected together; the map itself is not
 * thread-safe.
 */
private val entryPointByException = WeakHashMap<Throwable, EntryPoint>()

/**
 * Reads under the lock that guards writes, and returns null when none was set.
 */
public fun Throwable.getEntryPoint(): EntryPoint? =
    synchronized(entryPointByException) { entryPointByException.get(this) }

/**
 * Each throwable can be given an entry point at most once; a second call fails.
 */
@Throws(IllegalStateException::class)
public fun Throwable.initEntryPoint(value: EntryPoint) {
    // The check and the put happen under one lock, so two threads cannot both initialize the same
    // throwable.
    synchronized(entryPointByException) {
        if (entryPointByException.containsKey(this))
            throw IllegalStateException("Entry point is already initialized.")

        entryPointByException.put(this, value)
    }
}
