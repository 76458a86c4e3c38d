package com.dalrevo.android.model.mission.items.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * A waypoint where the vehicle stops and then turns toward the next one.
 */
public class StopAndTurnWaypoint extends BaseSpatialItem implements Parcelable {

    public static final Parcelable.Creator<StopAndTurnWaypoint> CREATOR = new Parcelable.Creator<StopAndTurnWaypoint>() {
        @Override
        public StopAndTurnWaypoint createFromParcel(Parcel in) {
            return new StopAndTurnWaypoint(in);
        }

        @Override
        public StopAndTurnWaypoint[] newArray(int size) {
            return new StopAndTurnWaypoint[size];
        }
    };

    public StopAndTurnWaypoint() {
        super(MissionItemType.STOP_AND_TURN_WAYPOINT);
    }

    public StopAndTurnWaypoint(LatLongAlt coordinate) {
        this();
        setCoordinate(coordinate);
    }

    public StopAndTurnWaypoint(StopAndTurnWaypoint source) {
        super(source);
    }

    private StopAndTurnWaypoint(Parcel in) {
        super(in);
    }

    @Override
    public MissionItem cloneMe() {
        return new StopAndTurnWaypoint(this);
    }
}
