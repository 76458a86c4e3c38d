/*
 * Builds time-stamped file paths under the directories DirectoryPath gives, for crash reports and
 * for raw video samples with their size maps. Every stream is opened through openFile, which first
 * makes any missing parent directories, so callers need not create the crash or sample directories
 * themselves.
 */
package com.dalrevo.android.shared.file;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Names and opens the files the app writes; parent directories are created on open.
 */
public final class FileStream {

    public static final String RAW_VIDEO_SAMPLE_EXTENSION = ".h264";
    public static final String RAW_VIDEO_SAMPLE_SIZE_MAP_EXTENSION = ".smap";

    private static final String EXCEPTION_FILE_PREFIX = "exception_";
    private static final String EXCEPTION_FILE_EXTENSION = ".txt";
    /**
     * Second resolution: two files of one kind named within the same second get the same name, and
     * opening the second one truncates the first.
     */
    private static final String FILE_NAME_DATE_FORMAT = "yyyy_MM_dd_HH_mm_ss";

    private FileStream() {
    }

    /**
     * A new file per crash, e.g. crash/exception_2024_03_05_14_05_09.txt (GMT).
     */
    public static FileOutputStream getExceptionFileStream(final Context ctx) throws FileNotFoundException {
        final File file = new File(DirectoryPath.getCrashPath(ctx),
                EXCEPTION_FILE_PREFIX + timeStamp() + EXCEPTION_FILE_EXTENSION);
        return openFile(file);
    }

    /**
     * Full path of a new sample, e.g. raw-video_2024_03_05_14_05_09.h264; the size map of the same
     * sample gets the same base name, which is how the reader finds it.
     */
    public static String getRawVideoSampleFilename(final String prefix) {
        return DirectoryPath.getRawVideoSampleFilesPath() + DirectoryPath.SEPARATOR
                + prefix + "_" + timeStamp() + RAW_VIDEO_SAMPLE_EXTENSION;
    }

    public static String getRawVideoSampleSizeMapFilename(final String prefix) {
        return DirectoryPath.getRawVideoSampleFilesPath() + DirectoryPath.SEPARATOR
                + prefix + "_" + timeStamp() + RAW_VIDEO_SAMPLE_SIZE_MAP_EXTENSION;
    }

    /**
     * The name is used as given, normally a path from getRawVideoSampleFilename.
     */
    public static FileOutputStream getRawVideoSampleFileStream(final String filename) throws FileNotFoundException {
        return openFile(new File(filename));
    }

    public static FileOutputStream getRawVideoSampleSizeMapFileStream(final String sizeMapFileName) throws FileNotFoundException {
        return openFile(new File(sizeMapFileName));
    }

    private static FileOutputStream openFile(final File file) throws FileNotFoundException {
        final File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the directory cannot be made, the
            // FileOutputStream constructor below throws FileNotFoundException.
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    private static String timeStamp() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits ASCII on any device locale.
        final SimpleDateFormat formatter = new SimpleDateFormat(FILE_NAME_DATE_FORMAT, Locale.US);
        // GMT makes the names independent of the device's time zone.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(new Date());
    }
}
