/*
 * Holds the mission-wide settings with their defaults, copies them field by field and carries them
 * through a Parcel. Enums are written by name and read back with valueOf, so writeToParcel and the
 * private Parcel constructor must keep the same six-field order.
 */
package com.dalrevo.android.model.mission.attributes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mission-wide settings sent with a route: what to do when a link or the battery is lost, the
 * return altitude above mean sea level in metres, and where the home point comes from.
 */
public class MissionAttributes implements Parcelable {

    public static final Parcelable.Creator<MissionAttributes> CREATOR = new Parcelable.Creator<MissionAttributes>() {
        @Override
        public MissionAttributes createFromParcel(Parcel in) {
            return new MissionAttributes(in);
        }

        @Override
        public MissionAttributes[] newArray(int size) {
            return new MissionAttributes[size];
        }
    };

    public EmergencyActionType rcLostAction = EmergencyActionType.RTH;
    public EmergencyActionType gpsLostAction = EmergencyActionType.LAND;
    public EmergencyActionType lowBatteryAction = EmergencyActionType.RTH;

    public double returnAltitudeAmsl = 0;

    /**
     * True leaves the vehicle's own return altitude as it is.
     */
    public boolean doNotModifyRTH = false;

    private HomeLocationSourceType homeLocationSourceType = HomeLocationSourceType.LAUNCH_POSITION;

    public MissionAttributes() {
    }

    /**
     * Copies all six fields, so the copy starts with the same settings as source; source must not
     * be null.
     */
    public MissionAttributes(MissionAttributes source) {
        rcLostAction = source.rcLostAction;
        gpsLostAction = source.gpsLostAction;
        lowBatteryAction = source.lowBatteryAction;
        returnAltitudeAmsl = source.returnAltitudeAmsl;
        doNotModifyRTH = source.doNotModifyRTH;
        homeLocationSourceType = source.homeLocationSourceType;
    }

    private MissionAttributes(Parcel in) {
        // valueOf throws IllegalArgumentException for a name no constant has, so renaming a
        // constant breaks reading parcels written with the old name, while reordering constants
        // does not.
        rcLostAction = EmergencyActionType.valueOf(in.readString());
        gpsLostAction = EmergencyActionType.valueOf(in.readString());
        lowBatteryAction = EmergencyActionType.valueOf(in.readString());
        returnAltitudeAmsl = in.readDouble();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        doNotModifyRTH = in.readByte() != 0;
        homeLocationSourceType = HomeLocationSourceType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rcLostAction.name());
        dest.writeString(gpsLostAction.name());
        dest.writeString(lowBatteryAction.name());
        dest.writeDouble(returnAltitudeAmsl);
        dest.writeByte((byte) (doNotModifyRTH ? 1 : 0));
        // Written last, so it must also stay last in the Parcel constructor.
        dest.writeString(homeLocationSourceType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HomeLocationSourceType getHomeLocationSourceType() {
        return homeLocationSourceType;
    }

    public void setHomeLocationSourceType(HomeLocationSourceType homeLocationSourceType) {
        this.homeLocationSourceType = homeLocationSourceType;
    }
}
