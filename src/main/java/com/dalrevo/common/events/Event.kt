/*
 * Event without arguments: an Emitter owns the Event and exposes it for subscribing, and only the
 * Emitter can fire it because invoke and the constructor are private. Listeners live in a
 * copy-on-write set, so duplicates are ignored and each firing walks a snapshot.
 */
package com.dalrevo.common.events

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Kotlin analog of
 * @see EventWithArgs
 * but without arguments
 */
class Event private constructor() {
    interface HandleOnceSubscription {
        fun cancel()
    }

    private fun invoke() {
        for (listener in listeners) {
            listener.run()
        }
    }

    /**
     * Add a listener.
     * Listener will be removed on first event invocation.
     */
    fun handleOnce(action: Runnable): HandleOnceSubscription {
        return OnceEventHandler(action)
    }

    fun subscribe(listener: Runnable): Event {
        this += listener
        return this
    }

    operator fun plusAssign(listener: Runnable) {
        listeners.add(listener)
    }

    operator fun minusAssign(listener: Runnable) {
        listeners.remove(listener)
    }

    class Emitter() {
        private val _event = Event()
        val event: Event get() = _event

        operator fun invoke() = _event.invoke()
    }

    private val listeners = CopyOnWriteArraySet<Runnable>()


    /**
     * Adds itself on creation and removes itself before running the handler, so the handler runs
     * at most once even if it fires the event again.
     */
    private inner class OnceEventHandler(val handler: Runnable) : Runnable, HandleOnceSubscription {
        init {
            plusAssign(this)
        }

        override fun run() {
            minusAssign(this)
            handler.run()
        }

        override fun cancel() {
            minusAssign(this)
        }
    }
}
