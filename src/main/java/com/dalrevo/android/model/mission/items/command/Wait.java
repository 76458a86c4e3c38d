package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Hovers for the given time, in milliseconds.
 */
public class Wait extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<Wait> CREATOR = new Parcelable.Creator<Wait>() {
        @Override
        public Wait createFromParcel(Parcel in) {
            return new Wait(in);
        }

        @Override
        public Wait[] newArray(int size) {
            return new Wait[size];
        }
    };

    private int time;

    public Wait() {
    }

    public Wait(int time) {
        this.time = time;
    }

    public Wait(Wait source) {
        super(source.getIndexInSrcCmd());
        time = source.time;
    }

    private Wait(Parcel in) {
        super(in);
        time = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(time);
    }

    public int getTime() {
        return time;
    }

    @Override
    public MissionItem cloneMe() {
        return new Wait(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.WAIT;
    }
}
