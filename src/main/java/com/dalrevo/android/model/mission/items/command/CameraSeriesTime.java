/*
 * Mission command for a timed photo series: a shot count, an interval and a start delay, the last
 * two in milliseconds. Interval and delay can be changed after creation, and the interval can be
 * read in milliseconds, as fractional seconds or as rounded whole seconds. Copies keep the runtime
 * start flag, but a Parcel carries only the three ints after the base fields.
 */
package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Takes qty photos (0 means no limit) every interval milliseconds, starting after delay
 * milliseconds.
 */
public class CameraSeriesTime extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<CameraSeriesTime> CREATOR = new Parcelable.Creator<CameraSeriesTime>() {
        @Override
        public CameraSeriesTime createFromParcel(Parcel in) {
            return new CameraSeriesTime(in);
        }

        @Override
        public CameraSeriesTime[] newArray(int size) {
            return new CameraSeriesTime[size];
        }
    };

    private int qty;
    private int interval;
    private int delay;

    /**
     * Runtime flag: the series starts when the waypoint before it is reached. Not written to files.
     */
    public boolean transientAtrStartOnWpReached = false;

    public CameraSeriesTime() {
    }

    public CameraSeriesTime(int qty, int interval, int delay) {
        this.qty = qty;
        this.interval = interval;
        this.delay = delay;
    }

    public CameraSeriesTime(CameraSeriesTime source) {
        this(source.qty, source.interval, source.delay);
        setIndexInSrcCmd(source.getIndexInSrcCmd());
        // Copied so a clone behaves the same at runtime, although writeToParcel leaves the flag
        // out.
        transientAtrStartOnWpReached = source.transientAtrStartOnWpReached;
    }

    private CameraSeriesTime(Parcel in) {
        super(in);
        qty = in.readInt();
        interval = in.readInt();
        // A parcelled item starts with transientAtrStartOnWpReached false, since the flag is not
        // read here.
        delay = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(qty);
        dest.writeInt(interval);
        dest.writeInt(delay);
    }

    public int getQty() {
        return qty;
    }

    public int getIntervalInMilliseconds() {
        return interval;
    }

    public double getIntervalInSecondsAsDouble() {
        // Divides by 1000.0 so the fraction stays: 2500 gives 2.5.
        return interval / 1000.0;
    }

    /**
     * The interval in whole seconds, rounded half up: 2500 ms gives 3.
     */
    public int getRoundedIntervalInSeconds() {
        // Math.round gives a long that is narrowed to int; 1499 ms gives 1 and 1500 ms gives 2.
        return (int) Math.round(interval / 1000.0);
    }

    /**
     * @param interval the interval in milliseconds
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public MissionItem cloneMe() {
        return new CameraSeriesTime(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.CAMERA_SERIES_TIME;
    }
}
