package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.android.vsm.dji.gpr.logic.handlers.OnboardMessageHandler
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * A service that watches for pong messages and notifies listeners
 * when none has been received within the timeout.
 *
 * Pong messages don't have "request-message" identification (such as ids, keys etc.) so the service
 * just handles receiving of any Pong.
 *
 * @property timeoutMilliseconds Time in milliseconds without pong that is treated as connection is broken.
 */
class PongService(
        private val receiver: OnboardMessageReceiver,
        private val timeoutMilliseconds: Long
) {
    /**
     * Represents a class that handles pong service events.
     */
    interface Listener {
        /**
         * Called when the timeout has elapsed since the last pong.
         */
        fun onTimeout()
    }

    /**
     * Timeouts are detected with up to one second of delay beyond timeoutMilliseconds.
     */
    private val checkPeriodMs: Long = 1000

    /**
     * An instance of [Thread] synchronization object.
     *
     * Used by [start] and [stop] methods.
     */
    private val startStopSync = Any()

    /**
     * A timer instance.
     */
    private var timer: ScheduledFuture<*>? = null

    /**
     * Listeners are kept in a plain set, so a duplicate add registers a listener once.
     */
    private val listeners = mutableSetOf<Listener>()

    /**
     * A next time when the timeout is expected.
     */
    private var expirationTime: Long? = null

    /**
     * Handler of received onboard messages.
     */
    private val skyHubHandler = object : OnboardMessageHandler {
        override fun handle(msg: OnboardMessage) {
            onSkyhubMessageReceived(msg)
        }
    }

    /**
     * Called on receiving of any onboard message.
     */
    private fun onSkyhubMessageReceived(msg: OnboardMessage) {
        // Pong message id.
        if (msg.id.toInt() != 4) {
            // Only messages with id 4 (pong) refresh the timeout; all others are ignored.
            return
        }

        onPongReceived()
    }

    /**
     * Called on receiving of pong message.
     * Updates expiration of the timeout.
     */
    private fun onPongReceived() {
        // Each pong pushes the deadline forward, e.g. a pong at 10000 ms with a 5000 ms timeout
        // sets the expiration to 15000 ms.
        expirationTime = System.currentTimeMillis() + timeoutMilliseconds
    }

    /**
     * Starts service.
     *
     * @throws IllegalStateException The service already started.
     */
    fun start(executor: ScheduledExecutorService) {
        synchronized(startStopSync) {
            if (timer != null) {
                throw IllegalStateException("The service already started.")
            }

            receiver.addHandler(skyHubHandler)
            // The timeout starts counting at start, so a missing first pong is detected as well.
            expirationTime = System.currentTimeMillis() + timeoutMilliseconds

            timer = executor.scheduleAtFixedRate(
                    { this.checkExpiration() },
                    checkPeriodMs, checkPeriodMs,
                    TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Stops service.
     *
     * @throws IllegalStateException The service isn't started.
     */
    fun stop() {
        synchronized(startStopSync) {
            val currentTimer = timer
            if (currentTimer == null) {
                throw IllegalStateException("The service isn't started.")
            }

            // Canceling the timer before clearing expirationTime keeps a later tick from firing a
            // timeout after stop.
            currentTimer.cancel(true)
            receiver.removeHandler(skyHubHandler)
            expirationTime = null
            timer = null
        }
    }

    fun addListener(l: Listener) {
        listeners.add(l)
    }

    fun removeListener(l: Listener) {
        listeners.remove(l)
    }

    private fun checkExpiration() {
        val currentExpiration = expirationTime
        if (currentExpiration == null) {
            // No timeout is pending.
            return
        }

        val currentTime = System.currentTimeMillis()
        if (currentTime >= currentExpiration) {
            // Timeout have been reached.
            expirationTime = null
            onTimeout()
        }
    }

    private fun onTimeout() {
        // An exception from one listener is logged and does not prevent the remaining listeners
        // from being notified.
        for (listener in listeners) {
            try {
                listener.onTimeout()
            } catch (e: Exception) {
                Timber.e(e, "The event handler raised an error unexpectedly.")
            }
        }
    }
}
