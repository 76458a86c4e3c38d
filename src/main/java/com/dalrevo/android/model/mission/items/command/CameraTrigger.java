package com.dalrevo.android.model.mission.items.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;

/**
 * Takes a single photo, or starts or stops video recording.
 */
public class CameraTrigger extends MissionItem implements MissionItem.Command, Parcelable {

    /**
     * Parcelled by name, so constants can be reordered, but renaming one breaks reading data
     * written with the old name.
     */
    public enum CameraTriggerModeType {
        START_RECORDING,
        STOP_RECORDING,
        SINGLE_SHOT
    }

    public static final Parcelable.Creator<CameraTrigger> CREATOR = new Parcelable.Creator<CameraTrigger>() {
        @Override
        public CameraTrigger createFromParcel(Parcel in) {
            return new CameraTrigger(in);
        }

        @Override
        public CameraTrigger[] newArray(int size) {
            return new CameraTrigger[size];
        }
    };

    /**
     * A trigger built without a mode takes a single photo.
     */
    private CameraTriggerModeType mode = CameraTriggerModeType.SINGLE_SHOT;

    public CameraTrigger() {
    }

    public CameraTrigger(CameraTriggerModeType mode) {
        this.mode = mode;
    }

    public CameraTrigger(CameraTrigger source) {
        this(source.mode);
        setIndexInSrcCmd(source.getIndexInSrcCmd());
    }

    private CameraTrigger(Parcel in) {
        super(in);
        // valueOf throws IllegalArgumentException for a name not in the enum and
        // NullPointerException for null.
        mode = CameraTriggerModeType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // mode must not be null here; name() on null throws NullPointerException.
        dest.writeString(mode.name());
    }

    public CameraTriggerModeType getMode() {
        return mode;
    }

    @Override
    public MissionItem cloneMe() {
        return new CameraTrigger(this);
    }

    @Override
    public boolean isKindOfWaypoint() {
        return false;
    }

    @Override
    public MissionItemType getType() {
        return MissionItemType.CAMERA_TRIGGER;
    }
}
