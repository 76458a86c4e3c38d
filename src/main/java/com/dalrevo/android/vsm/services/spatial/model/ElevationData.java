/*
 * Holds what a server returned for one elevation source: the server URI it came from, its
 * metadata, its tiles and a data format. ElevationDtoUtils fills every field from a protobuf
 * response. The format is the value passed to that conversion, not one read from the response.
 */
package com.dalrevo.android.vsm.services.spatial.model;

import com.dalrevo.android.vsm.services.spatial.ElevationService;
import com.dalrevo.android.vsm.services.spatial.model.dto.TileDto;

import java.util.List;

public class ElevationData {
    private String geoServerUri;
    private ElevationSourceMetadata metadata;
    private List<TileDto> tiles;
    private ElevationService.DataFormat version;

    public String getGeoServerUri() {
        return geoServerUri;
    }

    public void setGeoServerUri(String geoServerUri) {
        this.geoServerUri = geoServerUri;
    }

    public ElevationSourceMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ElevationSourceMetadata metadata) {
        this.metadata = metadata;
    }

    public List<TileDto> getTiles() {
        return tiles;
    }

    public void setTiles(List<TileDto> tiles) {
        this.tiles = tiles;
    }

    public ElevationService.DataFormat getVersion() {
        return version;
    }

    public void setVersion(ElevationService.DataFormat version) {
        this.version = version;
    }
}
