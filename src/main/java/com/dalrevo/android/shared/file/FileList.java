package com.dalrevo.android.shared.file;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the files the app keeps, by name.
 */
public final class FileList {

    private FileList() {
    }

    /**
     * Names of the raw video samples (.h264 files), sorted; empty when there are none.
     */
    public static String[] getRawVideoSampleFileList() {
        final String[] names = new File(DirectoryPath.getRawVideoSampleFilesPath())
                .list((dir, name) -> name.endsWith(FileStream.RAW_VIDEO_SAMPLE_EXTENSION));
        if (names == null) {
            return new String[0];
        }
        // Names with the same prefix carry a yyyy_MM_dd_HH_mm_ss stamp, so they sort oldest first.
        Arrays.sort(names);
        return names;
    }
}
