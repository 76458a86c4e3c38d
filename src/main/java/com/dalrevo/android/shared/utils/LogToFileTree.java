/*
 * Extends Timber's debug tree so that, besides the normal logcat output, every message at or above
 * a chosen priority is formatted and put on an in-memory queue. createFileStartLogging starts a
 * background writer thread that purges old files from the log directory, opens a timestamped file
 * and appends queued lines until stopped. The queue is shared between logging threads and the
 * writer; isRunning together with the dequeueThread reference decides which writer is current.
 * Messages logged before a writer starts, or between a stop and a restart, stay queued and are
 * written by the next writer.
 */
package com.dalrevo.android.shared.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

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
 * Timber Tree to handle log structure
 *
 */

public class LogToFileTree extends Timber.DebugTree {
    /**
     * Unbounded, so logging threads never block on add; lines build up in memory while no writer
     * is running.
     */
    private final LinkedBlockingQueue<String> logQueue = new LinkedBlockingQueue<>();
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    private final Date date = new Date();
    /**
     * Volatile because the writer thread reads it in its loop to find out whether it is still the
     * current writer.
     */
    private volatile Thread dequeueThread;
    private PrintStream logOutputFile;
    /**
     * An android.util.Log priority used as a threshold; for example Log.WARN lets W, E and ASSERT
     * lines through and drops V, D and I.
     */
    private final int logLevel;

    private static final String LOG_DATE_FORMAT = "HH:mm:ss.SSS";
    private static final String FILE_DATE_FORMAT = "yyyy_MM_dd_HH_mm";
    /**
     * Timestamps in both log lines and file names use GMT instead of the device's local zone.
     */
    private static final String TIMEZONE = "gmt";

    public LogToFileTree(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * super.log runs first, so logcat receives every message regardless of the file threshold.
     */
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // parent default log behavior
        super.log(priority, tag, message, t);

        // we need only file logging if priority is greater or equal than specified
        // global app log level
        if (!isLoggableToFile(priority))
            return;

        String logMessage = getLogMessage(priority, tag, message);
        logQueue.add(logMessage);
    }

    private boolean isLoggableToFile(int priority) {
        return priority >= logLevel;
    }

    /**
     * Builds a line such as "12:03:04.567 W/MyTag : text"; a new SimpleDateFormat is made on each
     * call.
     */
    private String getLogMessage(int priority, String tag, String message) {
        String priorityStr = getPriorityString(priority);
        date.setTime(System.currentTimeMillis());

        SimpleDateFormat dateFormat = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));

        return String.format("%s %s/%s : %s", dateFormat.format(date), priorityStr, tag, message);
    }

    /**
     * Calling again replaces a live writer: the old one is stopped first, and the new thread gets
     * the same queue, so pending lines carry over.
     */
    public void createFileStartLogging(final Context context) {
        if (dequeueThread != null && dequeueThread.isAlive()) stopLoggingThread();

        dequeueThread = new Thread(new Runnable() {
            @Override
            public void run() {

                String versionName = "";
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionName = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException ex) {
                    Timber.w("Failed to get package info");
                }

                File logCatDir = new File(DirectoryPath.getLogCatPath(context));
                logCatDir.mkdirs();

                // The cutoff is seven days before the moment the writer starts, not the start of a
                // day.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -7);

                // clean up files older than a week
                for (File file : getAllFilesInDir(logCatDir)) {
                    // Files in subdirectories are removed too, because getAllFilesInDir walks the
                    // whole tree; the directories themselves are left in place.
                    if (file.exists() && new Date(file.lastModified()).before(calendar.getTime()))
                        file.delete();
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat(FILE_DATE_FORMAT, Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
                // Named "<versionName>_yyyy_MM_dd_HH_mm.txt"; the stream opens in append mode, so
                // a restart within the same minute continues the same file.
                String fileName = String.format("%s_%s.txt", versionName, dateFormat.format(new Date()));
                File file = new File(logCatDir, fileName);

                // to be sure we can safe to file
                PrintStream output = null;
                try {
                    // Autoflush is on, so each println reaches the file without waiting for close.
                    output = new PrintStream(new FileOutputStream(file, true), true, StandardCharsets.UTF_8.toString());
                    logOutputFile = output;

                    // The identity check lets a replaced writer exit even though isRunning is true
                    // again for its successor; take blocks until a line arrives, and the interrupt
                    // from stopLoggingThread wakes it so the loop can re-check and leave.
                    while (isRunning.get() && dequeueThread == Thread.currentThread())
                        try {
                            String out = logQueue.take();
                            output.println(out);
                        } catch (InterruptedException ex) {
                            Timber.w("Failed to receive message from logQueue");
                        }
                } catch (IOException ex) {
                    // Covers failure to open the file as well as an unsupported charset name; no
                    // lines are written by this writer then.
                    Timber.w("Failed to open file");
                } finally {
                    // An exit of the current writer clears the flag, so isRunning reflects whether a
                    // writer is active.
                    if (dequeueThread == Thread.currentThread())
                        isRunning.set(false);
                    // Flush files
                    if (output != null)
                        output.close();
                }
            }
        });

        // Set before start so the new thread's first loop check passes.
        isRunning.set(true);
        dequeueThread.start();
    }

    /**
     * Walks the tree depth-first with an explicit stack and returns only non-directory entries, in
     * no guaranteed order; null input gives null, and directories whose listing fails are skipped.
     */
    public static ArrayList<File> getAllFilesInDir(File pathname) {
        if (pathname == null)
            return null;

        ArrayList<File> output = new ArrayList<>();
        Stack<File> filesToProcess = new Stack<>();
        filesToProcess.clear();
        filesToProcess.push(pathname);
        while (!filesToProcess.isEmpty()) {
            File process = filesToProcess.pop();
            File directory[] = process.listFiles();

            if (directory != null)
                for (File f : directory) {
                    if (f.isDirectory())
                        filesToProcess.push(f);
                    else
                        output.add(f);
                }
        }

        return output;
    }

    /**
     * Clearing the reference makes the writer fail its identity check; lines still queued stay for
     * the next writer.
     */
    public void stopLoggingThread() {
        if (dequeueThread != null) {
            isRunning.set(false);
            dequeueThread.interrupt();
            dequeueThread = null;
        }
    }

    /**
     * Maps Android Log priorities to one-letter codes, spells out ASSERT, and returns an empty
     * string for any other value.
     */
    private String getPriorityString(int priority) {
        String priorityStr;
        switch (priority) {
            case Log.VERBOSE:
                priorityStr = "V";
                break;
            case Log.DEBUG:
                priorityStr = "D";
                break;
            case Log.INFO:
                priorityStr = "I";
                break;
            case Log.WARN:
                priorityStr = "W";
                break;
            case Log.ERROR:
                priorityStr = "E";
                break;
            case Log.ASSERT:
                priorityStr = "ASSERT";
                break;
            default:
                priorityStr = "";
                break;
        }
        return priorityStr;
    }
}
