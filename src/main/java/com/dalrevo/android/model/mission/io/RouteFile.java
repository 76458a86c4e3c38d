/*
 * Holds a route's listing details: fields copied from a parsed Mission, plus the file's name and
 * last-modified time.
 */
package com.dalrevo.android.model.mission.io;

import java.util.Date;

public class RouteFile {
    public String missionName;
    public int missionId;
    public String serverId;
    public int routeId;
    public String routeUuid;
    public long routeModificationDate;
    public String modificationUuid;
    public String routeName;
    public String description;
    public String vehicleProfileName;
    public String fileNameWithExt;
    public Date fileCreated;
}
