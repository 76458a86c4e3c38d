package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Turns the vehicle to the given heading, in degrees.
 */
public class Yaw extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<Yaw> CREATOR = new Parcelable.Creator<Yaw>() {
        @Override
        public Yaw createFromParcel(Parcel in) {
            return new Yaw(in);
        }

        @Override
        public Yaw[] newArray(int size) {
            return new Yaw[size];
        }
    };

    private double angle;

    public Yaw() {
    }

    public Yaw(double angle) {
        this.angle = angle;
    }

    public Yaw(Yaw source) {
        super(source.getIndexInSrcCmd());
        angle = source.angle;
    }

    private Yaw(Parcel in) {
        super(in);
        angle = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(angle);
    }

    public double getAngle() {
        return angle;
    }

    @Override
    public MissionItem cloneMe() {
        return new Yaw(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.YAW;
    }
}
