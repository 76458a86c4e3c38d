package com.dalrevo.android.vsm.dji.facade

import timber.log.Timber

/**
 * Tells when the DJI SDK has been registered. Only the holder of the emitter returned by
 * [initialize] (the main service, which runs the registration) can mark it registered; everyone
 * else waits for it with [whenDjiSdkRegisteredDo].
 */
object DjiSdkState {

    private val lock = Any()

    private var registered = false

    private val pendingActions = ArrayList<Runnable>()

    /**
     * Starts a new registration round (a new main service): the SDK counts as not registered until
     * the returned emitter marks it. Actions still waiting from an earlier round are dropped, as
     * the objects that queued them went with the earlier service.
     */
    fun initialize(): Emitter {
        synchronized(lock) {
            registered = false
            pendingActions.clear()
        }
        return Emitter()
    }

    /**
     * Runs the action at once on the calling thread when the SDK is already registered,
     * otherwise once, on the thread that marks the registration.
     */
    fun whenDjiSdkRegisteredDo(action: Runnable) {
        synchronized(lock) {
            if (!registered) {
                pendingActions.add(action)
                return
            }
        }
        // Run outside the lock, so an action that takes long does not hold up other threads
        // queuing or marking.
        action.run()
    }

    class Emitter internal constructor() {
        /**
         * Marks the SDK registered and runs the waiting actions in the order they were added. A
         * failing action is logged and does not keep the others from running.
         */
        fun markRegistered() {
            val actions: List<Runnable>
            synchronized(lock) {
                registered = true
                // The actions are copied and cleared under the lock and run outside it; an action
                // added once registered is set runs directly instead, so none is lost or run
                // twice.
                actions = ArrayList(pendingActions)
                pendingActions.clear()
            }
            for (action in actions) {
                try {
                    action.run()
                } catch (e: Throwable) {
                    Timber.e(e, "Action waiting for DJI SDK registration failed.")
                }
            }
        }
    }
}
