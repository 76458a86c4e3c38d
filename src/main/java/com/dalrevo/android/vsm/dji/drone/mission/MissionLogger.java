/*
 * Writes a RouteModel as pretty-printed JSON, nulls included, to a new file in the native route
 * directory, named from the current GMT time down to milliseconds. After each successful write it
 * prunes the directory. Once the directory holds more than one entry and its total size, counting
 * subdirectories recursively, exceeds 10 MB, entries with the oldest modification time are deleted
 * one at a time until the running total falls to the limit. Write failures are printed, not
 * rethrown, and pruning is then skipped.
 */
package com.dalrevo.android.vsm.dji.drone.mission;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrevo.android.shared.file.DirectoryPath;
import com.dalrevo.android.vsm.dji.drone.model.RouteModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import timber.log.Timber;

public class MissionLogger {
    private static final String FILE_DATE_FORMAT = "yyyy_MM_dd_HH_mm_ss.SSS";
    private static final String TIMEZONE = "gmt";
    private static final int MAX_FOLDER_SIZE_MB = 10;

    private final Gson gson = new GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .create();

    private float getFileSizeInMb(File file) {
        // Bytes to megabytes: 5,242,880 bytes gives 5.0.
        return (float) file.length() / 1024 / 1024;
    }

    private float getDirectorySizeMb(File directory) {
        float totalSize = 0;
        for (File element : directory.listFiles()) {
            totalSize += element.isFile() ?
                    getFileSizeInMb(element) :
                    getDirectorySizeMb(element);
        }
        return totalSize;
    }

    private void checkAndDeleteOldFiles(File directory) {
        // With zero or one entry nothing is pruned, so a single file over the limit is kept; a
        // failed listing throws NullPointerException.
        if (!(Objects.requireNonNull(directory.listFiles()).length > 1))
            return;

        float directorySize = getDirectorySizeMb(directory);
        if (directorySize <= MAX_FOLDER_SIZE_MB)
            return;

        List<File> unprocessedList =
                new LinkedList<>(Arrays.asList(Objects.requireNonNull(directory.listFiles())));
        // Example: 12 MB across files of 3, 4 and 5 MB, oldest first; deleting the 3 MB file
        // leaves 9 MB and the loop stops.
        while (directorySize > MAX_FOLDER_SIZE_MB) {
            long oldestModified = Long.MAX_VALUE;
            File oldestFile = null;

            for (File file : unprocessedList) {
                long lastModified = file.lastModified();
                if (lastModified < oldestModified) {
                    oldestModified = lastModified;
                    oldestFile = file;
                }
            }
            if (oldestFile != null) {
                directorySize -= getFileSizeInMb(oldestFile);
                oldestFile.delete();
                // Removing the file from the list lets the next pass find the next-oldest; an
                // emptied list ends the loop through the break.
                unprocessedList.remove(oldestFile);
            } else break;
        }
    }

    public void logRouteJson(Context applicationContext, RouteModel routeModel) {
        String jsonRoute = gson.toJson(routeModel);

        File logDir = new File(DirectoryPath.getNativeRoutePath(applicationContext));

        logDir.mkdirs();

        SimpleDateFormat sdf = new SimpleDateFormat(FILE_DATE_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        String fileName = String.format("%s.json", sdf.format(new Date()));

        File logFile = new File(logDir, fileName);

        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFile));
            writer.write(jsonRoute);
            writer.close();

            Timber.i("NATIVE ROUTE - Log dumped. Look for it in %s", logFile.getAbsolutePath());
            // Pruning runs after the write, so the new file counts toward the size and can itself
            // be deleted if it is the oldest.
            checkAndDeleteOldFiles(logDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
