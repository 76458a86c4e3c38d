/*
 * Runs each upload phase by adding a temporary operator listener whose upload events complete a
 * CompletableDeferred. It then makes the SDK calls through call, which suspends until each
 * completion callback arrives, and awaits the deferred. A finally block removes the temporary
 * listener whether the phase succeeds or throws. startWaypointMissionIfNeeded is meant to follow a
 * completed upload, and reaches the operator again through the same getter.
 */
package com.dalrevo.android.vsm.dji.facade

import com.dalrevo.android.maps.mission.MissionProxy
import dji.common.error.DJIWaypointV2Error
import dji.common.mission.waypointv2.Action.ActionState
import dji.common.mission.waypointv2.Action.ActionUploadEvent
import dji.common.mission.waypointv2.Action.WaypointV2Action
import dji.common.mission.waypointv2.WaypointV2Mission
import dji.common.mission.waypointv2.WaypointV2MissionState
import dji.common.mission.waypointv2.WaypointV2MissionUploadEvent
import dji.common.util.CommonCallbacks.CompletionCallback
import dji.sdk.mission.MissionControl
import dji.sdk.mission.waypoint.WaypointV2ActionListener
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import dji.sdk.mission.waypoint.WaypointV2MissionOperatorListener
import dji.sdk.products.Aircraft
import kotlinx.coroutines.CompletableDeferred
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Uploads a waypoint V2 mission in two phases: the waypoints (load, upload, wait until the
 * aircraft holds them), then the actions. Each phase ends with an exception when the SDK reports
 * an error. The mission's event listener is kept registered with the operator, so the mission's
 * execution events reach it after the upload.
 */
class WaypointV2MissionUploader(
    private val missionEventListener: WaypointV2MissionOperatorListener,
    private val settings: Settings
) {
    /**
     * Names of the upload phases, as the logs and errors show them.
     */
    class Settings(
        val uploadingWaypointsPhaseName: String,
        val uploadingActionsPhaseName: String
    )

    /**
     * Reads the operator from MissionControl on each access; throws IllegalStateException when the
     * SDK has none.
     */
    private val operator: WaypointV2MissionOperator
        get() = checkNotNull(MissionControl.getInstance().waypointMissionV2Operator) {
            "No waypoint V2 mission operator."
        }

    suspend fun upload(mission: WaypointV2Mission, actions: List<WaypointV2Action>?) {
        // Read once, so every call of this upload goes to the same operator.
        val operator = operator
        operator.addWaypointEventListener(missionEventListener)
        if (missionEventListener is WaypointV2ActionListener) {
            operator.addActionListener(missionEventListener)
        }

        Timber.i("%s...", settings.uploadingWaypointsPhaseName)
        // The first terminal event settles it; later complete or completeExceptionally calls on an
        // already completed deferred have no effect.
        val waypointsUploaded = CompletableDeferred<Unit>()
        val waypointsListener = object : WaypointV2MissionOperatorListener {
            override fun onUploadUpdate(event: WaypointV2MissionUploadEvent) {
                val error = event.error
                if (error != null) {
                    waypointsUploaded.completeExceptionally(phaseFailure(settings.uploadingWaypointsPhaseName, error))
                } else if (event.currentState == WaypointV2MissionState.READY_TO_EXECUTE) {
                    waypointsUploaded.complete(Unit)
                }
            }

            override fun onDownloadUpdate(event: dji.common.mission.waypointv2.WaypointV2MissionDownloadEvent) {}
            override fun onExecutionUpdate(event: dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent) {}
            override fun onExecutionStart() {}
            override fun onExecutionFinish(error: DJIWaypointV2Error?) {}
            override fun onExecutionStopped() {}
        }
        // Added before loadMission, so no upload event from these calls is missed.
        operator.addWaypointEventListener(waypointsListener)
        try {
            // Load and then upload, in this order. An error callback throws here, skips the await
            // and goes straight to the finally.
            call(settings.uploadingWaypointsPhaseName) { operator.loadMission(mission, it) }
            call(settings.uploadingWaypointsPhaseName) { operator.uploadMission(it) }
            waypointsUploaded.await()
        } finally {
            operator.removeWaypointListener(waypointsListener)
        }

        // Null or empty actions end the upload once the waypoints are held.
        if (actions.isNullOrEmpty()) {
            return
        }

        Timber.i("%s...", settings.uploadingActionsPhaseName)
        val actionsUploaded = CompletableDeferred<Unit>()
        val actionsListener = object : WaypointV2ActionListener {
            override fun onUploadUpdate(event: ActionUploadEvent) {
                val error = event.error
                if (error != null) {
                    actionsUploaded.completeExceptionally(phaseFailure(settings.uploadingActionsPhaseName, error))
                } else if (event.currentState == ActionState.READY_TO_EXECUTE) {
                    actionsUploaded.complete(Unit)
                }
            }

            override fun onDownloadUpdate(event: dji.common.mission.waypointv2.Action.ActionDownloadEvent) {}
            override fun onExecutionUpdate(event: dji.common.mission.waypointv2.Action.ActionExecutionEvent) {}
            override fun onExecutionStart(actionId: Int) {}
            override fun onExecutionFinish(actionId: Int, error: DJIWaypointV2Error?) {}
        }
        operator.addActionListener(actionsListener)
        try {
            // Runs only after the waypoint phase has finished.
            call(settings.uploadingActionsPhaseName) { operator.uploadWaypointActions(actions, it) }
            actionsUploaded.await()
        } finally {
            operator.removeActionListener(actionsListener)
        }
    }

    /**
     * An upload made while the aircraft is in the air replaces the route it flies, so the new
     * mission is started at once; on the ground the mission waits for the start command.
     */
    suspend fun startWaypointMissionIfNeeded(mission: WaypointV2Mission, missionProxy: MissionProxy, aircraft: Aircraft?) {
        // A missing aircraft, flight controller or state counts as not flying, so nothing is
        // started.
        val isFlying = aircraft?.flightController?.state?.isFlying ?: false
        if (!isFlying) {
            return
        }
        Timber.i("Starting mission '%s' (%d waypoints) in the air.", missionProxy.currentMissionName, mission.waypointCount)
        call("Start mission") { operator.startMission(it) }
    }

    /**
     * Bridges a completion callback to suspension: a null error resumes, any other error resumes
     * with the phase's exception. f must call the callback exactly once, since resuming a
     * continuation twice throws.
     */
    private suspend fun call(phaseName: String, f: (CompletionCallback<DJIWaypointV2Error>) -> Unit) =
        suspendCoroutine<Unit> { continuation ->
            f(CompletionCallback { error ->
                if (error == null) {
                    continuation.resume(Unit)
                } else {
                    continuation.resumeWithException(phaseFailure(phaseName, error))
                }
            })
        }

    /**
     * Shared by the callback errors and the upload-event errors, so every phase failure is logged
     * with its phase name.
     */
    private fun phaseFailure(phaseName: String, error: DJIWaypointV2Error): Exception {
        Timber.w("%s failed: %s", phaseName, error.description)
        return asException(error)
    }
}
