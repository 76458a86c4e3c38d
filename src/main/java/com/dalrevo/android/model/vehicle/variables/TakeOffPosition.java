/*
 * Stores the takeoff point in two forms: separate latitude and longitude values, each published to
 * VehicleModelContainer as ucs_takeoff_lat and ucs_takeoff_lng when it changes, and a LatLong used
 * for the change result and the validity check. The constructor publishes both keys as null
 * because lat and lng are still unset at that point.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;

import java.util.Objects;

public class TakeOffPosition
{
    public volatile LatLong latLong = null;
    public volatile Double takeoff_altitude = null;
    private Double lat;
    private Double lng;

    private final VehicleModelContainer vehicleModelContainer;

    public TakeOffPosition(VehicleModelContainer vehicleModelContainer) {
        this.vehicleModelContainer = vehicleModelContainer;
        vehicleModelContainer.TelemetryUpdated("ucs_takeoff_lat", lat);
        vehicleModelContainer.TelemetryUpdated("ucs_takeoff_lng", lng);
    }

    public boolean setValues(double latitude, double longitude)
    {
        if(!Objects.equals(latitude, lat)) {
            lat = latitude;
            vehicleModelContainer.TelemetryUpdated("ucs_takeoff_lat", lat);
        }
        if(!Objects.equals(longitude, lng)) {
            lng = longitude;
            vehicleModelContainer.TelemetryUpdated("ucs_takeoff_lng", lng);
        }
        // The result depends only on the LatLong comparison, not on whether either telemetry key
        // was just published.
        return setValues(new LatLong(latitude, longitude));
    }

    /**
     * The first call always returns true, and later calls return true only when LatLong.equals
     * reports a different point.
     */
    private boolean setValues(LatLong latLong)
    {
        if (this.latLong == null)
        {
            this.latLong = latLong;
            return true;
        }
        else if (!this.latLong.equals(latLong))
        {
            this.latLong = latLong;
            return true;
        }

        return false;
    }

    public boolean isValid()
    {
        // False until setValues has run at least once, and after that it depends on the LatLong's
        // own isValid check.
        return latLong != null && latLong.isValid();
    }
}
