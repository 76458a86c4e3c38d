/*
 * Mutable metadata for one elevation source, filled from a protobuf message by ElevationDtoUtils
 * and stored on disk as JSON by ElevationCachingService through Gson. Gson reads and writes the
 * fields by their names, so renaming a field changes the keys in cached files, and older files
 * lose that value when read.
 */
package com.dalrevo.android.vsm.services.spatial.model;

import com.dalrevo.android.vsm.services.spatial.ElevationService;

public class ElevationSourceMetadata {
    /**
     * GeoServerPaths uses this as a directory in tile paths, replaced by untitled when it is null
     * or empty.
     */
    private String access;
    private int wgsTileResolution;
    private double originLatitude;
    private double originLongitude;
    private int wgsTileMinEasting;
    private int wgsTileMaxEasting;

    private Integer pyramidBaseLevel;

    /**
     * Boxed, so it can be null; GeoServerPaths then uses 0 as the version directory.
     */
    private Long version;

    /**
     * Stored under the JSON key dataFormat although the accessors say elevation version.
     * ElevationDtoUtils never sets it, so it stays null until something sets it.
     */
    private ElevationService.DataFormat dataFormat;

    public int getWgsTileMaxEasting() {
        return wgsTileMaxEasting;
    }

    public void setWgsTileMaxEasting(int wgsTileMaxEasting) {
        this.wgsTileMaxEasting = wgsTileMaxEasting;
    }

    public int getWgsTileMinEasting() {
        return wgsTileMinEasting;
    }

    public void setWgsTileMinEasting(int wgsTileMinEasting) {
        this.wgsTileMinEasting = wgsTileMinEasting;
    }

    public double getOriginLongitude() {
        return originLongitude;
    }

    public void setOriginLongitude(double originLongitude) {
        this.originLongitude = originLongitude;
    }

    public double getOriginLatitude() {
        return originLatitude;
    }

    public void setOriginLatitude(double originLatitude) {
        this.originLatitude = originLatitude;
    }

    public int getWgsTileResolution() {
        return wgsTileResolution;
    }

    public void setWgsTileResolution(int wgsTileResolution) {
        this.wgsTileResolution = wgsTileResolution;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public Integer getPyramidBaseLevel() {
        return pyramidBaseLevel;
    }

    public void setPyramidBaseLevel(Integer pyramidBaseLevel) {
        this.pyramidBaseLevel = pyramidBaseLevel;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public ElevationService.DataFormat getElevationVersion() {
        return dataFormat;
    }

    public void setElevationVersion(ElevationService.DataFormat version) {
        this.dataFormat = version;
    }
}
