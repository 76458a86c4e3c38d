package com.dalrevo.android.maps.providers.google;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.dalrevo.android.maps.utils.MapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Offline tile provider that reads tile images stored on external storage
 * at the paths given by {@link MapUtils#getTileFile}.
 */
public class GoogleOfflineMapTileProvider implements TileProvider {
    /**
     * The size of read buffer when reading an input stream
     */
    private static final int BUFFER_SIZE = 1024 * 16;
    /**
     * The width of tile in pixels
     */
    private static final int TILE_WIDTH = 256;
    /**
     * The height of tile in pixels
     */
    private static final int TILE_HEIGHT = 256;
    private Context context;

    public GoogleOfflineMapTileProvider(Context context) {
        this.context = context;
    }

    @Override
    public Tile getTile(int x, int y, int z) {
        byte[] image = readTileImage(x, y, z);
        // A missing or unreadable tile becomes NO_TILE rather than null, which the tile provider
        // contract reads as "no tile here" instead of "not yet available".
        return image == null ? NO_TILE : new Tile(TILE_WIDTH, TILE_HEIGHT, image);
    }

    /**
     * Reads the stored tile image.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @param z the zoom
     * @return the tile image as an array of bytes, or null if missing or unreadable
     */
    private byte[] readTileImage(int x, int y, int z) {
        InputStream in = null;
        ByteArrayOutputStream buffer = null;
        try {
            File file = MapUtils.getTileFile(context, x, y, z);
            if (!file.exists()) {
                return null;
            }
            in = new FileInputStream(file);
            buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[BUFFER_SIZE];
            // The loop runs until read returns -1, so files of any size are taken whole, 16 KiB
            // per read.
            while ((nRead = in.read(data, 0, BUFFER_SIZE)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();

            return buffer.toByteArray();
        } catch (IOException | OutOfMemoryError e) {
            Timber.e(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only after an exception has been logged; a missing file returns null earlier.
        return null;
    }
}
