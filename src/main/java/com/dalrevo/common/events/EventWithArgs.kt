/*
 * Event carrying one argument, defined by its add and remove operators, with subscribe, subscribe2
 * and handleOnce built on them as defaults. The Emitter holds the only raisable implementation and
 * hands out its subscribe-only side, while createStub yields an event that drops every listener
 * and so never fires.
 */
package com.dalrevo.common.events

import com.dalrevo.common.auxiliary.RunnableWithArg
import java.util.concurrent.CopyOnWriteArraySet

interface EventWithArgs<T> {
    interface HandleOnceSubscription {
        fun cancel()
    }

    /**
     * Add a listener.
     * Listener will be removed on first event invocation.
     */
    fun handleOnce(action: RunnableWithArg<T>): HandleOnceSubscription {
        return OnceEventHandler(this, action)
    }

    fun subscribe(listener: RunnableWithArg<T>): EventWithArgs<T> {
        this += listener
        return this
    }

    /**
     * Unlike subscribe, returns a handle whose unsubscribe removes this handler from this event.
     */
    fun subscribe2(handler: RunnableWithArg<T>) : EventSubscription {
        this += handler

        return object : EventSubscription {
            override fun unsubscribe() {
                this@EventWithArgs -= handler
            }
        }
    }

    operator fun plusAssign(listener: RunnableWithArg<T>)

    operator fun minusAssign(listener: RunnableWithArg<T>)

    companion object {
        // Subscriptions made on a stub, including handleOnce, are discarded and never invoked.
        fun <T> createStub(): EventWithArgs<T> = object : EventWithArgs<T> {
            override fun plusAssign(listener: RunnableWithArg<T>) {
            }

            override fun minusAssign(listener: RunnableWithArg<T>) {
            }
        }
    }

    class Emitter<T>() {
        private val _event = EventWithArgsImpl<T>()
        val event: EventWithArgs<T> get() = _event

        operator fun invoke(value: T) {
            _event.raise(value)
        }
    }

    private class EventWithArgsImpl<T> : EventWithArgs<T> {
        private val listeners = CopyOnWriteArraySet<RunnableWithArg<T>>()

        override fun plusAssign(listener: RunnableWithArg<T>) {
            listeners.add(listener)
        }

        override fun minusAssign(listener: RunnableWithArg<T>) {
            listeners.remove(listener)
        }

        fun raise(value: T) {
            // CopyOnWriteArraySet iteration sees a snapshot, so listeners added or removed during
            // a raise do not change who is called in it.
            for (listener in listeners) {
                listener.run(value)
            }
        }
    }

    private class OnceEventHandler<T>(
        val event: EventWithArgs<T>,
        val handler: RunnableWithArg<T>
    ) : RunnableWithArg<T>, EventWithArgs.HandleOnceSubscription {
        init {
            event += this
        }

        /**
         * Removing first means a raise started inside the handler already sees the set without
         * this wrapper.
         */
        override fun run(arg: T) {
            event -= this
            handler.run(arg)
        }

        override fun cancel() {
            event -= this
        }
    }
}
