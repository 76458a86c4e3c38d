/*
 * Loads one generated tile into a service whose storage is a fresh temporary folder, then reads
 * ground elevations back from it. tile builds the tile bytes, load wraps them with the given
 * metadata and calls loadElevationData in a chosen format, and loadV1 sets the metadata for
 * one-degree tiles. Each tile holds a plane of 10 per column plus 100 per row, and bilinear
 * interpolation reproduces a plane exactly. So each expected value is simply the plane at the
 * point's fractional row and column.
 */
package com.dalrevo.android.vsm.services.spatial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrevo.android.vsm.services.spatial.model.ElevationData;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSourceMetadata;
import com.dalrevo.android.vsm.services.spatial.model.dto.TileDto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

public class ElevationServiceImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Tile of size x size cells holding 10 * column + 100 * row, gzip-compressed as the server sends it. */
    private static byte[] tile(int size) throws IOException {
        final float[][] cells = new float[size][size];
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                // The value is linear in both indices, so an interpolated value is 10 times the
                // fractional column plus 100 times the fractional row. For example, row 1.5 and
                // column 1.5 give 15 + 150 = 165.
                cells[row][column] = 10 * column + 100 * row;
            }
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream in the try writes its trailer before toByteArray runs. Without
        // the close, the bytes would end early.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            new GeoServerTileCodec().writeTile(gzip, cells);
        }
        return bytes.toByteArray();
    }

    private ElevationService load(ElevationService.DataFormat format, ElevationSourceMetadata meta,
                                  int northing, int easting, int size) throws IOException {
        meta.setAccess("terrain");
        final TileDto tileDto = new TileDto();
        tileDto.setNorthing(northing);
        tileDto.setEasting(easting);
        tileDto.setData(tile(size));
        final ElevationData data = new ElevationData();
        data.setGeoServerUri("http://localhost:8080/geoserver");
        data.setMetadata(meta);
        data.setTiles(Collections.singletonList(tileDto));
        final ElevationService service = new ElevationServiceImpl(folder.newFolder());
        service.loadElevationData(Collections.singletonList(data), format);
        return service;
    }

    /** V1: one-degree WGS tiles of 4x4 cells; the tile N0E0 covers latitude and longitude 0..1. */
    private ElevationService loadV1() throws IOException {
        final ElevationSourceMetadata meta = new ElevationSourceMetadata();
        meta.setWgsTileResolution(4);
        meta.setWgsTileMinEasting(0);
        meta.setWgsTileMaxEasting(359);
        return load(ElevationService.DataFormat.V1, meta, 0, 0, 4);
    }

    @Test
    public void v1GroundElevationIsBilinearBetweenCellCentres() throws IOException {
        final ElevationService service = loadV1();
        // Cell centres lie at 0.125 + 0.25 * i degrees; rows count from the tile's northern edge.
        assertEquals(165.0, service.getGroundElevation(0.5, 0.5), 0.05);
        // Latitude 0.3 lies 0.7 below the northern edge, so the row is (0.7 - 0.125) / 0.25 = 2.3.
        // Longitude 0.7 gives column 2.3 the same way, and 23 + 230 = 253.
        assertEquals(253.0, service.getGroundElevation(0.3, 0.7), 0.05);
    }

    @Test
    public void pointOutsideAnyTileHasNoElevation() throws IOException {
        // Only tile N0E0 is loaded, so the point 10.5, 10.5 finds no tile, even though easting 10
        // lies within the metadata's 0..359 range.
        assertNull(loadV1().getGroundElevation(10.5, 10.5));
    }

    @Test
    public void v2GroundElevationIsBilinearInBaseLevelTile() throws IOException {
        final ElevationSourceMetadata meta = new ElevationSourceMetadata();
        meta.setPyramidBaseLevel(1);
        // Level 1 tile x=1, y=1: the south-eastern quarter of the Mercator square, 5x5 samples.
        final ElevationService service = load(ElevationService.DataFormat.V2, meta, 1, 1, 5);
        // Longitude 67.5 lies 3/8 across the tile (column 1.5); the latitude below lies 5/8 down (row 2.5).
        final double latitude = Math.toDegrees(Math.asin(Math.tanh(-0.625 * Math.PI)));
        // Five samples span four intervals, so 3/8 and 5/8 give column 1.5 and row 2.5, and the
        // plane gives 15 + 250 = 265.
        assertEquals(265.0, service.getGroundElevation(latitude, 67.5), 0.05);
        assertNull(service.getGroundElevation(10.0, 67.5));
    }

    @Test
    public void loadWithoutVersionKeepsStoredData() throws IOException {
        final ElevationService service = loadV1();
        // The test passes only through the catch. A call that returns normally reaches the
        // AssertionError, and an exception of another type propagates and fails the test.
        try {
            service.loadElevationData(Collections.emptyList(), null);
        } catch (IllegalStateException expected) {
            assertEquals(165.0, service.getGroundElevation(0.5, 0.5), 0.05);
            return;
        }
        throw new AssertionError("a load without version must be rejected");
    }

    @Test
    public void emptySourceListFileGivesNoElevation() throws IOException {
        final File storage = folder.newFolder();
        // A zero-length sources.json is in place before the constructor runs, so the service must
        // cope with a present but empty file and still report nothing.
        new File(storage, "sources.json").createNewFile();

        assertNull(new ElevationServiceImpl(storage).getGroundElevation(0.5, 0.5));
    }
}
