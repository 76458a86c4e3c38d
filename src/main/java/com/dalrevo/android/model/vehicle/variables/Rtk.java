/*
 * Holds RTK state: connection flags, fused heading and coordinates, and the positioning solution.
 * Setting the solution also calls updateGPSFIX on the Gps given to the constructor, so that Gps
 * must be non-null.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.vehicle.type.RtkPositionSolutionType;

public class Rtk {
    public boolean isRTKBeingUsed = false;
    private volatile RtkPositionSolutionType positioningSolution = RtkPositionSolutionType.NONE;

    public volatile Boolean isEnabled = null;
    public volatile RtkConnectionStatus rtkConnectionStatus = RtkConnectionStatus.NOT_CONNECTED;
    public volatile Float mobileStationFusionHeading = 0.0f;
    public volatile Double mobileStationFusionLatitude = 0.0;
    public volatile Double mobileStationFusionLongitude = 0.0;
    public volatile Boolean isConnected = false;
    public volatile Boolean isRtkFusionDataUsable = false;
    private Gps gps;


    public Rtk(Gps gps) {
        this.gps = gps;
    }


    /**
     * The solution is stored before updateGPSFIX runs, so the Gps can read the new value through
     * getPositioningSolution.
     */
    public void setPositioningSolution(RtkPositionSolutionType positioningSolution) {
        this.positioningSolution = positioningSolution;
        gps.updateGPSFIX();
    }



    public RtkPositionSolutionType getPositioningSolution() {
        return positioningSolution;
    }


    }
