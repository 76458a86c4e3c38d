/*
 * Keeps missions on external storage as folders of files: a mission-name text file, route files
 * holding marshalled MissionParcel bytes, and elevation files that share a route's base name.
 * Async methods submit the matching sync method to the inherited WORKER and hand its
 * FileReadWriteResponse to the callback. Subclasses supply the directories, the mission-name file
 * name and both extensions. Most failures come back as statuses rather than exceptions:
 * ERROR_NO_FILE_STORAGE without storage, ERROR_FILE_NAME for missing or invalid names, ERROR_IO
 * otherwise. An absent folder lists as OK with a null result.
 */
package com.dalrevo.android.model.mission.io;

import android.content.Context;

import com.dalrevo.android.model.io.FileReadWriteCallback;
import com.dalrevo.android.model.io.FileReadWriteResponse;
import com.dalrevo.android.model.io.FileReadWriteStatus;
import com.dalrevo.android.model.io.FileReadWriter;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.utils.FileUtils;
import com.dalrevo.android.model.utils.ParcelableUtils;
import com.dalrevo.android.model.utils.StringUtils;
import com.dalrevo.common.Preconditions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kotlin.Triple;

public abstract class MissionReadWriterImpl extends FileReadWriter implements MissionReadWriter {

    public MissionReadWriterImpl(Context context) {
        super(context);
    }

    @Override
    public void readMissionFolderList(FileReadWriteCallback<List<Triple<String, Integer, String>>> callback) {
        // Returns at once; the callback receives the result from the task submitted to WORKER.
        WORKER.submit(() -> callback.onResult(readMissionFolderListSync()));
    }

