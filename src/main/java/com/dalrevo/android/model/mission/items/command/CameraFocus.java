/*
 * Mission command with no settings of its own, so only the base index of the source sub-command is
 * copied and sent through a Parcel. It is never a waypoint and reports the CAMERA_FOCUS type.
 */
package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Focuses the camera.
 */
public class CameraFocus extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<CameraFocus> CREATOR = new Parcelable.Creator<CameraFocus>() {
        @Override
        public CameraFocus createFromParcel(Parcel in) {
            return new CameraFocus(in);
        }

        @Override
        public CameraFocus[] newArray(int size) {
            return new CameraFocus[size];
        }
    };

    public CameraFocus() {
    }

    public CameraFocus(CameraFocus source) {
        // The copy takes over only the source's indexInSrcCmd, as there are no other fields.
        super(source.getIndexInSrcCmd());
    }

    private CameraFocus(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base fields are written, matching the Parcel constructor, which reads nothing
        // more.
        super.writeToParcel(dest, flags);
    }

    @Override
    public MissionItem cloneMe() {
        return new CameraFocus(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.CAMERA_FOCUS;
    }
}
