/*
 * Drives DJI Waypoint V2 missions. Each pause, stop, start and resume call is passed to the V2
 * operator taken from MissionControl through wrap; a null SDK error means success, and any other
 * error becomes a user message plus an exception for onError. Connection changes register or
 * remove one shared global event listener and create or cancel the coroutine scope that uploads
 * run in, so uploads only work while an aircraft is connected. When a waypoint is reached,
 * updateLastReachedWpForVehicle maps the device index onto the source mission, takes that
 * waypoint's one-shot actions under actionProcessLock, applies them after releasing the lock, and
 * then notifies listeners. tryLoadMissionState links a mission already loaded on the aircraft back
 * to the matching mission in the proxy.
 */
package com.dalrevo.android.vsm.dji.drone.controller

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalrevo.android.domain.VehicleMission
import com.dalrevo.android.domain.camera.CameraService
import com.dalrevo.android.maps.mission.MissionProxy
import com.dalrevo.android.model.mission.items.MissionItem
import com.dalrevo.android.model.mission.items.command.CameraAttitude
import com.dalrevo.android.model.mission.items.command.CameraMediaFileInfo
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime
import com.dalrevo.android.model.mission.items.command.CameraZoom
import com.dalrevo.android.model.mission.items.command.ChangeSpeed
import com.dalrevo.android.model.mission.items.command.MissionPause
import com.dalrevo.android.model.type.AngleType
import com.dalrevo.android.model.utils.AppUtils
import com.dalrevo.android.model.utils.threads.ThreadUtils
import com.dalrevo.android.model.vehicle.VehicleModel
import com.dalrevo.android.model.vehicle.VehicleModelContainer
import com.dalrevo.android.model.vehicle.type.MissionStatusType
import com.dalrevo.android.model.vehicle.variables.MissionInfo
import com.dalrevo.android.shared.ui.notification.NotificationManager
import com.dalrevo.android.shared.utils.log.ToTimberLogger
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs
import com.dalrevo.android.vsm.dji.adapters.WaypointV2MissionOperator.Companion.wrap
import com.dalrevo.android.vsm.dji.drone.DroneBridge
import com.dalrevo.android.vsm.dji.drone.callback.MissionV2GlobalEventListener
import com.dalrevo.android.vsm.dji.drone.callback.MyFlightControllerUpdateCallback
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionSpecificUtils
import com.dalrevo.android.vsm.dji.facade.asException
import com.dalrevo.android.vsm.dji.facade.WaypointV2MissionUploader
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController
import com.dalrevo.android.vsm.dji.mission.DjiV2VehicleMission
import com.dalrevo.android.vsm.dji.service.OriginLocationService
import com.dalrevo.android.vsm.dji.utils.ModelUtils
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.android.vsm.services.spatial.ElevationService
import com.dalrevo.common.ToFutureAdapter.Companion.asFuture
import com.dalrevo.common.auxiliary.RunnableWithArg
import com.dalrevo.common.auxiliary.RunnableWithArg3

import dji.common.error.DJIWaypointV2Error
import dji.common.mission.waypointv2.WaypointV2MissionState
import dji.common.util.CommonCallbacks.CompletionCallback
import dji.sdk.mission.MissionControl

import java.util.HashSet
import java.util.concurrent.TimeUnit

import java8.util.concurrent.CompletableFuture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Every constructor argument except skyhub is forced with !! before it reaches the base class, so
 * passing null for any of them throws NullPointerException during construction.
 */
