/*
 * Stands between the app and the SDK's waypoint V2 mission operator. Each call is logged with its
 * arguments and then handed on, either straight to the wrapped operator or to a closure object
 * built around it. For calls with a completion callback, logged puts a wrapper in front that logs
 * the result before passing it on to the caller's callback. Instances come from wrap, which turns
 * a null operator into a null wrapper.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.mission.waypointv2.WaypointV2Mission
import dji.common.mission.waypointv2.WaypointV2MissionState
import dji.common.util.CommonCallbacks.CompletionCallback
import dji.sdk.mission.waypoint.WaypointV2ActionListener
import dji.sdk.mission.waypoint.WaypointV2MissionOperatorListener

import timber.log.Timber

/**
 * Wraps the SDK's waypoint V2 mission operator so each call, and the result each callback gets,
 * is logged before it is passed through unchanged.
 */
class WaypointV2MissionOperator private constructor(
    private val base: dji.sdk.mission.waypoint.WaypointV2MissionOperator
) {

    /**
     * Read straight from the wrapped operator on every access and not logged, so each read
     * reflects the operator at that moment.
     */
    val currentState: WaypointV2MissionState?
        get() = base.currentState

    val loadedMission: WaypointV2Mission?
        get() = base.loadedMission

    /**
     * The listener is logged by its toString and then registered directly on the wrapped operator.
     */
    fun addWaypointEventListener(listener: WaypointV2MissionOperatorListener) {
        Timber.d("Called 'addWaypointEventListener' {listener: '%s'}.", listener)

        base.addWaypointEventListener(listener)
    }

    fun removeWaypointListener(listener: WaypointV2MissionOperatorListener) {
        Timber.d("Called 'removeWaypointListener' {listener: '%s'}.", listener)

        // A new closure object is made around the operator for each call; nothing is kept between
        // calls.
        WaypointV2MissionOperatorRemoveWaypointListenerClosure(base).invoke(listener)
    }

    fun addActionListener(listener: WaypointV2ActionListener) {
        Timber.d("Called 'addActionListener' {listener: '%s'}.", listener)

        base.addActionListener(listener)
    }

    fun removeActionListener(listener: WaypointV2ActionListener) {
        Timber.d("Called 'removeActionListener' {listener: '%s'}.", listener)

        WaypointV2MissionOperatorRemoveActionListenerClosure(base).invoke(listener)
    }

    fun startMission(callback: CompletionCallback<DJIWaypointV2Error?>?) {
        Timber.d("Called 'startMission'.")

        // The wrapper is passed even when the caller gives no callback, so the result is still
        // logged.
        WaypointV2MissionOperatorStartMissionClosure(base).invoke(logged("startMission", callback))
    }

    fun stopMission(callback: CompletionCallback<DJIWaypointV2Error?>?) {
        Timber.d("Called 'stopMission'.")

        WaypointV2MissionOperatorStopMissionClosure(base).invoke(logged("stopMission", callback))
    }

    fun interruptMission(callback: CompletionCallback<DJIWaypointV2Error?>?) {
        Timber.d("Called 'interruptMission'.")

        WaypointV2MissionOperatorInterruptMissionClosure(base).invoke(logged("interruptMission", callback))
    }

    fun recoverMission(callback: CompletionCallback<DJIWaypointV2Error?>?) {
        Timber.d("Called 'recoverMission'.")

        WaypointV2MissionOperatorRecoverMissionClosure(base).invoke(logged("recoverMission", callback))
    }

    /**
     * The speed is logged and passed on as given.
     */
    fun setAutoFlightSpeed(speed: Float, callback: CompletionCallback<DJIWaypointV2Error?>?) {
        Timber.d("Called 'setAutoFlightSpeed' {speed: '%s'}.", speed)

        WaypointV2MissionOperatorSetAutoFlightSpeedClosure(base).invoke(speed, logged("setAutoFlightSpeed", callback))
    }

    /**
     * The result is logged first, then handed to the caller's callback (when there is one).
     */
    private fun logged(name: String, callback: CompletionCallback<DJIWaypointV2Error?>?) =
        CompletionCallback<DJIWaypointV2Error> { error ->
            Timber.d("Result of '%s' {error: '%s'}.", name, error?.description)

            // Runs after the result is logged. A null error, which the SDK's completion callbacks
            // use for success, is passed on as null.
            callback?.onResult(error)
        }

    companion object {
        /**
         * Returns null for a null operator (no aircraft that flies waypoint V2 missions), so
         * callers get null instead of a wrapper around nothing.
         */
        @JvmStatic
        fun wrap(base: dji.sdk.mission.waypoint.WaypointV2MissionOperator?): WaypointV2MissionOperator? {
            if (base == null) {
                return null
            }

            return WaypointV2MissionOperator(base)
        }
    }
}
