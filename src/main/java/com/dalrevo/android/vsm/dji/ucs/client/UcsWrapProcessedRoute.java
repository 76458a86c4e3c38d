/*
 * Groups a mission, a bounding box given as a coordinate pair and a list of elevation data into
 * one object with final public fields. The list is stored as passed, so later changes by the
 * caller show through.
 */
package com.dalrevo.android.vsm.dji.ucs.client;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.dto.ValuePair;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.vsm.services.spatial.model.ElevationData;

import java.util.List;

public class UcsWrapProcessedRoute {
    public final Mission mission;
    public final ValuePair<LatLong, LatLong> extendedBoundingBox;
    public final List<ElevationData> elevationData;

    public UcsWrapProcessedRoute(Mission mission, ValuePair<LatLong, LatLong> extendedBoundingBox, List<ElevationData> elevationData) {
        this.mission = mission;
        this.extendedBoundingBox = extendedBoundingBox;
        this.elevationData = elevationData;
    }
}