class DroneMissionControllerDjiImplV2 constructor(
    mContext: Context?,
    dmContainer: VehicleModelContainer?,
    droneBridge: DroneBridge?,
    lbm: LocalBroadcastManager?,
    vsmPrefs: DjiVsmPrefs?,
    notificationManager: NotificationManager?,
    missionProxy: MissionProxy?,
    applicationPreferences: BaseAppPrefs?,
    originLocationService: OriginLocationService?,
    elevationService: ElevationService?,
    mfcuc: MyFlightControllerUpdateCallback?,
    missionUtils: DjiMissionSpecificUtils?,
    cameraService : CameraService?,
    skyhub: PayloadController
) :
    AbstractDroneMissionController(
        droneBridge!!, mContext!!, lbm!!, missionProxy!!, vsmPrefs!!, notificationManager!!, dmContainer!!, elevationService!!,
        applicationPreferences!!,
        missionUtils!!, originLocationService!!, mfcuc!!, cameraService!!, skyhub
    ),
    DroneMissionController {

    companion object {
        /**
         * The executor lives in the companion object, so all instances share it. Having one thread
         * means delayed media-info and pause tasks run one after another, in the order their
         * delays expire.
         */
        private val WORKER = ThreadUtils.newSingleThreadScheduledExecutor(ToTimberLogger(), DroneMissionControllerDjiImplV2::class.java)
    }

    /**
     * Non-null only between a connect and a disconnect event that both see an operator. Uploads
     * launch into this scope, and a new connection replaces it.
     */
    private var aircraftScope : CoroutineScope? = null
    /**
     * Guarded by synchronizing on the set itself. Because it is a set, adding the same listener
     * twice keeps one entry.
     */
    private val reachedWpListener = HashSet<RunnableWithArg3<Int?, Int?, Int?>?>()

    /**
     * The same instance is added and removed on connection changes, so removal matches what was
     * registered.
     */
    private val myMissionGlobalEventListener = MissionV2GlobalEventListener(missionExecutionEventListener)

    /**
     * If wrap yields no operator, nothing changes, and any existing scope is kept. On connect, the
     * old scope is cancelled first so uploads from an earlier connection stop. The new scope uses
     * SupervisorJob, so a failed upload coroutine does not cancel the scope for later uploads.
     */
    override fun onDroneConnectionChanged() {
        val droneInstance = droneBridge.aircraftInstance
        val wpmv2oProvider = wrap(
            MissionControl.getInstance().waypointMissionV2Operator)

        if (wpmv2oProvider != null) {
            if (droneInstance != null) {
                aircraftScope?.cancel()
                aircraftScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
                wpmv2oProvider.addWaypointEventListener(myMissionGlobalEventListener!!)
                wpmv2oProvider.addActionListener(myMissionGlobalEventListener!!)
            } else {
                // Cancelling the scope also cancels a running upload coroutine. Setting it to null
                // makes uploadToVehicle return a failed future right away.
                wpmv2oProvider.removeWaypointListener(myMissionGlobalEventListener!!)

                wpmv2oProvider.removeActionListener(myMissionGlobalEventListener!!)
                aircraftScope?.cancel("Drone disconnected.")
                aircraftScope = null
            }
        }
    }

    /**
     * Pausing uses interruptMission. If the operator is missing, checkNotNull throws
     * IllegalStateException before any callback runs. On success onSuccess receives null, and on
     * failure the SDK description is shown before onError gets the converted exception.
     */
    override fun pauseMissionInternalSpecific(
        onSuccess: RunnableWithArg<String?>?,
        onError: RunnableWithArg<Throwable?>?
    ) {
        val wpmv2oProvider = checkNotNull(wrap(
            MissionControl.getInstance().waypointMissionV2Operator))

        wpmv2oProvider.interruptMission(object : CompletionCallback<DJIWaypointV2Error?> {
            override fun onResult(djiError: DJIWaypointV2Error?) {
                if (djiError == null) {
                    onSuccess?.run(null)
                } else {
                    sendImportantMsg(djiError.description, false)
                    onError?.run(asException(djiError))
                }
            }
        })
    }

    /**
     * Same callback pattern as pausing, but a missing operator throws NullPointerException from !!
     * instead of IllegalStateException.
     */
    override fun stopMissionInternalSpecific(
        onSuccess: RunnableWithArg<String?>?,
        onError: RunnableWithArg<Throwable?>?
    ) {
        val wpmv2oProvider = wrap(
            MissionControl.getInstance().waypointMissionV2Operator
        )!!

        wpmv2oProvider.stopMission(object : CompletionCallback<DJIWaypointV2Error?> {
            override fun onResult(djiError: DJIWaypointV2Error?) {
                if (djiError == null) {
                    onSuccess?.run(null)
                } else {
                    sendImportantMsg(djiError.description, false)
                    onError?.run(asException(djiError))
                }
            }
        })
    }

    /**
     * Uses the same error routing as stop. A null operator also fails through !!.
     */
    override fun startMissionInternalSpecific(
        onSuccess: RunnableWithArg<String?>?,
        onError: RunnableWithArg<Throwable?>?
    ) {
        val wpmv2oProvider = wrap(
            MissionControl.getInstance().waypointMissionV2Operator
        )!!

        // Start mission
        wpmv2oProvider.startMission(object : CompletionCallback<DJIWaypointV2Error?> {
            override fun onResult(djiError: DJIWaypointV2Error?) {
                if (djiError == null) {
                    onSuccess?.run(null)
                } else {
                    sendImportantMsg(djiError.description, false)
                    onError?.run(asException(djiError))
                }
            }
        })
    }

    /**
     * Resuming calls recoverMission on the operator. Errors are handled the same way as in pause.
     */
    override fun resumeMissionInternalSpecific(
        mi: MissionInfo,
        onSuccess: RunnableWithArg<String?>?,
        onError: RunnableWithArg<Throwable?>?
    ) {
        val wpmv2oProvider = checkNotNull(wrap(MissionControl.getInstance()
            .waypointMissionV2Operator))

        wpmv2oProvider.recoverMission(object : CompletionCallback<DJIWaypointV2Error?> {
            override fun onResult(djiError: DJIWaypointV2Error?) {
                if (djiError == null) {
                    onSuccess?.run(null)
                } else {
                    sendImportantMsg(djiError.description, false)
                    onError?.run(asException(djiError))
                }
            }
        })
    }

    /**
     * The two phase labels are read from string resources once, when the controller is built, and
     * every upload reuses them.
     */
    private val uploadingSettings: WaypointV2MissionUploader.Settings =
        WaypointV2MissionUploader.Settings(
            context.getString(R.string.uploading_phase_uploading_waypoints),
            context.getString(R.string.uploading_phase_uploading_actions)
        )
    /**
     * The cast and the conversion to DJI objects run on the caller's thread before anything is
     * launched, so a mission of another type throws ClassCastException here rather than through
     * the future. The handler only logs uncaught coroutine failures. With no connected aircraft,
     * the result is a future already failed with IllegalStateException.
     */
    override fun uploadToVehicle(vehicleMission: VehicleMission): CompletableFuture<Void> {
        val dr = vehicleMission as DjiV2VehicleMission
        val wpm = dr.mission.toDjiObject()
        val actions = dr.djiActions

        val handler = CoroutineExceptionHandler { _, throwable ->
            Timber.e(throwable, "Mission upload failed")
        }

        return (aircraftScope?.launch(handler) {
            // A fresh uploader is made for each upload. Inside the coroutine it uploads waypoints,
            // then actions, then starts the mission if needed, one step after another.
            val uploader = WaypointV2MissionUploader(myMissionGlobalEventListener!!, uploadingSettings)
            uploader.upload(wpm, actions)
            uploader.startWaypointMissionIfNeeded(wpm, missionProxy, droneBridge.aircraftInstance)
        }   )?.asFuture() ?: CompletableFuture.failedFuture(IllegalStateException("Aircraft not connected."))
    }

    /**
     * Returns without doing anything if no index or total has been recorded, the vehicle or
     * aircraft is gone, there is no mission info or execution context, or the mission is not
     * RUNNING.
     */
    override fun updateLastReachedWpForVehicle(vm: VehicleModel?) {
        if (this.lastReachedWpIndex == null || this.lastTotalWp == null) {
            return
        }
        var lastReachedWpIndex = this.lastReachedWpIndex!!
        val lastTotalWp = this.lastTotalWp!!
        val droneInstance = droneBridge.aircraftInstance
        if (vm == null || droneInstance == null) {
            Timber.w("updateLastReachedWpForVehicle, but vehicle is disconnected already")
            return
        }
        if (vm.missionInfo == null) {
            Timber.w("handleLastReachedWp, but mission does not exists")
            return
        }
        val mec = missionExecutionContext ?: run {
            Timber.w("handleLastReachedWp (%s), but groundStationTaskForUpload == null", lastReachedWpIndex)
            return
        }
        if (vm.missionInfo.missionStatus != MissionStatusType.RUNNING) {
            return
        }
        // The index is zero-based and is checked before any offsets are added. With lastTotalWp
        // 10, an index of 9 marks the last waypoint as reached.
        if (lastReachedWpIndex == lastTotalWp - 1) {
            vm.missionInfo.lastWpReach = true
        }
        var item: MissionItem? = null
        var changeSpeed: ChangeSpeed? = null
        var cameraAttitude: CameraAttitude? = null
        var cameraZoom: CameraZoom? = null
        var mediaFileInfo: CameraMediaFileInfo? = null
        var missionPause: MissionPause? = null
        var seriesByTime: CameraSeriesTime? = null
        // Index translation and action taking happen under actionProcessLock. Each action is read
        // and then set to null on the shared waypoint actions, so a repeated reach event for the
        // same waypoint does not apply it a second time.
        try {
            actionProcessLock.lock()
            if (mec.isMissionResumed) {
                // A resumed upload starts at suspendedBeforeWpIndex, so the device index is
                // shifted back into source numbering. Example: suspendedBeforeWpIndex 5 and device
                // index 2 give 6; a startWpIndex of 3 then adds on top to give 9.
                lastReachedWpIndex += mec.suspendedBeforeWpIndex - 1
            }
            if (mec.startWpIndex != null && mec.startWpIndex > 0) {
                // The first logged number already includes startWpIndex. The "realNr" value is the
                // one-based index before it is added.
                Timber.i("onMissionWpReached: #%d (isMissionAfterWp, realNr=#%d)", lastReachedWpIndex + mec.startWpIndex, lastReachedWpIndex + 1)
                lastReachedWpIndex += mec.startWpIndex
            } else {
                Timber.i("onMissionWpReached: #%d", lastReachedWpIndex + 1)
            }
            // A mission item is only looked up when the index moves past the last recorded one, so
            // notifications fire only going forward. reachedWpIndex is still overwritten either
            // way: recorded 6 and translated 4 gives no item and stores 4.
            if (lastReachedWpIndex > vm.missionInfo.reachedWpIndex) {
                if (mec.sourceMission != null) {
                    item = mec.sourceMission!!.getWaypointAt(lastReachedWpIndex)
                }
            }
            vm.missionInfo.reachedWpIndex = lastReachedWpIndex
            mec.getWpActions(lastReachedWpIndex)?.let { a ->
                changeSpeed = a.changeSpeed
                a.changeSpeed = null
                cameraAttitude = a.cameraAttitude
                a.cameraAttitude = null
                cameraZoom = a.cameraZoom
                a.cameraZoom = null
                mediaFileInfo = a.cameraMediaFileInfo
                a.cameraMediaFileInfo = null
                missionPause = a.missionPause
                a.missionPause = null
                // A time-based series is only taken when it is marked to start on waypoint reach.
                // Otherwise it stays attached to the waypoint.
                if (a.seriesByTime != null && a.seriesByTime.transientAtrStartOnWpReached) {
                    seriesByTime = a.seriesByTime
                    a.seriesByTime = null
                }
            }
        } catch (e: Exception) {
            // Any failure while holding the lock drops the whole event, including actions already
            // taken. The finally block still releases the lock.
            Timber.e(e)
            return
        } finally {
            actionProcessLock.unlock()
        }
        // The speed is set here only when ModelUtils says the vehicle does not handle change speed
        // natively. Values above MAX_FLIGHT_SPEED are clamped, for example 20 becomes
        // MAX_FLIGHT_SPEED. The SDK result is only logged.
        changeSpeed?.let { cs ->
            if (!ModelUtils.useNativeChangeSpeed(vm)) {
                var speed = cs.speed.toFloat()
                Timber.i("changing speed to %2.1f m/s", speed)
                if (speed > DjiMissionSpecificUtils.MAX_FLIGHT_SPEED) {
                    // cap the speed at 15 m/s
                    speed = DjiMissionSpecificUtils.MAX_FLIGHT_SPEED
                }
                val targetSpeed = speed
                checkNotNull(wrap(MissionControl.getInstance().waypointMissionV2Operator)).setAutoFlightSpeed(targetSpeed, object : CompletionCallback<DJIWaypointV2Error?> {
                    override fun onResult(djiError: DJIWaypointV2Error?) {
                        if (djiError == null) {
                            Timber.i("speed changed to %2.1f m/s", targetSpeed)
                        } else {
                            Timber.w("cannot change speed to %2.1f m/s: %s", targetSpeed, djiError.description)
                        }
                    }
                })
            }
        }
        // Only the axes marked available are passed, and the others stay null. If no axis is
        // available, no rotate call is made.
        cameraAttitude?.let { ca ->
            val pitch = if (ca.isPitchAvailable) ca.pitch.toFloat() else null
            val yaw   = if (ca.isYawAvailable  ) ca.yaw.toFloat() else null
            val roll  = if (ca.isRollAvailable ) ca.roll.toFloat() else null
            if (pitch != null || yaw != null || roll != null) {
                droneBridge.gimbalController.rotate(pitch, yaw, roll, AngleType.ABSOLUTE_ANGLE)
            }
        }
        cameraZoom?.let { cz ->
            droneBridge.cameraZoomController.setZoom(cz.zoom)
        }
        // With a positive delay, the info is read now and written later on WORKER. A delay of zero
        // or less writes it at once.
        mediaFileInfo?.let { mediaFileInfo ->
            if (mediaFileInfo.getDelayTime() > 0) {
                val info = mediaFileInfo.getMediaFileInfo()
                WORKER.schedule(object : Runnable {
                    override fun run() {
                        droneBridge.cameraSettingsController.setMediaFileCustomInformation(info)
                    }
                }, mediaFileInfo.getDelayTime(), TimeUnit.MILLISECONDS)
            } else {
                droneBridge.cameraSettingsController.setMediaFileCustomInformation(mediaFileInfo.getMediaFileInfo())
            }
        }
        // The pause is requested with null callbacks, so its outcome is not reported back here. A
        // positive delay defers it on WORKER.
        if (missionPause != null) {
            if (missionPause!!.delayTime > 0) {
                WORKER.schedule(Runnable { pauseMission(null, null) }, missionPause!!.delayTime, TimeUnit.MILLISECONDS)
            } else {
                pauseMission(null, null)
            }
        }
        // Listeners get the route id, the translated index and the item's source-command index.
        // That index is forced with !!, so an item without it throws here after the actions above
        // have already been applied.
        if (item != null) {
            notifyWpReachedListeners(mec.sourceMission!!.routeId, lastReachedWpIndex, item!!.indexInSrcCmd!!)
            lbm.sendBroadcast(Intent("com.dalrevo.android.model.vehicle.event.MISSION_WP_REACHED"))
            sendImportantMsg(
                context.getString(
                    R.string.vsm_to_ucs_wp_mission_waypoint_reached,
                    item!!.indexInSrcCmd
                ), false, true, AppUtils.debug
            )
        }
        // The series starts last, after the waypoint notifications. A failure to start it is
        // logged and shown to the user instead of being thrown.
        if (seriesByTime != null) {
            try {
                droneBridge.cameraController.startSeriesIfNeeded(seriesByTime)
            } catch (e: Exception) {
                Timber.w(e, "Cannot start series by time")
                sendImportantMsg(e.localizedMessage, false, true, AppUtils.debug)
            }
        }
    }

    /**
     * The loaded mission is matched to the proxy by missionID. On a match it becomes the execution
     * context's sourceMission, which is forced with !!. Auto mode is marked as started only when
     * the operator reports EXECUTING; other states just log.
     */
    override fun tryLoadMissionState() {
        val wpmv2oProvider = wrap(MissionControl.getInstance()
            .waypointMissionV2Operator)

        if (wpmv2oProvider != null) {
            val state = wpmv2oProvider.currentState
            val loadedMission = wpmv2oProvider.loadedMission
            val droneInstance = droneBridge.aircraftInstance
            val vehicleModel = vehicleModelContainer.vehicleModel
            if (loadedMission != null && droneInstance != null && vehicleModel != null) {
                Timber.i("getLoadedMission: Waypoint mission id: %d", loadedMission.missionID)
                val proxyLoadedMission = missionProxy.getLoadedMissionById(loadedMission.missionID)
                if (proxyLoadedMission != null) {
                    missionExecutionContext!!.sourceMission = proxyLoadedMission
                    Timber.i("missionExecutionContext is set in tryLoadMissionState")
                    if (state == WaypointV2MissionState.EXECUTING) { vehicleModel.missionInfo.autoModeStarted()
                        Timber.i("getLoadedMission: Waypoint mission loaded")
                    } else {
                        Timber.i("getLoadedMission: Waypoint mission loaded but state is %s", state.toString())
                    }
                } else {
                    Timber.i("getLoadedMission: Waypoint mission not found in loadedMissions")
                }
            } else {
                Timber.i("getLoadedMission: Waypoint mission is null, no mission loaded to vehicle")
            }
        } else {
            Timber.i("waypointV2MissionOperator: waypointV2MissionOperator is null")
        }
    }

    /**
     * Synchronized with removal and notification, so the set is never changed while
     * notifyWpReachedListeners is iterating over it from another thread.
     */
    override fun addWpReachedListener(listener: RunnableWithArg3<Int?, Int?, Int?>?) {
        synchronized(reachedWpListener) { reachedWpListener.add(listener) }
    }

    override fun removeWpReachedListener(listener: RunnableWithArg3<Int?, Int?, Int?>?) {
        synchronized(reachedWpListener) { reachedWpListener.remove(listener) }
    }

    /**
     * Upload is supported only when an operator exists and its state is not NOT_SUPPORTED.
     */
    override fun isMissionUploadSupported(): Boolean {
        val wm = wrap(MissionControl.getInstance().waypointMissionV2Operator)
        return wm != null && wm.currentState != WaypointV2MissionState.NOT_SUPPORTED
    }

    /**
     * Listeners run on the caller's thread while the set's lock is held. A listener must not add
     * or remove listeners during the callback, because the set would then change during iteration.
     */
    private fun notifyWpReachedListeners(routeId: Int, wpIndex: Int, indexInSrcCmd: Int) {
        synchronized(reachedWpListener) { for (listener in reachedWpListener) { listener!!.run(routeId, wpIndex, indexInSrcCmd) } }
    }

    /**
     * A fixed limit that does not depend on the connected vehicle or the mission.
     */
    override fun getMaxWaypointsCountInMission(): Int {
        return 65355
    }
}
