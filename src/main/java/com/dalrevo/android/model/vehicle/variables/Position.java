/*
 * Keeps the vehicle's current altitude, the highest altitude set so far, and a Gps built from the
 * vehicle model container.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;

public class Position {
    private volatile double altitude = 0;
    private volatile double maxAltitude = 0;

    public final Gps gps;

    public Position(VehicleModelContainer vehicleModelContainer) {
        gps = new Gps(vehicleModelContainer);
    }

    public double getAltitude() {
        return altitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    /**
     * maxAltitude starts at 0 and only rises, so negative altitudes never change it.
     */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
        if(maxAltitude < this.altitude) {
            maxAltitude = this.altitude;
        }
    }

    /**
     * Combines the Gps latitude and longitude with the stored altitude.
     */
    public LatLongAlt  asLatLonAlt(){
        return new LatLongAlt(gps.latitude, gps.longitude, altitude);
    }




}
