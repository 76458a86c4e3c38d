/*
 * Follows the active lens of the camera service's main camera and re-raises every change as a
 * single event. enable listens for main-camera changes and attaches to the current main camera.
 * Each main-camera switch moves the per-camera subscription to the new camera and emits that
 * camera's lens. Lens changes on the attached camera emit that camera together with the new lens.
 */
package com.dalrevo.android.domain.facade

import com.dalrevo.android.domain.camera.Camera
import com.dalrevo.android.domain.camera.CameraService
import com.dalrevo.android.domain.camera.Lens
import com.dalrevo.common.auxiliary.RunnableWithArg
import com.dalrevo.common.events.EventSubscription
import com.dalrevo.common.events.EventWithArgs

class ActiveLensObserver {

    class ActiveLensChangedEventArgs(
        val lensOwner: Camera?,
        val activeLens: Lens?,
    )

    private var cameraServiceSubscription: EventSubscription = EventSubscription.EMPTY
    private var cameraSubscription: EventSubscription = EventSubscription.EMPTY

    private val raiseActiveLensChanged = EventWithArgs.Emitter<ActiveLensChangedEventArgs>()
    val activeLensChangedEvent = raiseActiveLensChanged.event

    fun enable(cameraService: CameraService) {
        // Drops any earlier subscription so that a repeated enable does not stack listeners on the
        // service.
        cameraServiceSubscription.unsubscribe()

        cameraServiceSubscription = cameraService.mainCameraChangedEvent.subscribe2(RunnableWithArg<Camera?> { newMainCamera ->
            onCameraServiceMainCameraChanged(newMainCamera)
        })
        // Attaches to the current main camera without emitting anything; only later changes raise
        // the event.
        setCamera(cameraService.mainCamera)
    }

    fun disable() {
        cameraSubscription.unsubscribe()
        cameraServiceSubscription.unsubscribe()
    }

    private fun setCamera(camera: Camera?) {
        cameraSubscription.unsubscribe()

        if (camera != null) {
            cameraSubscription = camera.getActiveLensChangedEvent().subscribe2(RunnableWithArg<Lens> { lens ->
                onActiveLensChanged(camera, lens)
            })
        }
    }

    private fun onCameraServiceMainCameraChanged(newMainCamera: Camera?) {
        setCamera(newMainCamera)
        // Emits at once so listeners see the new camera's lens, or two nulls when there is no main
        // camera.
        onActiveLensChanged(newMainCamera, newMainCamera?.getActiveLens())
    }

    private fun onActiveLensChanged(mainCamera: Camera?, activeLens: Lens?) {
        raiseActiveLensChanged(ActiveLensChangedEventArgs(mainCamera, activeLens))
    }
}
