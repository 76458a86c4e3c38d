package com.dalrevo.android.model.mission;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevo.android.model.mission.attributes.MissionAttributes;
import com.dalrevo.android.model.mission.attributes.MissionTransientAttributes;
import com.dalrevo.android.model.mission.items.MissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A route received from the station: its identity on the station, mission-wide attributes and the
 * ordered list of items. Waypoint indexes count only the items that are a kind of waypoint.
 */
public class Mission implements Parcelable {

    public static final Parcelable.Creator<Mission> CREATOR = new Parcelable.Creator<Mission>() {
        @Override
        public Mission createFromParcel(Parcel in) {
            return new Mission(in);
        }

        @Override
        public Mission[] newArray(int size) {
            return new Mission[size];
        }
    };

    public String serverId;
    public int missionId;
    public String missionName;
    public int routeId;
    public String routeUuid;
    public String routeName;
    public long routeModificationDate;
    public String modificationUuid;
    public String description;
    public String vehicleProfileName;

    /**
     * Altitude above mean sea level that the item altitudes are counted from; null when unknown.
     */
    public Double altitudeOrigin;

    public MissionAttributes missionAttributes = new MissionAttributes();

    /**
     * Runtime data; not written to files.
     */
    public MissionTransientAttributes transientAttributes = new MissionTransientAttributes();

    private final List<MissionItem> missionItems = new ArrayList<>();

    public Mission() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to one must be
     * made in both.
     */
    private Mission(Parcel in) {
        serverId = in.readString();
        missionId = in.readInt();
        missionName = in.readString();
        routeId = in.readInt();
        routeUuid = in.readString();
        routeName = in.readString();
        routeModificationDate = in.readLong();
        modificationUuid = in.readString();
        description = in.readString();
        vehicleProfileName = in.readString();
        // readValue pairs with writeValue, so a null altitudeOrigin comes back null.
        altitudeOrigin = (Double) in.readValue(Double.class.getClassLoader());
        missionAttributes = in.readParcelable(MissionAttributes.class.getClassLoader());
        // The count is written before the items so this loop knows how many to read; each item
        // comes back as its own subclass through that subclass's CREATOR.
        final int count = in.readInt();
        for (int i = 0; i < count; i++) {
            missionItems.add(in.readParcelable(MissionItem.class.getClassLoader()));
        }
    }

    /**
     * transientAttributes is not written, so a mission read back from a parcel gets a fresh
     * MissionTransientAttributes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverId);
        dest.writeInt(missionId);
        dest.writeString(missionName);
        dest.writeInt(routeId);
        dest.writeString(routeUuid);
        dest.writeString(routeName);
        dest.writeLong(routeModificationDate);
        dest.writeString(modificationUuid);
        dest.writeString(description);
        dest.writeString(vehicleProfileName);
        dest.writeValue(altitudeOrigin);
        // writeParcelable accepts null, so a null missionAttributes reads back as null.
        dest.writeParcelable(missionAttributes, flags);
        dest.writeInt(missionItems.size());
        for (MissionItem item : missionItems) {
            dest.writeParcelable(item, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The live list; changes to it change the mission.
     */
    public List<MissionItem> getMissionItems() {
        return missionItems;
    }

    public void addMissionItem(MissionItem missionItem) {
        missionItems.add(missionItem);
    }

    public int getMissionItemsCnt() {
        return missionItems.size();
    }

    public MissionItem getMissionItem(int index) {
        return missionItems.get(index);
    }

    public void removeMissionItem(int index) {
        missionItems.remove(index);
    }

    /**
     * Only waypoint kinds count; a mission holding only commands gives 0.
     */
    public int getWaypointCount() {
        int count = 0;
        for (MissionItem item : missionItems) {
            if (item.isKindOfWaypoint()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the waypoint with the given waypoint index, or null when there are fewer waypoints
     */
    public MissionItem getWaypointAt(int waypointIndex) {
        final int itemIndex = getItemIndexOfWaypoint(waypointIndex);
        // A negative waypointIndex also gives null.
        return itemIndex < 0 ? null : missionItems.get(itemIndex);
    }

    /**
     * Puts missionItem in the place of the waypoint with the given waypoint index; the items
     * between the waypoints stay where they are.
     */
    public void replace(int waypointIndex, MissionItem missionItem) {
        final int itemIndex = getItemIndexOfWaypoint(waypointIndex);
        if (itemIndex < 0) {
            throw new IndexOutOfBoundsException("No waypoint #" + waypointIndex);
        }
        // set swaps one slot and never changes the item count; if missionItem is not a waypoint
        // kind, every later waypoint index shifts down by one.
        missionItems.set(itemIndex, missionItem);
    }

    /**
     * A copy whose items and attributes can be changed without touching this mission; the
     * transient attributes are shared.
     */
    public Mission getClone() {
        final Mission clone = new Mission();
        // Strings and Double are immutable, so sharing them with the clone is enough.
        clone.serverId = serverId;
        clone.missionId = missionId;
        clone.missionName = missionName;
        clone.routeId = routeId;
        clone.routeUuid = routeUuid;
        clone.routeName = routeName;
        clone.routeModificationDate = routeModificationDate;
        clone.modificationUuid = modificationUuid;
        clone.description = description;
        clone.vehicleProfileName = vehicleProfileName;
        clone.altitudeOrigin = altitudeOrigin;
        // Copied field by field; a null stays null.
        clone.missionAttributes = missionAttributes == null ? null : new MissionAttributes(missionAttributes);
        clone.transientAttributes = transientAttributes;
        // cloneMe gives every item its own copy, so edits to the clone's items do not reach this
        // mission.
        for (MissionItem item : missionItems) {
            clone.missionItems.add(item.cloneMe());
        }
        return clone;
    }

    /**
     * For each waypoint, in order, the index of the station's sub-command it was made from;
     * waypoints made on the vehicle side are left out.
     */
    public List<Integer> generateWaypointScrCmdIndexes() {
        final List<Integer> indexes = new ArrayList<>();
        for (MissionItem item : missionItems) {
            // Items with a null index are skipped, so this list can be shorter than
            // getWaypointCount().
            if (item.isKindOfWaypoint() && item.getIndexInSrcCmd() != null) {
                indexes.add(item.getIndexInSrcCmd());
            }
        }
        return indexes;
    }

    private int getItemIndexOfWaypoint(int waypointIndex) {
        // Starts at -1 so the first waypoint met becomes waypoint 0.
        int waypoint = -1;
        for (int i = 0; i < missionItems.size(); i++) {
            // && stops early, so ++waypoint runs only for waypoint kinds; with items C, W, C, W
            // where only W are waypoints, waypoint index 1 gives item index 3.
            if (missionItems.get(i).isKindOfWaypoint() && ++waypoint == waypointIndex) {
                return i;
            }
        }
        // Also reached for a negative waypointIndex and for an empty mission.
        return -1;
    }
}
