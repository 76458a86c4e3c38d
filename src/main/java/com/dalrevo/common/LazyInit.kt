/*
 * Object initialised once, asynchronously, that exposes its current initialisation state.
 */
package com.dalrevo.common

import java8.util.concurrent.CompletableFuture

interface LazyInit {
    val initState: LateInitObjectState

    fun initializeAsync(): CompletableFuture<Void>
}
