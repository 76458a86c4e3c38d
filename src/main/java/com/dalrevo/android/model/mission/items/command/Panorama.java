package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Turns the vehicle through angle degrees in steps of stepAngle degrees, taking photos at each
 * step or recording video while turning.
 */
public class Panorama extends MissionItem implements MissionItem.Command, Parcelable {

    public enum PanoramaModeType {
        MODE_PHOTO,
        MODE_VIDEO
    }

    public static final Parcelable.Creator<Panorama> CREATOR = new Parcelable.Creator<Panorama>() {
        @Override
        public Panorama createFromParcel(Parcel in) {
            return new Panorama(in);
        }

        @Override
        public Panorama[] newArray(int size) {
            return new Panorama[size];
        }
    };

    private PanoramaModeType mode = PanoramaModeType.MODE_PHOTO;
    private double angle;
    private double stepAngle;

    public Panorama() {
    }

    public Panorama(PanoramaModeType mode, double angle, double stepAngle) {
        this.mode = mode;
        this.angle = angle;
        this.stepAngle = stepAngle;
    }

    public Panorama(Panorama source) {
        this(source.mode, source.angle, source.stepAngle);
        setIndexInSrcCmd(source.getIndexInSrcCmd());
    }

    private Panorama(Parcel in) {
        super(in);
        mode = PanoramaModeType.valueOf(in.readString());
        angle = in.readDouble();
        stepAngle = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mode.name());
        dest.writeDouble(angle);
        dest.writeDouble(stepAngle);
    }

    public PanoramaModeType getMode() {
        return mode;
    }

    public double getAngle() {
        return angle;
    }

    public double getStepAngle() {
        return stepAngle;
    }

    @Override
    public MissionItem cloneMe() {
        return new Panorama(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.PANORAMA;
    }
}
