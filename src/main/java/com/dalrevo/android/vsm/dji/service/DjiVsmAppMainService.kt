/*
 * The contract for the app's main service in DJI builds. It extends the generic VSM main service
 * and the media streamer container and video feed provider service interfaces. It exposes the
 * controllers and services that other components reach through the service, plus three hooks for
 * fly-safe loading progress and activity launches. Implementations supply the actual objects; this
 * interface fixes only their types and nullability.
 */
package com.dalrevo.android.vsm.dji.service

import com.dalrevo.android.connector.vsm.PlaceMarkUploadController
import com.dalrevo.android.domain.camera.CameraService
import com.dalrevo.android.mstreamer.services.WithMediaStreamerContainerAppService
import com.dalrevo.android.mstreamer.services.WithVideoFeedProviderAppService
import com.dalrevo.android.vsm.abstraction.accessory.BeaconController
import com.dalrevo.android.vsm.dji.DjiSharedApp
import com.dalrevo.android.vsm.dji.authentification.AuthCredential
import com.dalrevo.android.vsm.dji.authentification.Authentication
import com.dalrevo.android.vsm.dji.drone.PermissionCheckResult
import com.dalrevo.android.vsm.dji.drone.controller.CameraSettingsControllerDjiImpl
import com.dalrevo.android.vsm.dji.drone.controller.RTKController
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.ObstacleDetectionController
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController
import com.dalrevo.android.vsm.dji.mission.MissionRepositoryController
import com.dalrevo.android.vsm.dji.service.callback.LoadProgressCallback
import com.dalrevo.android.vsm.dji.ucs.client.UcsClientController
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs
import com.dalrevo.android.vsm.services.VsmAppMainService

interface DjiVsmAppMainService : VsmAppMainService,
    WithMediaStreamerContainerAppService, WithVideoFeedProviderAppService {

    val djiSharedApplication: DjiSharedApp
    val ucsClientController: UcsClientController
    val beaconController: BeaconController
    val authCredential: AuthCredential
    /**
     * This is nullable, as are permissionCheckResult, authentication, placeMarkUploadController
     * and cameraSettingsController. Callers must handle their absence, while every other property
     * is declared non-null.
     */
    val djiVsmPrefs: DjiVsmPrefs?
    val permissionCheckResult: PermissionCheckResult?
    val authentication: Authentication?
    val locationServiceController: LocationServiceController
    val placeMarkUploadController: PlaceMarkUploadController?
    val cameraSettingsController: CameraSettingsControllerDjiImpl?

    val payloadController: PayloadController
    val rtkController: RTKController
    val obstacleDetectorController: ObstacleDetectionController
    val missionRepositoryController: MissionRepositoryController
    val originLocationService: OriginLocationService
    val cameraService: CameraService

    /**
     * The callback parameter is nullable, so implementations have to accept a null argument.
     */
    fun addFlySafeLoadingProgressCallback(flySafeLoadingProgressCallback: LoadProgressCallback?)

    fun onUsbAccessoryAttachedActivityLaunch(): Boolean

    fun onStartActivityLaunch()
}
