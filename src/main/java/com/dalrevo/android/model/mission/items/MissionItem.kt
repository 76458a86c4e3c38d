package com.dalrevo.android.model.mission.items

import android.os.Parcel
import android.os.Parcelable
import com.dalrevo.android.model.coordinate.LatLongAlt

/**
 * One step of a mission: a spatial item (a point the vehicle flies to or looks at) or a command
 * executed on the way. Subclasses write their own fields after the base fields in writeToParcel and
 * read them back in the same order.
 */
abstract class MissionItem : Parcelable {

    /**
     * An item with a position on the map.
     */
    interface SpatialItem {
        fun getCoordinate(): LatLongAlt

        fun setCoordinate(coordinate: LatLongAlt)
    }

    /**
     * An item without a position, executed at the waypoint before it.
     */
    interface Command

    /**
     * Index of the sub-command of the station's upload command this item was made from; null for
     * items made on the vehicle side.
     */
    var indexInSrcCmd: Int? = null

    /**
     * Runtime flag for the map; not written to files.
     */
    @JvmField
    var isUploadedToDrone = false

    /**
     * indexInSrcCmd stays null, as for an item made on the vehicle side.
     */
    constructor()

    constructor(indexInSrcCmd: Int?) {
        this.indexInSrcCmd = indexInSrcCmd
    }

    /**
     * Subclass Parcel constructors call this first, so the base field is read before theirs.
     */
    constructor(parcel: Parcel) {
        indexInSrcCmd = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue keeps a null index null when read back; isUploadedToDrone is not written and
        // reads back as false.
        dest.writeValue(indexInSrcCmd)
    }

    override fun describeContents(): Int = 0

    /**
     * A copy that can be changed without touching this item.
     */
    abstract fun cloneMe(): MissionItem

    /**
     * True for the items the vehicle flies through (the waypoint kinds); false for commands,
     * landing and points of interest.
     */
    abstract fun isKindOfWaypoint(): Boolean

    abstract val type: MissionItemType
}
