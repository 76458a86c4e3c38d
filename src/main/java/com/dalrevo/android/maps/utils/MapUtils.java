/*
 * Builds the storage path for an offline tile under the app's external files directory as
 * map_tiles/z/x/y.jpeg; for example, x 3, y 5 and zoom 2 give map_tiles/2/3/5.jpeg.
 */
package com.dalrevo.android.maps.utils;

import android.content.Context;

import java.io.File;

public class MapUtils {
    private static final String MAP_TILES_FOLDER = "map_tiles";

    private MapUtils() { }

    public static File getTileFile(Context context, int x, int y, int z) {
        File zoomDir = new File(context.getExternalFilesDir(null), MAP_TILES_FOLDER + File.separator + z + File.separator + x);
        if (!zoomDir.exists()) {
            // Runs even on a lookup, so asking for a missing tile creates its empty folders.
            zoomDir.mkdirs();
        }
        return new File(zoomDir, y + ".jpeg");
    }

}
