/*
 * Builds the two base paths for app data, one under the external storage root and one under the
 * app's private files directory, each ending in SEPARATOR followed by "UgCS".
 */
package com.dalrevo.android.shared.io;

import android.content.Context;
import android.os.Environment;

import com.dalrevo.android.model.io.FileReadWriter;

public final class UgcsDirectoryPath {

    private static final String
            UGCS_APPS_PUBLIC_DIR = FileReadWriter.SEPARATOR + "UgCS";

    private UgcsDirectoryPath() {
    }

    public static String getPublicUgcsAppsDataPath() {
        return Environment.getExternalStorageDirectory().getPath() + UGCS_APPS_PUBLIC_DIR;
    }

    public static String getPrivateUgcsAppsDataPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + UGCS_APPS_PUBLIC_DIR;
    }
}
