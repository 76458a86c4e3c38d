package com.dalrevo.android.model.device;

import com.dalrevo.android.model.coordinate.LatLong;

/**
 * Business model to store some parameters from the mobile device (telemetry from mobile).
 *
 */
public class DeviceModel {
    public final String deviceSerial;

    // Values can be updated by another thread
    private volatile double latitude = Double.NaN;
    private volatile double longitude = Double.NaN;

    public DeviceModel(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    /**
     * Returns null until both coordinates have been set to non-NaN values, so callers must handle
     * a missing fix.
     */
    public LatLong getValidPosition() {
        double latitude = this.latitude; // to read once
        double longitude = this.longitude; // to read once
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return null;
        }

        return new LatLong(latitude, longitude);
    }

    /**
     * The two writes are separate, so a concurrent reader may briefly see the new latitude with
     * the old longitude.
     */
    public void updateLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
