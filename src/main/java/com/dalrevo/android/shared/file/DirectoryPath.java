package com.dalrevo.android.shared.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Paths of the app's files, as strings; nothing here creates the directories.
 * Log, crash and route files live in the app's own external files directory (the internal files
 * directory when no external storage is mounted). The debug directory lives in public storage, so
 * a user can create it to turn the public debug mode on; raw video samples are kept inside it.
 */
public final class DirectoryPath {

    public static final String SEPARATOR = File.separator;

    private static final String PUBLIC_APP_DIR = "dalrevo-vsm";
    private static final String DEBUG_DIR = "debug";
    private static final String RAW_VIDEO_SAMPLES_DIR = "raw_video_samples";
    private static final String LOG_CAT_DIR = "log_cat";
    private static final String CRASH_DIR = "crash";
    private static final String NATIVE_ROUTE_DIR = "native_route";

    private DirectoryPath() {
    }

    public static String getPublicAppDataPath() {
        // Gives <external storage>/dalrevo-vsm, and the debug samples live in <external
        // storage>/dalrevo-vsm/debug/raw_video_samples.
        return Environment.getExternalStorageDirectory().getPath() + SEPARATOR + PUBLIC_APP_DIR;
    }

    public static String getDebugDirectoryPath() {
        return getPublicAppDataPath() + SEPARATOR + DEBUG_DIR;
    }

    public static String getRawVideoSampleFilesPath() {
        return getDebugDirectoryPath() + SEPARATOR + RAW_VIDEO_SAMPLES_DIR;
    }

    /**
     * The app's own data directory: external files when available, else internal files.
     */
    public static String getAppDataPath(final Context context) {
        final File externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not mounted.
        final File dir = externalFilesDir != null ? externalFilesDir : context.getFilesDir();
        return dir.getAbsolutePath();
    }

    public static String getLogCatPath(final Context context) {
        // Each call picks its root again, so log, crash and route paths can land in different
        // roots if storage availability changes between calls.
        return getAppDataPath(context) + SEPARATOR + LOG_CAT_DIR;
    }

    public static String getCrashPath(final Context context) {
        return getAppDataPath(context) + SEPARATOR + CRASH_DIR;
    }

    public static String getNativeRoutePath(final Context context) {
        return getAppDataPath(context) + SEPARATOR + NATIVE_ROUTE_DIR;
    }
}
