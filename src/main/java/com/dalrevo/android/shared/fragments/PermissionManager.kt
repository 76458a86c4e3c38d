/*
 * Interface to check whether a named permission is granted, and to request it with an asynchronous
 * Boolean result.
 */
package com.dalrevo.android.shared.fragments

import java8.util.concurrent.CompletableFuture

interface PermissionManager {
    fun isPermissionGranted(permission: String): Boolean
    fun requestPermission(permission: String): CompletableFuture<Boolean>
}
