package com.dalrevo.android.model.mission.items.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * A waypoint the vehicle flies to in a straight line and passes with a rounded corner of
 * cornerRadius metres; a radius of 0 means the corner is flown sharp.
 */
public class StraightWaypoint extends BaseSpatialItem implements Parcelable {

    public static final Parcelable.Creator<StraightWaypoint> CREATOR = new Parcelable.Creator<StraightWaypoint>() {
        @Override
        public StraightWaypoint createFromParcel(Parcel in) {
            return new StraightWaypoint(in);
        }

        @Override
        public StraightWaypoint[] newArray(int size) {
            return new StraightWaypoint[size];
        }
    };

    private double cornerRadius = 0;

    public StraightWaypoint() {
        super(MissionItemType.STRAIGHT_WAYPOINT);
    }

    public StraightWaypoint(LatLongAlt coordinate) {
        this();
        setCoordinate(coordinate);
    }

    public StraightWaypoint(StraightWaypoint source) {
        super(source);
        cornerRadius = source.cornerRadius;
    }

    private StraightWaypoint(Parcel in) {
        super(in);
        cornerRadius = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(cornerRadius);
    }

    public double getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(double cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public MissionItem cloneMe() {
        return new StraightWaypoint(this);
    }
}
