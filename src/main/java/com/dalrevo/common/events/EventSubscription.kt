/*
 * Handle for undoing a subscription; EMPTY does nothing when unsubscribed.
 */
package com.dalrevo.common.events

interface EventSubscription {
    fun unsubscribe()

    companion object {
        @JvmStatic
        val EMPTY = object : EventSubscription {
            override fun unsubscribe() {
            }
        }
    }
}
