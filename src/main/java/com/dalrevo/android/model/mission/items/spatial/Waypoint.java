/*
 * Defines the waypoint mission item: a spatial item tagged MissionItemType.WAYPOINT that declares
 * no fields of its own, so construction, copying, parceling and cloning all hand the work to
 * BaseSpatialItem.
 */
package com.dalrevo.android.model.mission.items.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

public class Waypoint extends BaseSpatialItem implements Parcelable {

    /**
     * Android uses this creator to rebuild waypoints from a Parcel; it must stay public static and
     * named CREATOR for Parcelable to find it.
     */
    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
        @Override
        public Waypoint createFromParcel(Parcel in) {
            return new Waypoint(in);
        }

        @Override
        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }
    };

    public Waypoint() {
        super(MissionItemType.WAYPOINT);
    }

    public Waypoint(double latitude, double longitude, double altitude) {
        this();
        setCoordinate(new LatLongAlt(latitude, longitude, altitude));
    }

    public Waypoint(LatLongAlt coordinate) {
        this();
        setCoordinate(coordinate);
    }

    /**
     * Copy constructor; cloneMe goes through it so a clone keeps the concrete Waypoint type.
     */
    public Waypoint(Waypoint source) {
        super(source);
    }

    private Waypoint(Parcel in) {
        super(in);
    }

    /**
     * Writes only what the base class writes, which matches the private Parcel constructor reading
     * only through super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public MissionItem cloneMe() {
        return new Waypoint(this);
    }
}
