package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Resumes a mission paused by a MissionPause item.
 */
public class MissionResume extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<MissionResume> CREATOR = new Parcelable.Creator<MissionResume>() {
        @Override
        public MissionResume createFromParcel(Parcel in) {
            return new MissionResume(in);
        }

        @Override
        public MissionResume[] newArray(int size) {
            return new MissionResume[size];
        }
    };

    public MissionResume() {
    }

    public MissionResume(MissionResume source) {
        super(source.getIndexInSrcCmd());
    }

    private MissionResume(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public MissionItem cloneMe() {
        return new MissionResume(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.MISSION_RESUME;
    }
}
