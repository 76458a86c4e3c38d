/*
 * Answers whether lidar control is available. It asks the bridge for the connected aircraft and
 * checks that the aircraft lists at least one lidar.
 */
package com.dalrevo.android.vsm.dji.drone;

import com.dalrevo.android.domain.LidarService;

import java.util.List;

import dji.sdk.lidar.Lidar;
import dji.sdk.products.Aircraft;

/**
 * Lidar control is supported while the connected aircraft carries a lidar.
 */
public class DjiLidarService extends LidarService {

    private final DroneBridge droneBridge;

    public DjiLidarService(final DroneBridge droneBridge) {
        this.droneBridge = droneBridge;
    }

    @Override
    public boolean isLidarControlSupported() {
        // No aircraft, or a null or empty lidar list, means unsupported. The answer is worked out
        // again on each call.
        final Aircraft aircraft = droneBridge.getAircraftInstance();
        if (aircraft == null) {
            return false;
        }
        final List<Lidar> lidars = aircraft.getLidars();
        return lidars != null && !lidars.isEmpty();
    }
}
