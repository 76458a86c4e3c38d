package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Ends the mission by flying back home.
 */
public class ReturnToHome extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<ReturnToHome> CREATOR = new Parcelable.Creator<ReturnToHome>() {
        @Override
        public ReturnToHome createFromParcel(Parcel in) {
            return new ReturnToHome(in);
        }

        @Override
        public ReturnToHome[] newArray(int size) {
            return new ReturnToHome[size];
        }
    };

    public ReturnToHome() {
    }

    public ReturnToHome(ReturnToHome source) {
        super(source.getIndexInSrcCmd());
    }

    private ReturnToHome(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public MissionItem cloneMe() {
        return new ReturnToHome(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.RETURN_TO_HOME;
    }
}
