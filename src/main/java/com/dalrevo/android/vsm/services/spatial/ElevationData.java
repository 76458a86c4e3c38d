/*
 * Mutable holder that pairs one geo server URI with its source metadata and the tiles fetched for
 * it; ElevationDtoUtils fills one for each data entry of a tiles response, and each field stays
 * null until its setter runs.
 */
package com.dalrevo.android.vsm.services.spatial;

import java.util.List;

public class ElevationData {
    private String geoServerUri;
    private ElevationSourceMetadata metadata;
    private List<TileDto> tiles;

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
}
