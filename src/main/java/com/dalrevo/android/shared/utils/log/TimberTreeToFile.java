/*
 * Writes log messages to a text file from a background thread while the app keeps logging. Callers
 * put messages on an unbounded queue through write. One worker thread prunes old files, opens a
 * new file and drains the queue into it. createFileStartLogging starts the worker and
 * stopLoggingThread ends it. The two methods coordinate through isRunning, dequeueThread and
 * fileOpenFailed, so a worker that has been replaced exits without disturbing its successor.
 */
package com.dalrevo.android.shared.utils.log;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalrevo.android.shared.file.DirectoryPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * TimberTreeToFile based on {@link TimberTreeFormatted}.
 *
 * Adds writing logs in file
 */

public class TimberTreeToFile extends TimberTreeFormatted {

    private static final String FILE_NAME_DATE_FORMAT = "yyyy_MM_dd_HH_mm";
    private static final String FILE_NAME_TIMEZONE = "gmt";

    /**
     * Unbounded, so write never blocks; messages queued before the worker opens the file are
     * written once it starts draining.
     */
    private final LinkedBlockingQueue<String> logQueue = new LinkedBlockingQueue<>();
    private volatile Thread dequeueThread;
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Set by the worker when the file cannot be opened, which makes write drop messages; cleared
     * again by each createFileStartLogging.
     */
    private volatile boolean fileOpenFailed;
    private PrintStream logOutputFile;

    /**
     * @param logPriority the minimal log level applied
     */
    public TimberTreeToFile(int logPriority) {
        super(logPriority);
    }

    public void createFileStartLogging(final Context context) {
        // At most one worker writes at a time; an old one is told to stop before its replacement
        // is created.
        if (dequeueThread != null && dequeueThread.isAlive()) {
            stopLoggingThread();
        }

        dequeueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String packageVersionName;
                try {
                    packageVersionName = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Timber.w("Failed to get package info");
                    // With no version name, the file name starts with an underscore.
                    packageVersionName = "";
                }

                File logCatDir = new File(DirectoryPath.getLogCatPath(context));
                logCatDir.mkdirs();

                Calendar cutoff = Calendar.getInstance();
                // Cutoff is seven days before now; files last modified earlier than that are
                // deleted.
                cutoff.add(Calendar.DAY_OF_YEAR, -7);

                // remove files older than 1 week
                ArrayList<File> files = getAllFilesInDir(logCatDir);
                for (File file : files) {
                    if (file.exists() && new Date(file.lastModified()).before(cutoff.getTime())) {
                        file.delete();
                    }
                }

                SimpleDateFormat formatter = new SimpleDateFormat(FILE_NAME_DATE_FORMAT, Locale.US);
                // The file name uses GMT to the minute, so the pattern is
                // <versionName>_<year>_<month>_<day>_<hour>_<minute>.txt.
                formatter.setTimeZone(TimeZone.getTimeZone(FILE_NAME_TIMEZONE));

                String filePathAndName = String.format("%s_%s.txt",
                        packageVersionName, formatter.format(new Date()));

                File file = new File(logCatDir, filePathAndName);

                PrintStream stream = null;
                try {
                    // Opened in append mode with auto-flush, so a restart within the same minute
                    // appends to the same file and each line is flushed as it is printed.
                    stream = new PrintStream(new FileOutputStream(file, true),
                            true, StandardCharsets.UTF_8.toString());
                    logOutputFile = stream;

                    // The identity check makes an older worker exit once a newer thread has been
                    // assigned, even if isRunning was set true again for that newer thread.
                    while (isRunning.get() && dequeueThread == Thread.currentThread()) {
                        try {
                            // take blocks until a message arrives; stopLoggingThread interrupts
                            // it, and the loop condition then ends the thread.
                            String formattedMessage = logQueue.take();
                            stream.println(formattedMessage);
                        } catch (InterruptedException ignore) {
                            Timber.w("Failed to receive message from logQueue");
                        }
                    }

                } catch (IOException ignore) {
                    Timber.w("Failed to open file");
                    fileOpenFailed = true;
                    // Queued messages are discarded because nothing will ever write them.
                    logQueue.clear();
                } finally {
                    // Only the current owner resets isRunning, so a replaced worker finishing late
                    // does not stop its successor.
                    if (dequeueThread == Thread.currentThread()) {
                        isRunning.set(false);
                    }
                    if (stream != null) {
                        stream.close();
                    }
                }
            }
        });
        // Set before start so the new worker's loop condition is already true when it first runs.
        isRunning.set(true);
        fileOpenFailed = false;
        dequeueThread.start();
    }

    /**
     * Walks the directory tree depth-first with an explicit stack and returns regular files only.
     * Directories that cannot be listed are skipped.
     */
    private static ArrayList<File> getAllFilesInDir(final File folder) {
        if (folder == null) {
            return null;
        }

        ArrayList<File> files = new ArrayList<>();

        Stack<File> dirs = new Stack<>();
        dirs.push(folder);

        while (!dirs.isEmpty()) {
            File dir = dirs.pop();
            File[] listFiles = dir.listFiles();
            if (listFiles == null) {
                continue;
            }

            for (final File file : listFiles) {
                if (file.isDirectory()) {
                    dirs.push(file);
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    public void stopLoggingThread() {
        if (dequeueThread != null) {
            // Clearing the flag and nulling dequeueThread together make the loop condition false;
            // the interrupt wakes a worker blocked in take.
            isRunning.set(false);
            dequeueThread.interrupt();
            dequeueThread = null;
        }
    }

    @Override
    public void write(String message, int priority) {
        if (!fileOpenFailed) {
            logQueue.add(message);
        }
    }
}
