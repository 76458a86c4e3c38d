/*
 * Converts a GetElevationTilesResponse protobuf message into plain ElevationData objects, one per
 * data entry and in the same order. For each entry it copies the geo server URI, maps the metadata
 * field by field, and turns each tile into a TileDto holding its easting, northing and raw payload
 * bytes. The payload is passed on unchanged, so it keeps the gzip form that
 * CachingElevationTileRepository.storeTile expects.
 */
package com.dalrevo.android.vsm.services.spatial;

import com.dalrevo.ucs.client.proto.DomainProto;
import com.dalrevo.ucs.client.proto.MessagesProto;

import java.util.ArrayList;
import java.util.List;

public final class ElevationDtoUtils {
    private ElevationDtoUtils() {
    }


    /**
     * Returns an empty list when the response carries no data entries.
     */
    public static List<ElevationData> getElevationData(
            MessagesProto.GetElevationTilesResponse protoMessage) {
        List<ElevationData> result = new ArrayList<>();
        for (DomainProto.ElevationData src : protoMessage.getDataList()) {
            ElevationData dst = new ElevationData();
            dst.setGeoServerUri(src.getGeoServerUri());
            dst.setMetadata(getMeta(src.getMetadata()));
            dst.setTiles(getTiles(src.getTilesList()));
            result.add(dst);
        }
        return result;
    }

    private static List<TileDto> getTiles(List<DomainProto.Tile> src) {
        List<TileDto> result = new ArrayList<>();
        for (DomainProto.Tile tile : src) {
            TileDto dst = new TileDto();
            // ByteString.toByteArray returns a new array, so the DTO does not share the protobuf's
            // buffer.
            dst.setData(tile.getData().toByteArray());
            dst.setEasting(tile.getEasting());
            dst.setNorthing(tile.getNorthing());
            result.add(dst);
        }
        return result;
    }

    /**
     * Copies the seven fields needed to rebuild tile paths and to place locations on the tile
     * grid.
     */
    private static ElevationSourceMetadata getMeta(DomainProto.ElevationSourceMetadata src) {
        ElevationSourceMetadata result = new ElevationSourceMetadata();
        result.setAccess(src.getAccess());
        result.setOriginLatitude(src.getOriginLatitude());
        result.setOriginLongitude(src.getOriginLongitude());
        result.setVersion(src.getVersion());
        result.setWgsTileMaxEasting(src.getWgsTileMaxEasting());
        result.setWgsTileMinEasting(src.getWgsTileMinEasting());
        result.setWgsTileResolution(src.getWgsTileResolution());
        return result;
    }
}
