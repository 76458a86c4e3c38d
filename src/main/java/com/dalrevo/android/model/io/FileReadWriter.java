/*
 * Reads, writes, lists and deletes text files on external storage and reads app assets, reporting
 * each outcome as a FileReadWriteStatus or FileReadWriteResponse instead of throwing. Most helpers
 * are static and first check that external storage is mounted, while instances hold the Context
 * and a changeable timestamp pattern. Loading and saving camera presets combine the string helpers
 * with CameraPresetUtils' JSON conversion, and CSV export goes through CsvUtils. WORKER is a
 * shared single-thread scheduled executor, so tasks queued on it never run at the same time.
 */
package com.dalrevo.android.model.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.gson.JsonParseException;
import com.dalrevo.android.model.camera.CameraPresetGroupDto;
import com.dalrevo.android.model.camera.CameraPresetUtils;
import com.dalrevo.android.model.dto.FileDto;
import com.dalrevo.android.model.exception.IllegalDataException;
import com.dalrevo.android.model.io.csv.CsvUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import static com.dalrevo.android.model.io.FileReadWriteStatus.ERROR_FILE_NAME;
import static com.dalrevo.android.model.io.FileReadWriteStatus.ERROR_INCORRECT_JSON;
import static com.dalrevo.android.model.io.FileReadWriteStatus.ERROR_IO;
import static com.dalrevo.android.model.io.FileReadWriteStatus.ERROR_NO_FILE_STORAGE;
import static com.dalrevo.android.model.io.FileReadWriteStatus.OK;

public abstract class FileReadWriter {

    public static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();

    public static final String SEPARATOR = File.separator;

    /**
     * Uses hyphens rather than colons in the time part, which keeps stamps usable inside file
     * names.
     */
    private static final String DEFAULT_TIME_STAMP_FORMAT = "yyyy-MM-dd HH-mm-ss";

    /**
     * Pattern read by getTimeStamp, which starts as DEFAULT_TIME_STAMP_FORMAT and is replaced by
     * changeTimeStampFormat.
     */
    private String timeStampFormat;

    protected final Context context;

    public FileReadWriter(Context context) {
        this.context = context;
        this.timeStampFormat = DEFAULT_TIME_STAMP_FORMAT;
    }

    /**
     * The pattern is not checked here, so a bad one only fails later, when getTimeStamp builds the
     * SimpleDateFormat and it throws IllegalArgumentException.
     */
    public void changeTimeStampFormat(String format) {
        timeStampFormat = format;
    }

    public String getTimeStamp() {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads,
        // and Locale.US keeps the digits the same on any device locale.
        DateFormat dateFormat = new SimpleDateFormat(timeStampFormat, Locale.US);
        Date date = new Date();

        return dateFormat.format(date);
    }

