package com.dalrevo.android.model.mission.items.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Landing at the given point; it ends the flight, so it does not count as a waypoint.
 */
public class Land extends BaseSpatialItem implements Parcelable {

    public static final Parcelable.Creator<Land> CREATOR = new Parcelable.Creator<Land>() {
        @Override
        public Land createFromParcel(Parcel in) {
            return new Land(in);
        }

        @Override
        public Land[] newArray(int size) {
            return new Land[size];
        }
    };

    public Land() {
        super(MissionItemType.LAND);
    }

    public Land(LatLongAlt coordinate) {
        this();
        setCoordinate(coordinate);
    }

    public Land(Land source) {
        super(source);
    }

    private Land(Parcel in) {
        super(in);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItem cloneMe() {
        return new Land(this);
    }
}