    /**
     * Builds (serverId, missionId, missionName) triples from the subfolders of
     * getMissionFoldersDirPath(). A missing directory or no subfolders gives OK with a null list,
     * not an empty one. One unreadable mission-name file ends the whole listing with ERROR_IO and
     * drops the triples already gathered.
     */
    private FileReadWriteResponse<List<Triple<String, Integer, String>>> readMissionFolderListSync() {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_NO_FILE_STORAGE);
        }

        String missionFoldersDirPath = getMissionFoldersDirPath();

        File opendir = new File(missionFoldersDirPath);
        if (!opendir.exists()) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.OK);
        }

        FileFilter folders = File::isDirectory;
        File[] missionFolders = opendir.listFiles(folders);
        // listFiles gives null on an I/O error or when the path is not a directory; both read as
        // OK with no result.
        if (missionFolders == null || missionFolders.length == 0) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.OK);
        }

        List<Triple<String, Integer, String>> list = new ArrayList<>();
        for (File folder : missionFolders) {
            // Folder names must look like "server_42"; a name without "_" or with a non-numeric
            // second part is skipped.
            String serverId;
            int missionId;
            try {
                String[] folderNameParts = folder.getName().split("_");
                // Extra parts are ignored and the first may be empty: "abc_42_x" gives abc and 42,
                // and "_7" gives an empty serverId and 7.
                serverId = folderNameParts[0];
                missionId = Integer.parseInt(folderNameParts[1]);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                continue;
            }
            // The name file is read as UTF-8. A missing file, or an empty one where nextLine
            // throws, falls into the catch below.
            try (Scanner scanner = new Scanner(new File(new File(opendir, folder.getName()),
                    getMissionNameFileName()), "UTF-8")) {
                // Read only first line
                String missionName = scanner.nextLine();
                list.add(new Triple<>(serverId, missionId, missionName));
            } catch (Exception e) {
                return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_IO);
            }
        }
        return new FileReadWriteResponse<>(list, FileReadWriteStatus.OK);
    }

    @Override
    public void readRouteListWithDetails(String serverId, int missionId, FileReadWriteCallback<List<RouteFile>> callback) {
        WORKER.submit(() -> callback.onResult(readRouteListWithDetails(serverId, missionId)));
    }

    /**
     * Fully parses every file ending in the route extension in folder serverId_missionId, so cost
     * grows with route count and size. Routes that fail to read are left out silently. A missing
     * folder or no matching files gives OK with a null list.
     */
    private FileReadWriteResponse<List<RouteFile>> readRouteListWithDetails(String serverId, int missionId) {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_NO_FILE_STORAGE);
        }

        // Plain concatenation: base "/r/", server "abc" and mission 42 give "/r/abc_42", so the
        // base is expected to end in a separator.
        String missionFolderPath = getRouteFilesDirPath() + serverId + "_" + missionId;
        File opendir = new File(missionFolderPath);
        if (!opendir.exists()) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.OK);
        }

        String extension = getRouteFileExtension();
        FilenameFilter fileFilter = (dir, name) -> name.endsWith(extension);
        File[] routes = opendir.listFiles(fileFilter);
        if (routes == null || routes.length == 0) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.OK);
        }

        List<RouteFile> list = new ArrayList<>();
        for (File route : routes) {
            FileReadWriteResponse<Mission> routeResp =
                    readRouteSync(new RoutePath(serverId, missionId, route.getName()));
            if (routeResp.status == FileReadWriteStatus.OK) {
                Mission parsedRoute = routeResp.result;
                RouteFile routeFile = new RouteFile();
                routeFile.missionName = parsedRoute.missionName;
                // missionId comes from the folder being listed, while serverId and the other route
                // fields come from the file's contents.
                routeFile.missionId = missionId;
                routeFile.serverId = parsedRoute.serverId;
                routeFile.routeId = parsedRoute.routeId;
                routeFile.routeUuid = parsedRoute.routeUuid;
                routeFile.routeModificationDate = parsedRoute.routeModificationDate;
                routeFile.modificationUuid = parsedRoute.modificationUuid;
                routeFile.routeName = parsedRoute.routeName;
                routeFile.description = parsedRoute.description;
                routeFile.vehicleProfileName = parsedRoute.vehicleProfileName;
                routeFile.fileNameWithExt = route.getName();
                // This is the file's last-modified time; File.lastModified returns 0 when unknown,
                // which gives the epoch.
                routeFile.fileCreated = new Date(route.lastModified());
                list.add(routeFile);
            }
        }
        return new FileReadWriteResponse<>(list, FileReadWriteStatus.OK);
    }

    public void write(Mission route, FileReadWriteCallback<Mission> callback) {
        Preconditions.checkNotNull(route);
        Preconditions.checkNotNull(callback);
        WORKER.submit(() -> {
            FileReadWriteResponse<Mission> resp = writeRouteSync(route);
            callback.onResult(resp);
        });
    }

    /**
     * Validates names, then marshals the route in a MissionParcel and replaces its file. The file
     * name is routeUuid plus the route extension unless already present: with ".rt", "a1b2"
     * becomes "a1b2.rt" and "a1b2.rt" stays. Each response carries the passed route, whatever the
     * status.
     */
    @Override
    public FileReadWriteResponse<Mission> writeRouteSync(Mission route) {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(route, FileReadWriteStatus.ERROR_NO_FILE_STORAGE);
        }

        String missionName = route.missionName;
        if (missionName == null) {
            return new FileReadWriteResponse<>(route, FileReadWriteStatus.ERROR_FILE_NAME);
        }

        // routeName is not part of any path; it only has to be non-null.
        String name = route.routeName;
        if (name == null) {
            return new FileReadWriteResponse<>(route, FileReadWriteStatus.ERROR_FILE_NAME);
        }

        String routeUuid = route.routeUuid;
        if (routeUuid == null || routeUuid.isEmpty() || route.serverId == null || route.serverId.isEmpty()) {
            return new FileReadWriteResponse<>(route, FileReadWriteStatus.ERROR_FILE_NAME);
        }
        if (!routeUuid.endsWith(getRouteFileExtension())) {
            routeUuid = routeUuid + getRouteFileExtension();
        }

        if (!FileUtils.isValidName(routeUuid)) {
            return new FileReadWriteResponse<>(route, FileReadWriteStatus.ERROR_FILE_NAME);
        }

        RoutePath routePath = new RoutePath(route.serverId, route.missionId, routeUuid);

        // An empty description takes the one from the file about to be replaced, so saving without
        // one keeps the stored text. This mutates the passed route, and with no readable old file
        // an empty string becomes null.
        if (StringUtils.isNullOrEmpty(route.description)) {
            String oldRouteDescription = tryToGetDescriptionOfAlreadySavedMission(routePath);
            route.description = oldRouteDescription;
        }

        // The old description must be read first, because getRouteFileOutputStream deletes the
        // existing route file.
        try {
            FileOutputStream fileOutputStream =
                    getRouteFileOutputStream(missionName, routePath);
            // MissionParcel writes its version tag ahead of the mission, and readRouteSync checks
            // that tag when loading.
            fileOutputStream.write(ParcelableUtils.marshall(new MissionParcel(route)));
            fileOutputStream.close();
        } catch (Exception e) {
            return new FileReadWriteResponse<>(route, FileReadWriteStatus.ERROR_IO);
        }

		return new FileReadWriteResponse<>(route, FileReadWriteStatus.OK);
    }

    protected abstract String getMissionFoldersDirPath();

    /**
     * Returns the stored description or null. A failed read has a null result, so the dereference
     * throws into the catch; any non-OK status, or an OK with a null mission, ends as null.
     */
    private String tryToGetDescriptionOfAlreadySavedMission(RoutePath routePath) {
        try {
            FileReadWriteResponse<Mission> response = readRouteSync(routePath);
            Mission oldRoute = response.result;

            return oldRoute.description;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a new stream on the elevation file, named by removing the route extension from
     * routeUuid and appending the elevation one: with ".rt" and ".el", "a1b2.rt" gives "a1b2.el".
     * String.replace removes every occurrence of the extension, not only a trailing one. The
     * caller must close the stream.
     */
    @Override
    public FileReadWriteResponse<FileOutputStream> getRouteElevationFileOutputStream(Mission route) {
        if (route.routeUuid == null || route.routeUuid.isEmpty() ||
                route.serverId == null || route.serverId.isEmpty()) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_FILE_NAME);
        }

        String elevationFileName = route.routeUuid
                .replace(getRouteFileExtension(), "") + getRouteElevationFileExtension();
        RoutePath routePath = new RoutePath(route.serverId, route.missionId, elevationFileName);

        if (!FileUtils.isValidName(elevationFileName)) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_FILE_NAME);
        }

        // This also writes the mission-name file if it is absent, and deletes any existing
        // elevation file first.
        try {
            FileOutputStream fileOutputStream =
                    getRouteFileOutputStream(route.missionName, routePath);
            return new FileReadWriteResponse<>(fileOutputStream, FileReadWriteStatus.OK);
        } catch (Exception e) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_IO);
        }
    }

    /**
     * Creates the mission folder if needed and returns a stream on the target file, which the
     * caller closes. If the folder cannot be made, opening a file in it throws. The mission-name
     * file is written only when absent, so a later rename of the mission keeps the first name on
     * disk.
     */
    private FileOutputStream getRouteFileOutputStream(String missionName, RoutePath routePath) throws IOException {
        File missionFolder = new File(getRouteFilesDirPath() + routePath.getMissionFolder());
        missionFolder.mkdirs();

        File missionNameFile = new File(missionFolder, getMissionNameFileName());
        if (!missionNameFile.exists()) {
            //We only write mission name to file once
            try (FileOutputStream outputStream = new FileOutputStream(missionNameFile);
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
                 BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter)) {
                // Written without a newline; readMissionFolderListSync reads it back as the first
                // line.
                bufferedWriter.write(missionName);
            }
        }

        File routeFile = new File(missionFolder, routePath.getRouteFileName());
        if (routeFile.exists()) {
            // The delete result is ignored, since opening a FileOutputStream on an existing file
            // truncates it anyway.
            routeFile.delete();
        }

        return new FileOutputStream(routeFile);
    }

    @Override
    public void readRoute(RoutePath routePath,
                          FileReadWriteCallback<Mission> callback) {
        WORKER.submit(() -> {
            FileReadWriteResponse<Mission> resp = readRouteSync(routePath);
            callback.onResult(resp);
        });
    }

    /**
     * Loads the whole route file into memory and unmarshals it as a MissionParcel. A missing file,
     * a parse failure or a different version tag all give ERROR_IO with a null result.
     */
    @Override
    public FileReadWriteResponse<Mission> readRouteSync(RoutePath routePath) {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_NO_FILE_STORAGE);
        }

        // SEPARATOR is inserted here, unlike the listing and delete paths, which concatenate the
        // base directly.
        String routePathStr = getRouteFilesDirPath() + SEPARATOR + routePath.getPath();
        try {
            FileInputStream inputStream = new FileInputStream(routePathStr);
            // Chunks of 2048 bytes are kept with the count actually read. LinkedHashMap keeps
            // insertion order, and byte[] keys hash by identity, so no chunk replaces another. A
            // 5000-byte file gives 2048 + 2048 + 904.
            int bufferSize = 2048;
            Map<byte[], Integer> chunks = new LinkedHashMap<>();
            int length = 0;
            while (inputStream.available() > 0) {
                byte[] chunk = new byte[bufferSize];
                int chunkSize = inputStream.read(chunk);
                chunks.put(chunk, chunkSize);
                length += chunkSize;
            }
            // Sized to the exact total, so array() holds only the file's bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(length);
            for (Map.Entry<byte[], Integer> chunk : chunks.entrySet()) {
                byteBuffer.put(chunk.getKey(), 0, chunk.getValue());
            }
            byte[] bytes = byteBuffer.array();
            MissionParcel routeParcel =
                    ParcelableUtils.unmarshall(bytes, 0, bytes.length, MissionParcel.CREATOR);

            if (routeParcel.wrongVersion) {
                return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_IO);
            }

            // The parcel may hold a null mission, which is returned as is.
            Mission parsedRoute = routeParcel.mission;

            inputStream.close();
            return new FileReadWriteResponse<>(parsedRoute, FileReadWriteStatus.OK);
        } catch (Exception e) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_IO);
        }
    }

    /**
     * Opens the elevation file, named as in getRouteElevationFileOutputStream but derived from the
     * route file name. A missing file gives ERROR_IO, and the caller must close the stream.
     */
    @Override
    public FileReadWriteResponse<FileInputStream> getRouteElevationFileFileInputStream(RoutePath routePath) {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_NO_FILE_STORAGE);
        }

        String elevationFileName = routePath.getRouteFileName()
                .replace(getRouteFileExtension(), "") + getRouteElevationFileExtension();
        String routeElevationPathStr = getRouteFilesDirPath() + routePath.getMissionFolder() + elevationFileName;
        try {
            FileInputStream elevationInputStream = new FileInputStream(routeElevationPathStr);
            return new FileReadWriteResponse<>(elevationInputStream, FileReadWriteStatus.OK);
        } catch (Exception e) {
            return new FileReadWriteResponse<>(null, FileReadWriteStatus.ERROR_IO);
        }
    }

    /**
     * Base directory for route folders; most paths built here concatenate it directly with folder
     * names.
     */
    protected abstract String getRouteFilesDirPath();

    /**
     * Name of the text file in each mission folder that holds the mission name.
     */
    protected abstract String getMissionNameFileName();

    /**
     * Suffix that marks route files in listings and is appended to routeUuid on write; it is also
     * stripped to derive elevation file names.
     */
    protected abstract String getRouteFileExtension();

    /**
     * Suffix that takes the place of the route extension in elevation file names.
     */
    protected abstract String getRouteElevationFileExtension();

    /**
     * Deletes only the route file and leaves its elevation file and folder. File.delete also
     * returns false for a missing file, so deleting an absent route reports ERROR_IO.
     */
    @Override
    public FileReadWriteResponse<String> deleteRouteFileSync(RoutePath routePath) {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(routePath.getRouteFileName(), FileReadWriteStatus.ERROR_NO_FILE_STORAGE);
        }

        final String routePathStr = getRouteFilesDirPath() + routePath.getPath();
        final File routeFile = new File(routePathStr);
        if (routeFile.delete()) {
            return new FileReadWriteResponse<>(routePath.getRouteFileName(), FileReadWriteStatus.OK);
        } else {
            return new FileReadWriteResponse<>(routePath.getRouteFileName(), FileReadWriteStatus.ERROR_IO);
        }
    }

    /**
     * Deletes each entry one level deep, ignoring failures, then deletes the folder. The status
     * reflects only the folder delete, which fails if a non-empty subfolder remains. The folder
     * resolves against getRouteFilesDirPath(), not getMissionFoldersDirPath().
     */
    @Override
    public FileReadWriteResponse<String> deleteMissionFolderSync(String missionFolder) {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(missionFolder, FileReadWriteStatus.ERROR_NO_FILE_STORAGE);
        }

        File mission = new File(getRouteFilesDirPath(), missionFolder);
        File[] files = mission.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        if (mission.delete()) {
            return new FileReadWriteResponse<>(missionFolder, FileReadWriteStatus.OK);
        } else {
            return new FileReadWriteResponse<>(missionFolder, FileReadWriteStatus.ERROR_IO);
        }
    }

    /**
     * Removes only the elevation file, named as in getRouteElevationFileFileInputStream. A missing
     * file reports ERROR_IO, and the route file stays.
     */
    @Override
    public FileReadWriteResponse<String> deleteRouteElevationFileSync(RoutePath routePath) {
        if (!isExternalStorageAvailable()) {
            return new FileReadWriteResponse<>(routePath.getRouteFileName(), FileReadWriteStatus.ERROR_NO_FILE_STORAGE);
        }

        String elevationFileName = routePath.getRouteFileName()
                .replace(getRouteFileExtension(), "") + getRouteElevationFileExtension();
        String routeElevationPathStr = getRouteFilesDirPath() + routePath.getMissionFolder() + elevationFileName;
        File routeElevationFile = new File(routeElevationPathStr);
        if (routeElevationFile.delete()) {
            return new FileReadWriteResponse<>(routePath.getRouteFileName(), FileReadWriteStatus.OK);
        } else {
            return new FileReadWriteResponse<>(routePath.getRouteFileName(), FileReadWriteStatus.ERROR_IO);
        }
    }

}