    public static boolean isExternalStorageAvailable() {
        // This is true only for the MEDIA_MOUNTED state, so a read-only mount counts as
        // unavailable.
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Copies in 1 KB chunks until read returns -1, and neither stream is closed or flushed here,
     * so the caller owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public FileReadWriteResponse<FileDto[]> readFileList(String path, FilenameFilter filter) {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(null, ERROR_NO_FILE_STORAGE);
        }
        File directory = new File(path);
        // A missing directory is created and still reported as ERROR_NO_FILE_STORAGE, so the first
        // call on a new path fails and a later one can return OK.
        if (!directory.exists()) {
            directory.mkdirs();
            return new FileReadWriteResponse<>(null, ERROR_NO_FILE_STORAGE);
        }

        // listFiles gives null when the path is not a readable directory, and that case and an
        // empty folder both return OK with a null result.
        File[] files = directory.listFiles(filter);
        if (files == null || files.length == 0) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.OK);
        }

        FileDto[] result = new FileDto[files.length];
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            result[i] = new FileDto();
            result[i].fileName = f.getName();
            // The file's last-modified time goes into created, because java.io.File exposes no
            // creation time.
            result[i].created = new Date(f.lastModified());
        }

        return new FileReadWriteResponse<>(result, FileReadWriteStatus.OK);
    }

    /**
     * Wraps CsvUtils so that an empty CSV string and an IllegalDataException both become ERROR_IO
     * with a null result.
     */
    public static <T> FileReadWriteResponse<String> toCsvString(List<T> list) {
        try {
            String result = CsvUtils.toCsvString(list);
            if (result.isEmpty()) {
                return new FileReadWriteResponse<>(null, ERROR_IO);
            }

            return new FileReadWriteResponse<>(result, OK);
        } catch (IllegalDataException e) {
            return new FileReadWriteResponse<>(null, ERROR_IO);
        }
    }

    public static FileReadWriteResponse<String> readStringFromFile(String path, String fileName) {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(null, ERROR_NO_FILE_STORAGE);
        }
        File directory = new File(path);
        // Unlike readFileList, a missing directory here is created and then reported as
        // ERROR_FILE_NAME.
        if (!directory.exists()) {
            directory.mkdirs();
            return new FileReadWriteResponse<>(null, ERROR_FILE_NAME);
        }
        String fullFilename = path + SEPARATOR + fileName;
        FileInputStream stream;
        try {
            stream = new FileInputStream(fullFilename);
            FileChannel fc = stream.getChannel();
            // Maps the whole file read-only and decodes it with the platform default charset,
            // while writerStringToFile writes UTF-8, so the text round-trips only where the
            // default is UTF-8.
            MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            /* Instead of using default, pass in a decoder. */

            String result = Charset.defaultCharset().decode(mbb).toString();
            stream.close();

            File file = new File(fullFilename);
            // The file's last-modified time is attached here, and readCameraPresetsFromFileSync
            // passes it on.
            return new FileReadWriteResponse<>(result, OK, new Date(file.lastModified()));
        } catch (FileNotFoundException e) {
            // A missing file, or a name that points at a directory, raises FileNotFoundException
            // and maps to ERROR_FILE_NAME.
            return new FileReadWriteResponse<>(null, ERROR_FILE_NAME);
        } catch (IOException e) {
            return new FileReadWriteResponse<>(null, ERROR_IO);
        }
    }

    /**
     * Splits a full path into folder and name. A bare name is taken relative to the working
     * directory.
     */
    public static FileReadWriteStatus writerStringToFile(String fullFilename, String data) {
        File file = new File(fullFilename);
        // Taking the parent of the absolute file keeps path non-null even for a bare name.
        String path = file.getAbsoluteFile().getParent();
        // For example, "/dir/sub/a.json" splits into "/dir/sub" and "a.json", which the overload
        // joins back with SEPARATOR.
        String filename = file.getName();
        return writerStringToFile(path, filename, data);
    }

    /**
     * Creates any missing folders, then replaces the file's content with data as UTF-8, returning
     * a status instead of throwing for storage and I/O failures.
     */
    public static FileReadWriteStatus writerStringToFile(String path, String fileName, String data) {
        if (!isExternalStorageAvailable()) {
            return ERROR_NO_FILE_STORAGE;
        }
        File directory = new File(path);
        if (!directory.exists()) {
            // mkdirs returns false when the folders cannot be made, for example when a plain file
            // sits where a folder is needed, and that is reported as ERROR_FILE_NAME.
            if (!directory.mkdirs()) {
                return ERROR_FILE_NAME;
            }
        }
        FileOutputStream stream;
        String fullFilename = path + SEPARATOR + fileName;
        try {
            // Passing false opens the file for truncation, so old content is replaced rather than
            // appended to.
            stream = new FileOutputStream(fullFilename, false);

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
            // A null data makes Writer.write throw NullPointerException, which neither catch
            // clause handles.
            writer.write(data);
            writer.flush();
            // Closing the BufferedWriter also closes the wrapped stream, so the later
            // stream.close() has no further effect.
            writer.close();

            stream.close();
        } catch (FileNotFoundException e) {
            return ERROR_FILE_NAME;
        } catch (IOException e) {
            return ERROR_IO;
        }
        return OK;
    }

    /**
     * Deletes one file by folder and name, and a missing folder is created one level deep with
     * mkdir, after which the call still ends in ERROR_FILE_NAME because the file cannot exist yet.
     */
    public static FileReadWriteStatus deleteFile(String path, String fileName) {
        if (!isExternalStorageAvailable()) {
            return ERROR_NO_FILE_STORAGE;
        }
        File directory = new File(path);
        if (!directory.exists()) {
            if (!directory.mkdir()) {
                return ERROR_FILE_NAME;
            }
        }

        String fullFileName = path + SEPARATOR + fileName;
        File file = new File(fullFileName);
        if (!file.exists()) {
            return ERROR_FILE_NAME;
        }

        // delete returns false when the file cannot be removed, for example a non-empty directory,
        // and that maps to ERROR_IO.
        boolean isSuccess = file.delete();
        return isSuccess ? OK : ERROR_IO;
    }

    /**
     * Storage and read errors pass through unchanged, any parse failure becomes
     * ERROR_INCORRECT_JSON, and success keeps the file's modified date.
     */
    protected FileReadWriteResponse<CameraPresetGroupDto> readCameraPresetsFromFileSync(String path, String fileName) {
        FileReadWriteResponse<String> stringResponse = readStringFromFile(path, fileName);
        if (stringResponse.status != OK) {
            return new FileReadWriteResponse<>(null, stringResponse.status);
        }

        try {
            // An empty file yields a null group with status OK, because toCameraPresetGroup
            // returns null for empty text.
            CameraPresetGroupDto cameraPresetGroupDto = CameraPresetUtils.toCameraPresetGroup(stringResponse.result);
            return new FileReadWriteResponse<>(cameraPresetGroupDto, OK, stringResponse.modifiedDate);
        } catch (JsonParseException e) {
            return new FileReadWriteResponse<>(null, ERROR_INCORRECT_JSON);
        }catch(Exception e){
            return new FileReadWriteResponse<>(null, ERROR_INCORRECT_JSON);
        }
    }

    protected void saveCameraPresetsToFileSync(CameraPresetGroupDto cameraPresetGroupDto, String path, String fileName) {
        // The returned status is ignored, and a null or empty group writes an empty file, because
        // CameraPresetUtils.toString returns "" for it.
        writerStringToFile(path, fileName, CameraPresetUtils.toString(cameraPresetGroupDto));
    }

    public static FileReadWriteResponse<String> readStringFromAssets(Context context, String fileName) {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            // A missing asset makes open throw FileNotFoundException, an IOException that ends in
            // ERROR_IO.
            inputStream = am.open(fileName);

            int size = inputStream.available();
            byte[] buffer = new byte[size];
            // The buffer is sized from available() and filled by one read call, so the text holds
            // the bytes that this single read delivers.
            inputStream.read(buffer);
            inputStream.close();

            String data = new String(buffer, StandardCharsets.UTF_8);

            return new FileReadWriteResponse<>(data, OK);
        } catch (IOException e) {
            return new FileReadWriteResponse<>(null, ERROR_IO);
        }
    }
}
