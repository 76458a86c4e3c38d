/*
 * Holds a vehicle's identity, capability flags and firmware strings, plus a creation timestamp and
 * random session id fixed when the object is built.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.type.VehicleType;

public class Info {

    public boolean isCalibrating = false;
    public boolean isMissionUploadSupported = true;

    public volatile boolean active = false;

    public volatile boolean hasConnectivity = true;

    public volatile String name = null;
    public volatile String firmwareVersion = null;
    public volatile String flightControllerVersion = null;

    public final VehicleType vehicleType;

    public final String serialNumber;

    public final long beginOfEpoch;

    public final int vehicleSessionId;

    public Info(VehicleType vt, String sn) {
        vehicleType = vt;
        serialNumber = sn;
        // Elapsed-time reference for getSinceEpoch, taken at construction.
        beginOfEpoch = System.currentTimeMillis();
        // A random positive id, new for each Info instance.
        vehicleSessionId = MathUtils.randPositiveInt();
    }

    public void setFlightControllerVersion(String version) {
		// Null, empty or unchanged versions are ignored, so a known version is never cleared.
		if (version != null && !version.isEmpty() && !version.equals(flightControllerVersion)) {
			flightControllerVersion = version;
		}
	}

	public String getFlightControllerVersion() {
    	return flightControllerVersion;
	}

    public long getSinceEpoch() {
        // Milliseconds since this object was constructed.
        return System.currentTimeMillis() - beginOfEpoch;
    }

    public Boolean isPpkSupported() {
        // True only for the DJI Phantom 4 RTK type.
        return vehicleType == VehicleType.DJI_PHANTOM_4_RTK;
    }
}
