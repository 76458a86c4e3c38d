/*
 * Immutable description of one elevation source: its server URI, its name and its data format.
 */
package com.dalrevo.android.vsm.services.spatial.model;

import com.dalrevo.android.vsm.services.spatial.ElevationService;

public class ElevationSource {
    private final String geoServerUri;
    private final String name;
    private final ElevationService.DataFormat dataFormat;

    public ElevationSource(String geoServerUri, String name, ElevationService.DataFormat dataFormat) {
        this.geoServerUri = geoServerUri;
        this.name = name;
        this.dataFormat = dataFormat;
    }

    public String getGeoServerUri() {
        return geoServerUri;
    }

    public String getName() {
        return name;
    }

    public ElevationService.DataFormat getElevationVersion() {
        // A source created without a format is treated as V1, so callers never get null here.
        return dataFormat == null ? ElevationService.DataFormat.V1 : dataFormat;
    }
}
