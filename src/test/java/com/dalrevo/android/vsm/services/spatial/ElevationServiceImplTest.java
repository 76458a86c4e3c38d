package com.dalrevo.android.vsm.services.spatial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrevo.android.vsm.services.spatial.model.ElevationData;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.model.dto.TileDto;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class ElevationServiceImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElevationServiceImpl service;

    @Before
    public void setUp() throws IOException {
        service = new ElevationServiceImpl(folder.newFolder("elevation"));
    }

    @Test
    public void storedV1TilesGiveTheGroundElevation() throws IOException {
        // Four tiles of 90 degrees around the globe; the point 10N 20E reads tiles 0/0 and -1/0.
        service.loadElevationData(Collections.singletonList(
                elevationData(tile(0, 0, 120f), tile(-1, 0, 120f))), ElevationService.DataFormat.V1);

        assertEquals(120.0, service.getGroundElevation(10.0, 20.0), 1e-3);
    }

    @Test
    public void pointOutsideTheStoredTilesHasNoElevation() throws IOException {
        service.loadElevationData(Collections.singletonList(
                elevationData(tile(0, 0, 120f))), ElevationService.DataFormat.V1);

        assertNull(service.getGroundElevation(-30.0, -100.0));
    }

    private static ElevationData elevationData(TileDto... tiles) {
        final ElevationSourceMetadata metadata = new ElevationSourceMetadata();
        metadata.setAccess("terrain");
        metadata.setWgsTileResolution(4);
        metadata.setWgsTileMinEasting(0);
        metadata.setWgsTileMaxEasting(3);
        final ElevationData data = new ElevationData();
        data.setGeoServerUri("http://localhost:8080/geoserver");
        data.setMetadata(metadata);
        final List<TileDto> list = new ArrayList<>();
        Collections.addAll(list, tiles);
        data.setTiles(list);
        return data;
    }

    private static TileDto tile(int northing, int easting, float elevation) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            new GeoServerTileCodec().writeTile(gzip, new float[][]{{elevation, elevation}, {elevation, elevation}});
        }
        final TileDto tile = new TileDto();
        tile.setNorthing(northing);
        tile.setEasting(easting);
        tile.setData(bytes.toByteArray());
        return tile;
    }
}
