package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Pauses the mission after the given delay, in milliseconds.
 */
public class MissionPause extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<MissionPause> CREATOR = new Parcelable.Creator<MissionPause>() {
        @Override
        public MissionPause createFromParcel(Parcel in) {
            return new MissionPause(in);
        }

        @Override
        public MissionPause[] newArray(int size) {
            return new MissionPause[size];
        }
    };

    private long delayTime;

    public MissionPause() {
    }

    public MissionPause(long delayTime) {
        this.delayTime = delayTime;
    }

    public MissionPause(MissionPause source) {
        super(source.getIndexInSrcCmd());
        delayTime = source.delayTime;
    }

    private MissionPause(Parcel in) {
        super(in);
        delayTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(delayTime);
    }

    public long getDelayTime() {
        return delayTime;
    }

    @Override
    public MissionItem cloneMe() {
        return new MissionPause(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.MISSION_PAUSE;
    }
}
