package com.dalrevo.android.model.mission.attributes;

/**
 * Structure with runtime mission data that is not serialized in files and is not present if the mission has been read
 * from file.
 */
public class MissionTransientAttributes {
    /**
     * Runtime-only tag and description; they are lost whenever the mission is read back from a
     * file.
     */
    public String transientTag;
    public String transientDescription;

    /**
     * Indicates that mission is changed and should be serialized.
     */
    public boolean isModified = false;

    /**
     * Indicates that the alt origin of mission need to be recalculated before uploading to UAV.
     */
    public boolean needAltOriginRecalc = false;

    public String nativeHeadingMode = null;

    /**
     * Starts false, so a return altitude change is not forced unless set.
     */
    public boolean forceReturnAltitudeChange = false;

    /**
     * Starts true, unlike the other flags here, which all start false.
     */
    public boolean recoverWaypointDistanceTooClose = true;
}
