package com.dalrevo.android.domain.camera

import com.dalrevo.common.events.EventWithArgs

/**
 * Keeps the cameras of the connected vehicle and tells which one is the main camera.
 */
interface CameraService {
    /**
     * A Set, so each camera appears once; its iteration order is not promised.
     */
    val cameras: Set<Camera>

    /** Null while no camera is connected. */
    val mainCamera: Camera?

    /** Raised with the new main camera (null when it goes away). */
    val mainCameraChangedEvent: EventWithArgs<Camera?>
}
