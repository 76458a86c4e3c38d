/*
 * Mission command holding optional gimbal pitch, roll and yaw and an optional zoom, each null when
 * not set. The is...Available checks tell which values exist and the getters unbox them. Copies
 * and the Parcel form keep the nulls, writing the base fields first and then the four values in a
 * fixed order.
 */
package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Turns the gimbal to absolute angles, in degrees, and sets the zoom. An axis or zoom left null
 * is not changed.
 */
public class CameraAttitude extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<CameraAttitude> CREATOR = new Parcelable.Creator<CameraAttitude>() {
        @Override
        public CameraAttitude createFromParcel(Parcel in) {
            return new CameraAttitude(in);
        }

        @Override
        public CameraAttitude[] newArray(int size) {
            return new CameraAttitude[size];
        }
    };

    private Double pitch;
    private Double roll;
    private Double yaw;
    private Integer zoom;

    public CameraAttitude() {
    }

    public CameraAttitude(Double pitch, Double roll, Double yaw, Integer zoom) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.zoom = zoom;
    }

    public CameraAttitude(CameraAttitude source) {
        this(source.pitch, source.roll, source.yaw, source.zoom);
        // The delegated constructor leaves indexInSrcCmd null, so it is copied afterwards to keep
        // the link to the source sub-command.
        setIndexInSrcCmd(source.getIndexInSrcCmd());
    }

    private CameraAttitude(Parcel in) {
        super(in);
        // readValue gives null back for a null written by writeValue, so unset axes stay unset
        // across a Parcel.
        pitch = (Double) in.readValue(Double.class.getClassLoader());
        roll = (Double) in.readValue(Double.class.getClassLoader());
        yaw = (Double) in.readValue(Double.class.getClassLoader());
        zoom = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(pitch);
        dest.writeValue(roll);
        dest.writeValue(yaw);
        dest.writeValue(zoom);
    }

    public boolean isPitchAvailable() {
        return pitch != null;
    }

    /**
     * Call only after isPitchAvailable returns true; unboxing a null pitch throws
     * NullPointerException.
     */
    public double getPitch() {
        return pitch;
    }

    public boolean isRollAvailable() {
        return roll != null;
    }

    /**
     * Same rule as getPitch, checked with isRollAvailable.
     */
    public double getRoll() {
        return roll;
    }

    public boolean isYawAvailable() {
        return yaw != null;
    }

    /**
     * Same rule as getPitch, checked with isYawAvailable.
     */
    public double getYaw() {
        return yaw;
    }

    public boolean isZoomAvailable() {
        return zoom != null;
    }

    /**
     * 0 when no zoom is set.
     */
    public int getZoom() {
        // Needs no check first, unlike the angle getters; use isZoomAvailable to tell a stored 0
        // from an unset zoom.
        return zoom == null ? 0 : zoom;
    }

    @Override
    public MissionItem cloneMe() {
        return new CameraAttitude(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.CAMERA_ATTITUDE;
    }
}
