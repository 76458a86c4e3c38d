package com.dalrevo.android.model.mission.items.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * A waypoint the vehicle passes on a smooth curve.
 */
public class SplineWaypoint extends BaseSpatialItem implements Parcelable {

    public static final Parcelable.Creator<SplineWaypoint> CREATOR = new Parcelable.Creator<SplineWaypoint>() {
        @Override
        public SplineWaypoint createFromParcel(Parcel in) {
            return new SplineWaypoint(in);
        }

        @Override
        public SplineWaypoint[] newArray(int size) {
            return new SplineWaypoint[size];
        }
    };

    public SplineWaypoint() {
        super(MissionItemType.SPLINE_WAYPOINT);
    }

    public SplineWaypoint(LatLongAlt coordinate) {
        this();
        setCoordinate(coordinate);
    }

    public SplineWaypoint(SplineWaypoint source) {
        super(source);
    }

    private SplineWaypoint(Parcel in) {
        super(in);
    }

    @Override
    public MissionItem cloneMe() {
        return new SplineWaypoint(this);
    }
}
