package com.dalrevo.common

import java8.util.concurrent.CompletionStage
import java8.util.function.Supplier
import timber.log.Timber

/**
 * Runs asynchronous calls one at a time. A call enqueued while another runs waits; a newer call
 * replaces a waiting one, so after a burst (e.g. a slider being dragged) only the first and the
 * last call run. A failed call does not stop the queue.
 */
class AsyncCallBufferedQueue {

    private val lock = Any()
    private var running = false
    private var pending: Supplier<out CompletionStage<*>>? = null

    fun enqueueCall(call: Supplier<out CompletionStage<*>>) {
        synchronized(lock) {
            if (running) {
                // Replaces any waiting call; the replaced call never runs.
                pending = call
                return
            }
            running = true
        }
        // Started outside the lock so a slow call.get() does not block other enqueuers.
        start(call)
    }

    private fun start(call: Supplier<out CompletionStage<*>>) {
        val stage = try {
            call.get()
        } catch (e: Throwable) {
            Timber.e(e, "The call failed to start.")
            // A throw or a null stage counts as finished, so the queue moves on.
            null
        }
        if (stage == null) {
            onCallFinished()
        } else {
            // Runs on the completing thread, or right here if the stage is already complete.
            stage.whenComplete { _, _ -> onCallFinished() }
        }
    }

    private fun onCallFinished() {
        val next = synchronized(lock) {
            val next = pending
            pending = null
            // running stays true while a pending call is handed over, so no enqueue can start a
            // second call in between.
            if (next == null) running = false
            next
        }
        next?.let { start(it) }
    }
}
