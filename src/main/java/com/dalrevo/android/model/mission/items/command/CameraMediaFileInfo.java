/*
 * Mission command carrying a text for the camera's media files and a delay in milliseconds. It
 * copies both together with the base index and writes them after the base fields in a Parcel,
 * reading them back in that order; it is never a waypoint.
 */
package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Writes a custom text into the media files the camera takes, after the given delay in milliseconds.
 */
public class CameraMediaFileInfo extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<CameraMediaFileInfo> CREATOR = new Parcelable.Creator<CameraMediaFileInfo>() {
        @Override
        public CameraMediaFileInfo createFromParcel(Parcel in) {
            return new CameraMediaFileInfo(in);
        }

        @Override
        public CameraMediaFileInfo[] newArray(int size) {
            return new CameraMediaFileInfo[size];
        }
    };

    private String mediaFileInfo;
    private long delayTime;

    public CameraMediaFileInfo() {
    }

    /**
     * indexInSrcCmd stays null here; the copy constructor is the form that carries it over.
     */
    public CameraMediaFileInfo(String mediaFileInfo, long delayTime) {
        this.mediaFileInfo = mediaFileInfo;
        this.delayTime = delayTime;
    }

    public CameraMediaFileInfo(CameraMediaFileInfo source) {
        // Passes the index up so the copy keeps the link to the same source sub-command.
        super(source.getIndexInSrcCmd());
        mediaFileInfo = source.mediaFileInfo;
        delayTime = source.delayTime;
    }

    private CameraMediaFileInfo(Parcel in) {
        super(in);
        // Order must match writeToParcel: base fields, then the text, then the delay.
        mediaFileInfo = in.readString();
        delayTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeString accepts null, so a missing text comes back as null.
        dest.writeString(mediaFileInfo);
        dest.writeLong(delayTime);
    }

    public String getMediaFileInfo() {
        return mediaFileInfo;
    }

    public long getDelayTime() {
        return delayTime;
    }

    @Override
    public MissionItem cloneMe() {
        return new CameraMediaFileInfo(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.CAMERA_MEDIA_FILE_INFO;
    }
}
