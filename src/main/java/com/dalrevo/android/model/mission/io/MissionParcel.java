/*
 * Wraps a Mission for Parcel marshalling behind a version tag. Writing puts the tag before the
 * mission. Reading restores the mission only when the tag matches; otherwise it leaves the mission
 * null and sets wrongVersion, so callers can reject the data.
 */
package com.dalrevo.android.model.mission.io;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.Mission;

public class MissionParcel implements Parcelable {
    /**
     * Changing this tag makes every parcel written earlier read back with wrongVersion set.
     */
    private static final String VERSION = "v.05";

    Mission mission;
    boolean wrongVersion = false;

    MissionParcel(Mission mission) {
        this.mission = mission;
    }

    private MissionParcel(Parcel in) {
        String version = in.readString();
        if (VERSION.equals(version)) {
            mission = in.readParcelable(Mission.class.getClassLoader());
        } else {
            mission = null;
            wrongVersion = true;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VERSION);
        dest.writeParcelable(mission, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MissionParcel> CREATOR = new Parcelable.Creator<MissionParcel>() {
        @Override
        public MissionParcel createFromParcel(Parcel in) {
            return new MissionParcel(in);
        }

        @Override
        public MissionParcel[] newArray(int size) {
            return new MissionParcel[size];
        }
    };
}
