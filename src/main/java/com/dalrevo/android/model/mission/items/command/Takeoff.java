package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Takes off before the first waypoint.
 */
public class Takeoff extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<Takeoff> CREATOR = new Parcelable.Creator<Takeoff>() {
        @Override
        public Takeoff createFromParcel(Parcel in) {
            return new Takeoff(in);
        }

        @Override
        public Takeoff[] newArray(int size) {
            return new Takeoff[size];
        }
    };

    public Takeoff() {
    }

    public Takeoff(Takeoff source) {
        super(source.getIndexInSrcCmd());
    }

    private Takeoff(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public MissionItem cloneMe() {
        return new Takeoff(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.TAKEOFF;
    }
}
