/*
 * Keeps the aircraft's latest latitude and longitude from vehicle telemetry and logs them when the
 * vehicle model becomes null or the collector is closed. initialize registers two listeners and
 * keeps the container so that close can remove them. If close runs without initialize, it only
 * logs. The coordinates sit in one shared LatLong that other code in the module can read.
 */
package com.dalrevo.android.vsm.dji.service

import com.dalrevo.android.model.coordinate.LatLong
import com.dalrevo.android.model.vehicle.VehicleModel
import com.dalrevo.android.model.vehicle.VehicleModelContainer

import dji.keysdk.FlightControllerKey

import timber.log.Timber

object LastKnownLocationCollector : AutoCloseable {

    private var vehicleModelContainer: VehicleModelContainer? = null

    internal val lastKnowLocation = LatLong()

    private val locationListener = object : VehicleModelContainer.OnTelemetryUpdated {
        override fun valueChanged(tag: String?, value: Any?) {
            if (tag == null || value == null || value == Double.NaN) {
                return
            }
            // Each update carries one coordinate under its own tag, so latitude and longitude are
            // written separately. Every other tag is ignored, and the cast expects a Double value.
            if (FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE == tag) {
                lastKnowLocation.latitude = value as Double
            } else if (FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE == tag) {
                lastKnowLocation.longitude = value as Double
            }
        }
    }

    private val vehicleModelChangeListener = object : VehicleModelContainer.VehicleModelChangeListener {
        override fun onChange(vehicleModel: VehicleModel?) {
            // Only a null model triggers the log; a non-null model changes nothing here.
            if (vehicleModel == null) {
                printLastKnowLocation()
            }
        }
    }

    internal fun printLastKnowLocation() {
        Timber.i(
            "Drone last known location: latitude=%s, longitude=%s",
            lastKnowLocation.latitude,
            lastKnowLocation.longitude
        )
    }

    fun initialize(vehicleModelContainer: VehicleModelContainer): LastKnownLocationCollector {
        this.vehicleModelContainer = vehicleModelContainer
        vehicleModelContainer.addListener(locationListener)
        vehicleModelContainer.addVehicleModelChangeListener(vehicleModelChangeListener)
        return this
    }

    override fun close() {
        printLastKnowLocation()
        vehicleModelContainer?.removeListener(locationListener)
        vehicleModelContainer?.removeVehicleModelChangeListener(vehicleModelChangeListener)
    }
}
