package com.dalrevo.android.vsm.dji.diagnostics

import com.dalrevo.android.domain.camera.Camera
import com.dalrevo.android.domain.camera.CameraService
import com.dalrevo.common.auxiliary.RunnableWithArg
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * Logs each change of the main camera and keeps it as a crash-report key.
 */
object MainCameraObserver {

    private const val KEY_MAIN_CAMERA = "main_camera"

    private var cameraService: CameraService? = null

    /**
     * The same instance is added and removed, which lets minusAssign in start find it.
     */
    private val onMainCameraChanged = RunnableWithArg<Camera?> { camera ->
        val name = camera?.javaClass?.simpleName ?: "none"
        Timber.i("Main camera changed: %s", name)
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_MAIN_CAMERA, name)
    }

    /**
     * Watches the main camera of the service; a second start moves the watch to the new service.
     */
    @Synchronized
    fun start(cameraService: CameraService) {
        // The listener is detached from the previous service first, so that service's changes can
        // no longer overwrite the key.
        this.cameraService?.mainCameraChangedEvent?.minusAssign(onMainCameraChanged)
        this.cameraService = cameraService
        cameraService.mainCameraChangedEvent.plusAssign(onMainCameraChanged)
    }
}
