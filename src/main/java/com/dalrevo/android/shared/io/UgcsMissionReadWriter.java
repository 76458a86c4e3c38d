/*
 * Sets the locations and file names used by the inherited mission reader-writer. Routes go under a
 * Routes folder and temporary tiles under tmp, both inside the app's private UgCS directory built
 * from the inherited context.
 */
package com.dalrevo.android.shared.io;

import android.content.Context;

import com.dalrevo.android.model.mission.io.MissionReadWriterImpl;

public class UgcsMissionReadWriter extends MissionReadWriterImpl {

    private static final String MISSION_FILES_DIR = SEPARATOR + "Routes",
            MISSION_TILE_TMP_DIR = SEPARATOR + "tmp";

    /**
     * Route files end in .ugcs and their elevation files in .elev, and the mission name file is
     * called _name.
     */
    private static final String MISSION_NAME_FILE_NAME = "_name",
            DEFAULT_MISSION_FILE_EXT = ".ugcs",
            DEFAULT_MISSION_ELEVATION_FILE_EXT = ".elev";

    public UgcsMissionReadWriter(Context context) {
        super(context);
    }

    @Override
    protected String getMissionFoldersDirPath() {
        return UgcsDirectoryPath.getPrivateUgcsAppsDataPath(context) + MISSION_FILES_DIR;
    }

    @Override
    protected String getRouteFilesDirPath() {
        // Same folder as getMissionFoldersDirPath but with a trailing SEPARATOR, so a file name
        // can be appended directly.
        return UgcsDirectoryPath.getPrivateUgcsAppsDataPath(context) + MISSION_FILES_DIR + SEPARATOR;
    }

    public String getMissionTileTempDirPath() {
        return UgcsDirectoryPath.getPrivateUgcsAppsDataPath(context) + MISSION_TILE_TMP_DIR;
    }

    @Override
    protected String getMissionNameFileName() {
        return MISSION_NAME_FILE_NAME;
    }

    @Override
    protected String getRouteElevationFileExtension() {
        return DEFAULT_MISSION_ELEVATION_FILE_EXT;
    }

    @Override
    protected String getRouteFileExtension() {
        return DEFAULT_MISSION_FILE_EXT;
    }
}
