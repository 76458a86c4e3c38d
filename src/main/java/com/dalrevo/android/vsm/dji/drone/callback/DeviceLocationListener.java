/*
 * Receives device location fixes and remembers the latest one. It copies that fix into the vehicle
 * model's remote controller position and reports latitude, longitude and altitude as three
 * separate telemetry values. updateModel can also be called directly. Before any fix has arrived,
 * it falls back to the newest last-known fix among the enabled providers.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;

import timber.log.Timber;

/**
 * Keeps the location of this device (the pilot's tablet at the remote controller) in the vehicle
 * model and reports it as the remote controller's position telemetry.
 */
public class DeviceLocationListener implements LocationListener {

    private final VehicleModelContainer vehicleModelContainer;
    private final LocationManager locationManager;

    /**
     * Volatile, so that a fix stored by the listener callback is seen by a direct updateModel call
     * on another thread. It is null until the first fix arrives.
     */
    private volatile Location lastLocation;

    public DeviceLocationListener(VehicleModelContainer vehicleModelContainer, LocationManager locationManager, LocalBroadcastManager lbm) {
        this.vehicleModelContainer = vehicleModelContainer;
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        updateModel();
    }

    /**
     * Writes the last known location into the vehicle model (e.g. once the aircraft connects).
     * Without a location yet, the last one any provider knows is taken.
     */
    @SuppressLint("MissingPermission")
    public void updateModel() {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        // With no vehicle model yet, the fix is still kept in lastLocation, so a later call can
        // write it.
        if (vehicleModel == null) return;

        Location location = lastLocation;
        if (location == null && locationManager != null) {
            try {
                // Only enabled providers are asked, and the newest fix wins. For example, fixes
                // with times 1000 and 1500 ms select the 1500 one.
                for (String provider : locationManager.getProviders(true)) {
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (location == null || known.getTime() > location.getTime())) {
                        location = known;
                    }
                }
            } catch (SecurityException e) {
                // Thrown when the location permission is missing. The method then ends without
                // writing anything, unless an earlier provider already gave a fix.
                Timber.w("No permission to read the device location.");
            }
        }
        if (location == null) return;

        vehicleModel.remoteController.location = new LatLongAlt(location.getLatitude(), location.getLongitude(), location.getAltitude());
        // The three values are reported one at a time, in the order latitude, longitude, altitude.
        vehicleModelContainer.TelemetryUpdated(VehicleModelContainer.RC_LAT, location.getLatitude());
        vehicleModelContainer.TelemetryUpdated(VehicleModelContainer.RC_LNG, location.getLongitude());
        vehicleModelContainer.TelemetryUpdated(VehicleModelContainer.RC_ALT, location.getAltitude());
    }

    /**
     * Provider status and enable or disable changes are ignored, because only new fixes update the
     * model.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
