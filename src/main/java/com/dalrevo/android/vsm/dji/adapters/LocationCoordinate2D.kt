package com.dalrevo.android.vsm.dji.adapters

import com.dalrevo.android.model.coordinate.LatLong
import dji.common.model.LocationCoordinate2D as DjiLocationCoordinate2D

/**
 * A latitude/longitude pair in degrees that converts to the SDK's coordinate.
 */
class LocationCoordinate2D(val latitude: Double, val longitude: Double) {

    /**
     * Copies both values once, so later changes to latLong are not seen.
     */
    constructor(latLong: LatLong) : this(latLong.getLatitude(), latLong.getLongitude())

    fun toDjiObject(): DjiLocationCoordinate2D = DjiLocationCoordinate2D(latitude, longitude)
}
