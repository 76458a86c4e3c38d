/*
 * Mission command for a photo series by distance in metres, with a shot count where 0 means no
 * limit. Both values are copied with the base index and written after the base fields in a Parcel,
 * then read back in the same order; it is never a waypoint.
 */
package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Takes photos every given distance, in metres; qty 0 means no limit.
 */
public class CameraSeriesDistance extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<CameraSeriesDistance> CREATOR = new Parcelable.Creator<CameraSeriesDistance>() {
        @Override
        public CameraSeriesDistance createFromParcel(Parcel in) {
            return new CameraSeriesDistance(in);
        }

        @Override
        public CameraSeriesDistance[] newArray(int size) {
            return new CameraSeriesDistance[size];
        }
    };

    private double distance;
    private int qty;

    public CameraSeriesDistance() {
    }

    /**
     * No checks are made, so a zero or negative distance is stored as given; indexInSrcCmd stays
     * null.
     */
    public CameraSeriesDistance(double distance, int qty) {
        this.distance = distance;
        this.qty = qty;
    }

    public CameraSeriesDistance(CameraSeriesDistance source) {
        // Keeps the source's indexInSrcCmd so the copy points at the same station sub-command.
        super(source.getIndexInSrcCmd());
        distance = source.distance;
        qty = source.qty;
    }

    private CameraSeriesDistance(Parcel in) {
        super(in);
        // Reads distance, then qty, in the order writeToParcel writes them.
        distance = in.readDouble();
        qty = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(distance);
        dest.writeInt(qty);
    }

    public double getDistance() {
        return distance;
    }

    public int getQty() {
        return qty;
    }

    @Override
    public MissionItem cloneMe() {
        return new CameraSeriesDistance(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.CAMERA_SERIES_DISTANCE;
    }
}
