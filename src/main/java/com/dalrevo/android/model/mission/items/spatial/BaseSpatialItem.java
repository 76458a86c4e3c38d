package com.dalrevo.android.model.mission.items.spatial;

import android.os.Parcel;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Base of the items with a position. The coordinate altitude is the flight altitude above the
 * mission's altitude origin; altitudeAmsl and groundElevation keep the station's values above sea
 * level.
 */
public abstract class BaseSpatialItem extends MissionItem implements MissionItem.SpatialItem {

    private final MissionItemType type;
    private LatLongAlt coordinate = new LatLongAlt(0, 0, 0);

    /**
     * Altitude above mean sea level, in metres.
     */
    public double altitudeAmsl;

    /**
     * Terrain elevation under the point above mean sea level, in metres.
     */
    public double groundElevation;

    protected BaseSpatialItem(MissionItemType type) {
        this.type = type;
    }

    /**
     * Copies the position into a new coordinate, so the copy can be moved on its own.
     */
    protected BaseSpatialItem(BaseSpatialItem source) {
        super(source.getIndexInSrcCmd());
        type = source.type;
        coordinate = copy(source.coordinate);
        altitudeAmsl = source.altitudeAmsl;
        groundElevation = source.groundElevation;
    }

    protected BaseSpatialItem(Parcel in) {
        super(in);
        type = MissionItemType.valueOf(in.readString());
        coordinate = new LatLongAlt(in.readDouble(), in.readDouble(), in.readDouble());
        altitudeAmsl = in.readDouble();
        groundElevation = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type.name());
        dest.writeDouble(coordinate.getLatitude());
        dest.writeDouble(coordinate.getLongitude());
        dest.writeDouble(coordinate.getAltitude());
        dest.writeDouble(altitudeAmsl);
        dest.writeDouble(groundElevation);
    }

    @Override
    public LatLongAlt getCoordinate() {
        return coordinate;
    }

    @Override
    public void setCoordinate(LatLongAlt coordinate) {
        this.coordinate = coordinate;
    }

    public double getLat() {
        return coordinate.getLatitude();
    }

    public double getLon() {
        return coordinate.getLongitude();
    }

    public double getAlt() {
        return coordinate.getAltitude();
    }

    @Override
    public MissionItemType getType() {
        return type;
    }

    @Override
    public boolean isKindOfWaypoint() {
        return true;
    }

    private static LatLongAlt copy(LatLongAlt source) {
        return source == null ? null
                : new LatLongAlt(source.getLatitude(), source.getLongitude(), source.getAltitude());
    }
}
