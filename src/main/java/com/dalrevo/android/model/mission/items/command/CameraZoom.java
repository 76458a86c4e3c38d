package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Sets the camera zoom (focal length).
 */
public class CameraZoom extends MissionItem implements MissionItem.Command, Parcelable {

    public static final Parcelable.Creator<CameraZoom> CREATOR = new Parcelable.Creator<CameraZoom>() {
        @Override
        public CameraZoom createFromParcel(Parcel in) {
            return new CameraZoom(in);
        }

        @Override
        public CameraZoom[] newArray(int size) {
            return new CameraZoom[size];
        }
    };

    private int zoom;

    public CameraZoom() {
    }

    public CameraZoom(int zoom) {
        this.zoom = zoom;
    }

    public CameraZoom(CameraZoom source) {
        super(source.getIndexInSrcCmd());
        zoom = source.zoom;
    }

    private CameraZoom(Parcel in) {
        super(in);
        zoom = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(zoom);
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public MissionItem cloneMe() {
        return new CameraZoom(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.CAMERA_ZOOM;
    }
}
