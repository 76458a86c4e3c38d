package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Sets the flight speed, in metres per second, from this point of the mission on.
 */
public class ChangeSpeed extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<ChangeSpeed> CREATOR = new Parcelable.Creator<ChangeSpeed>() {
        @Override
        public ChangeSpeed createFromParcel(Parcel in) {
            return new ChangeSpeed(in);
        }

        @Override
        public ChangeSpeed[] newArray(int size) {
            return new ChangeSpeed[size];
        }
    };

    private double speed;

    public ChangeSpeed() {
    }

    public ChangeSpeed(double speed) {
        this.speed = speed;
    }

    public ChangeSpeed(ChangeSpeed source) {
        super(source.getIndexInSrcCmd());
        speed = source.speed;
    }

    private ChangeSpeed(Parcel in) {
        super(in);
        speed = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(speed);
    }

    public double getSpeed() {
        return speed;
    }

    @Override
    public MissionItem cloneMe() {
        return new ChangeSpeed(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.CHANGE_SPEED;
    }
}
