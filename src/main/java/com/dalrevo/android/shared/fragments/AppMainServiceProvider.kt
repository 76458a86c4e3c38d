/*
 * Interface that exposes a connected service of type T and lets callers register listeners told
 * when it connects or disconnects.
 */
package com.dalrevo.android.shared.fragments

interface AppMainServiceProvider<T> {
    interface ServiceConnectionListener<T> {
        fun onServiceConnected(service: T)
        fun onServiceDisconnected()
    }

    val appMainService: T

    fun addListener(l: ServiceConnectionListener<T>)
    fun removeListener(l: ServiceConnectionListener<T>)
}
