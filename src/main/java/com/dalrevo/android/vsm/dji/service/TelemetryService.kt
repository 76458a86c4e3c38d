/*
 * Forwards readings from the current main camera's rangefinder into the vehicle telemetry
 * container under rangefinder keys. initialize must run first, because it stores the container and
 * subscribes to main-camera changes. Each change drops the previous rangefinder subscription and
 * subscribes to the new camera's rangefinder, if it has one.
 */
package com.dalrevo.android.vsm.dji.service

import com.dalrevo.android.domain.camera.Camera
import com.dalrevo.android.domain.camera.CameraService
import com.dalrevo.android.domain.rangefinder.RangefinderData
import com.dalrevo.android.model.vehicle.VehicleModelContainer
import com.dalrevo.common.events.EventSubscription

object TelemetryService {
    private lateinit var vehicleContainer: VehicleModelContainer
    private var rangefinderSubscription = EventSubscription.EMPTY

    fun initialize(cameraService: CameraService, vehicleContainer: VehicleModelContainer) {
        this.vehicleContainer = vehicleContainer

        cameraService.mainCameraChangedEvent.plusAssign { arg ->
            onMainCameraChanged(arg)
        }
    }

    private fun onMainCameraChanged(mainCamera: Camera?) {
        // Unsubscribing first keeps at most one rangefinder feeding telemetry. With no camera or
        // no rangefinder, no subscription remains active.
        rangefinderSubscription.unsubscribe()
        mainCamera?.rangefinder?.let { rangefinder ->
            rangefinderSubscription = rangefinder.newDataEvent.subscribe2 { arg ->
                rangefinderOnNewData(arg as RangefinderData)
            }
        }
    }

    /**
     * Each reading pushes four values. When targetLocation is null, the three location keys are
     * sent as null rather than skipped. The factor is about pi/180, so 45 degrees becomes roughly
     * 0.785 radians.
     */
    private fun rangefinderOnNewData(data: RangefinderData) {
        vehicleContainer.TelemetryUpdated("rangefinder_dist", data.distanceToTarget)
        val targetLocation = data.targetLocation
        // Latitude and longitude are reported in radians
        vehicleContainer.TelemetryUpdated(
            "rangefinder_lat",
            targetLocation?.let { it.latitude * 0.017453292F }
        )
        vehicleContainer.TelemetryUpdated(
            "rangefinder_lon",
            targetLocation?.let { it.longitude * 0.017453292F }
        )
        vehicleContainer.TelemetryUpdated(
            "rangefinder_alt_raw",
            targetLocation?.altitude
        )
    }
}
