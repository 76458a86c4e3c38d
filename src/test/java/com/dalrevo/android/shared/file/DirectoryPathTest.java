/*
 * Checks the directories DirectoryPath gives under Robolectric. App folders sit under the external
 * files directory, and debug folders sit under a fixed folder in public external storage. The test
 * also checks that ExceptionWriter writes one stack-trace file into the crash directory.
 */
package com.dalrevo.android.shared.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dalrevo.android.shared.file.io.ExceptionWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DirectoryPathTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appFilesLiveInExternalFilesDirAndDebugFilesInPublicStorage() {
        final File appDir = context.getExternalFilesDir(null);
        // The log folder is the one the launcher's "open log directory" link opens.
        assertEquals(new File(appDir, "log_cat").getPath(), DirectoryPath.getLogCatPath(context));
        assertEquals(new File(appDir, "native_route").getPath(), DirectoryPath.getNativeRoutePath(context));

        // The debug paths take no Context, so they hang off the external storage root rather than
        // the app's own directory.
        final File debugDir = new File(Environment.getExternalStorageDirectory(), "dalrevo-vsm/debug");
        assertEquals(debugDir.getPath(), DirectoryPath.getDebugDirectoryPath());
        assertEquals(new File(debugDir, "raw_video_samples").getPath(), DirectoryPath.getRawVideoSampleFilesPath());
    }

    @Test
    public void exceptionWriterSavesStackTraceInCrashDirectory() throws Exception {
        new ExceptionWriter(new IllegalStateException("boom")).saveStackTraceToSd(context);

        final File[] files = new File(DirectoryPath.getCrashPath(context)).listFiles();
        // The test expects exactly one file, which holds only if the crash directory has no
        // earlier files.
        assertEquals(1, files.length);
        // The name is "exception_" then six number groups joined by underscores, the first of four
        // digits and the others of two, then ".txt".
        assertTrue(files[0].getName().matches("exception_\\d{4}(_\\d\\d){5}\\.txt"));
        final String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // The text is the printed stack trace: the exception's own line first, then frames that
        // include this test class.
        assertTrue(text.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("at " + DirectoryPathTest.class.getName()));
    }
}
