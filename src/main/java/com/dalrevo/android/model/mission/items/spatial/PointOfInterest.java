package com.dalrevo.android.model.mission.items.spatial;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * A point the vehicle keeps heading toward on the following waypoints; mode NONE clears it.
 */
public class PointOfInterest extends BaseSpatialItem implements Parcelable {

    public enum RegionOfInterestType {
        NONE,
        LOCATION
    }

    public static final Parcelable.Creator<PointOfInterest> CREATOR = new Parcelable.Creator<PointOfInterest>() {
        @Override
        public PointOfInterest createFromParcel(Parcel in) {
            return new PointOfInterest(in);
        }

        @Override
        public PointOfInterest[] newArray(int size) {
            return new PointOfInterest[size];
        }
    };

    private RegionOfInterestType mode = RegionOfInterestType.LOCATION;

    public PointOfInterest() {
        super(MissionItemType.POINT_OF_INTEREST);
    }

    public PointOfInterest(LatLongAlt coordinate, RegionOfInterestType mode) {
        this();
        setCoordinate(coordinate);
        this.mode = mode;
    }

    public PointOfInterest(PointOfInterest source) {
        super(source);
        mode = source.mode;
    }

    private PointOfInterest(Parcel in) {
        super(in);
        mode = RegionOfInterestType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mode.name());
    }

    public RegionOfInterestType getMode() {
        return mode;
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItem cloneMe() {
        return new PointOfInterest(this);
    }
}
