/*
 * Converts elevation tile responses from protobuf messages into the app's model objects, producing
 * one ElevationData per entry in the response, in the same order. Both public overloads apply the
 * same mapping to the two response message types. Each stamps every result with the format the
 * caller passes in, while getMeta and getTiles copy the fields.
 */
package com.dalrevo.android.vsm.services.spatial.util;

import com.dalrevo.android.vsm.services.spatial.ElevationService;
import com.dalrevo.android.vsm.services.spatial.model.ElevationData;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.model.dto.TileDto;
import com.dalrevo.ucs.client.proto.DomainProto;
import com.dalrevo.ucs.client.proto.MessagesProto;

import java.util.ArrayList;
import java.util.List;

public final class ElevationDtoUtils {

    private ElevationDtoUtils() {
    }

    public static List<ElevationData> getElevationData(MessagesProto.GetElevationTilesResponse response, ElevationService.DataFormat version) {
        List<ElevationData> elevationData = new ArrayList<>();
        // An empty data list yields an empty, non-null list.
        for (DomainProto.ElevationData data : response.getDataList()) {
            ElevationData elevationDto = new ElevationData();
            elevationDto.setGeoServerUri(data.getGeoServerUri());
            elevationDto.setMetadata(getMeta(data.getMetadata()));
            elevationDto.setTiles(getTiles(data.getTilesList()));
            // The format comes from the caller, not the response, so all entries of one response
            // share it.
            elevationDto.setVersion(version);
            elevationData.add(elevationDto);
        }
        return elevationData;
    }

    /**
     * Same body as the overload above; only the response type differs.
     */
    public static List<ElevationData> getElevationData(MessagesProto.GetElevationTilesV2Response response, ElevationService.DataFormat version) {
        List<ElevationData> elevationData = new ArrayList<>();
        for (DomainProto.ElevationData data : response.getDataList()) {
            ElevationData elevationDto = new ElevationData();
            elevationDto.setGeoServerUri(data.getGeoServerUri());
            elevationDto.setMetadata(getMeta(data.getMetadata()));
            elevationDto.setTiles(getTiles(data.getTilesList()));
            elevationDto.setVersion(version);
            elevationData.add(elevationDto);
        }
        return elevationData;
    }

    /**
     * Copies each protobuf tile into a TileDto, keeping list order; an empty list gives an empty
     * result.
     */
    private static List<TileDto> getTiles(List<DomainProto.Tile> tilesList) {
        List<TileDto> tiles = new ArrayList<>();
        for (DomainProto.Tile tile : tilesList) {
            TileDto tileDto = new TileDto();
            tileDto.setData(tile.getData().toByteArray());
            tileDto.setEasting(tile.getEasting());
            tileDto.setNorthing(tile.getNorthing());
            tiles.add(tileDto);
        }
        return tiles;
    }

    /**
     * Copies every metadata field except the data format, which stays null here; the format
     * travels on ElevationData instead.
     */
    private static ElevationSourceMetadata getMeta(DomainProto.ElevationSourceMetadata metadata) {
        ElevationSourceMetadata meta = new ElevationSourceMetadata();
        meta.setAccess(metadata.getAccess());
        meta.setOriginLatitude(metadata.getOriginLatitude());
        meta.setOriginLongitude(metadata.getOriginLongitude());
        meta.setVersion(metadata.getVersion());
        meta.setWgsTileMaxEasting(metadata.getWgsTileMaxEasting());
        meta.setWgsTileMinEasting(metadata.getWgsTileMinEasting());
        meta.setWgsTileResolution(metadata.getWgsTileResolution());
        meta.setPyramidBaseLevel(metadata.getPyramidBaseLevel());
        return meta;
    }
}
