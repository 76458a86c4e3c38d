/*
 * A mission command item that holds a target recording state and can be copied or parcelled. The
 * prototype constructor copies the index and the state. Parcelling writes the base fields first
 * and then the state's enum name. Reading follows the same order, so both sides must stay in step.
 * A null name restores a null state.
 */
package com.dalrevo.android.model.mission.items.command

import android.os.Parcel
import android.os.Parcelable

import com.dalrevo.android.model.mission.RecordingState
import com.dalrevo.android.model.mission.items.MissionItem
import com.dalrevo.android.model.mission.items.MissionItemType

class LidarRecordingControl : MissionItem, MissionItem.Command, Parcelable {
    var targetState: RecordingState? = null

    constructor() : super()

    constructor(prototype: LidarRecordingControl) : super(prototype.indexInSrcCmd) {
        targetState = prototype.targetState
    }

    private constructor(state: Parcel) : super(state) {
        // A null string means no state was set; a name that matches no constant makes valueOf
        // throw.
        state.readString()?.let { targetState = RecordingState.valueOf(it) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(targetState?.name)
    }

    override fun cloneMe(): MissionItem = LidarRecordingControl(this)

    override fun isKindOfWaypoint(): Boolean = false
    override val type: MissionItemType
        get() = MissionItemType.LIDAR_RECORDING_CONTROL

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LidarRecordingControl> = object : Parcelable.Creator<LidarRecordingControl> {
            override fun createFromParcel(source: Parcel): LidarRecordingControl {
                return LidarRecordingControl(source)
            }

            override fun newArray(size: Int): Array<LidarRecordingControl?> {
                return arrayOfNulls(size)
            }
        }
    }
}
