/*
 * Groups several subscriptions so one unsubscribe call releases them all; adding and unsubscribing
 * lock the same set.
 */
package com.dalrevo.common.events

class CompositeEventSubscription : EventSubscription {
    private val subscriptions = mutableSetOf<EventSubscription>()

    override fun unsubscribe() {
        synchronized(subscriptions) {
            for (subscription in subscriptions) {
                subscription.unsubscribe()
            }
            // Emptied after the pass, so a repeated unsubscribe does not reach the same
            // subscriptions again.
            subscriptions.clear()
        }
    }

    operator fun plusAssign(subscription: EventSubscription) {
        synchronized(subscriptions) {
            subscriptions.add(subscription)
        }
    }
}
