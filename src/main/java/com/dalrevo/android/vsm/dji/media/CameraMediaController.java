/*
 * Runs camera media operations one at a time as blocking calls on top of the callback-based camera
 * and media-manager APIs. Each public operation first remembers the current camera mode and
 * switches to a media mode. It then finds the named file in a freshly refreshed file list and
 * starts the camera call, waits on a CountDownLatch that the callback releases, and finally
 * restores the remembered mode. The mode switch, lookup and call start run under one shared lock,
 * but the wait for a download or delete runs outside it. A delete issued soon after a download is
 * held back until a fixed gap since that download has passed.
 */
package com.dalrevo.android.vsm.dji.media;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.settings.camera.CameraMode;
import com.dalrevo.android.domain.media.MediaFile;
import com.dalrevo.android.domain.media.MediaManager;
import com.dalrevo.android.vsm.drone.MediaController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class CameraMediaController implements MediaController {

    /**
     * Upper bound for the file-list refresh wait in tryRefreshFiles; on timeout the lookup yields
     * null.
     */
    private static final long DEFAULT_MEDIA_UPDATE_TIMEOUT_MS = 5 * 1000; // 5s
    /**
     * Minimum gap between the end of the last download and the start of a delete; removeMediaFile
     * sleeps out whatever remains of it.
     */
    private static final long WAIT_BETWEEN_DOWNLOAD_AND_REMOVE_MS = 7 * 1000 + 500; // 7.5s

    private Camera camera;
    private MediaManager mediaManager;
    /**
     * Each latch starts at count zero so the first busy check passes; every operation installs a
     * new count-one latch that its callback releases. Volatile because the field is replaced on
     * the caller's thread and read in the callback.
     */
    private volatile CountDownLatch downloadCompleteLatch = new CountDownLatch(0);
    private volatile CountDownLatch deleteInProgress = new CountDownLatch(0);
    private volatile CountDownLatch getSetModeInProgress = new CountDownLatch(0);

    /**
     * Null until the first download wait ends, then updated after each one whether the download
     * succeeded or failed.
     */
    private Long lastDownloadTimeMillis;
    /**
     * Guards mode switching, file lookup and starting of camera calls, and is shared by every
     * media operation here.
     */
    private final Object mediaSynchronisationLocker = new Object();

    public CameraMediaController(Camera camera) {
        this.camera = camera;
        this.mediaManager = camera.getMediaManager();
    }

    @Override
    public void downloadSynchronously(String fileName, File destFolder) throws MediaController.MediaFileNotFoundException {
        downloadSynchronously(fileName, destFolder, null);
    }

    @Override
    public void downloadSynchronously(String fileName, File destFolder, OnDroneMediaDownloadListener listener) throws MediaController.MediaFileNotFoundException {
        // Read before the switch so the finally block can put the camera back; a null mode means
        // no restore, only a warning.
        CameraMode previousMode = camera.getCameraMode();

        MediaFile mediaFile;
        try {
            synchronized (mediaSynchronisationLocker) {
                setModeSync(CameraMode.MEDIA_DOWNLOAD);
                mediaFile = getMediaFile(fileName);
                if (mediaFile != null) {
                    // Only starts the transfer; starting one while the previous latch is still
                    // open throws IllegalStateException.
                    downloadAsynchronously(mediaFile, destFolder, listener);
                } else {
                    throw new MediaFileNotFoundException("Media file was not found");
                }
            }
            try {
                // Waits outside the lock, so other lock users such as getMediaFilesNames can run
                // during the transfer. Interruption is only logged, and the method then carries on
                // as if the download had ended.
                downloadCompleteLatch.await();
            } catch (InterruptedException e) {
                Timber.e(e);
            }
            lastDownloadTimeMillis = System.currentTimeMillis();
        } finally {
            // Runs on success, on the not-found exception and on any other failure alike.
            if (previousMode != null) {
                setModeSync(previousMode);
            } else {
                Timber.w("Cannot change camera mode because mode is null");
            }
        }
    }

    @Override
    public List<String> getMediaFilesNames() {
        // Null when the file list could not be refreshed; mediaFilesToFilesNames passes that null
        // through.
        List<MediaFile> mediaFiles = getMediaFiles();
        return mediaFilesToFilesNames(mediaFiles);
    }

    @Override
    public void removeMediaFile(String name) {
        CameraMode previousMode = camera.getCameraMode();
        try {
            synchronized (mediaSynchronisationLocker) {
                // PLAYBACK is used when the camera lists it among its supported modes, otherwise
                // MEDIA_DOWNLOAD.
                setModeSync(camera.getSupportedCameraModes().contains(CameraMode.PLAYBACK) ? CameraMode.PLAYBACK : CameraMode.MEDIA_DOWNLOAD);
                MediaFile mediaFile = getMediaFile(name);
                // An unknown name returns silently, and the finally block still restores the
                // previous mode.
                if (mediaFile == null) return;

                if (lastDownloadTimeMillis != null) {
                    // Example: a download that ended 3000 ms ago gives a sleep of 7500 - 3000 =
                    // 4500 ms while the lock is held; at 7500 ms or more there is no sleep.
                    long timeAfterDownloadMillis = System.currentTimeMillis() - lastDownloadTimeMillis;
                    if (timeAfterDownloadMillis < WAIT_BETWEEN_DOWNLOAD_AND_REMOVE_MS) {
                        try {
                            Thread.sleep(WAIT_BETWEEN_DOWNLOAD_AND_REMOVE_MS - timeAfterDownloadMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The callback releases this latch whether the delete succeeded or reported an
                // error, so the wait below ends either way.
                deleteInProgress = new CountDownLatch(1);
                mediaManager.deleteFiles(Collections.singletonList(mediaFile), djiError -> {
                    if (djiError == null) {
                        Timber.i("Delete media file success");
                    } else {
                        Timber.e(djiError, "Delete media file error");
                    }
                    deleteInProgress.countDown();
                });
            }
            try {
                deleteInProgress.await();
            } catch (InterruptedException e) {
                Timber.e(e);
            }
        } finally {
            if (previousMode != null) {
                setModeSync(previousMode);
            } else {
                Timber.w("Cannot change camera mode because mode is null");
            }
        }
    }

    /**
     * Forwards every download event to the optional listener and counts the latch down on both
     * success and failure, so the waiter is released on either outcome.
     */
    private void downloadAsynchronously(MediaFile mediaFile, File destFolder, final MediaController.OnDroneMediaDownloadListener listener) {
        if (downloadCompleteLatch.getCount() > 0) {
            throw new IllegalStateException("Download is in progress");
        }
        downloadCompleteLatch = new CountDownLatch(1);

        mediaFile.downloadFileToDevice(destFolder, null, new MediaFile.DownloadListener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }

                Timber.i("Start media download");
            }

            @Override
            public void onProgress(long total, long current) {
                if (listener != null) {
                    listener.onProgress(total, current);
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) listener.onSuccess();
                Timber.i("File download success");
                downloadCompleteLatch.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                if (listener != null) listener.onFailure(e.getMessage());
                Timber.e("File download failure. Description: %1$s", e.getMessage());
                downloadCompleteLatch.countDown();
            }
        });
    }

    /**
     * Returns true once the refresh callback arrives, even if it reported an error, which is only
     * logged. Returns false on timeout or interruption.
     */
    private boolean tryRefreshFiles() {
        synchronized (mediaSynchronisationLocker){
            final CountDownLatch cs = new CountDownLatch(1);
            mediaManager.refreshFileList(djiError -> {
                cs.countDown();
                if (djiError != null) Timber.e(djiError, "Sync error");
            });
            try{
                if (!cs.await(DEFAULT_MEDIA_UPDATE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Timber.e("Media files sync timed out");
                    return false;
                }
            } catch(InterruptedException e){
                Timber.e(e);
                return false;
            }
            return true;
        }
    }

    /**
     * Keeps order and duplicates; null gives null and an empty list gives an empty list.
     */
    private static List<String> mediaFilesToFilesNames(List<MediaFile> mediaFiles) {
        if (mediaFiles == null) return null;
        List<String> mediaFilesNames = new ArrayList<>(mediaFiles.size());
        for (MediaFile mediaFile : mediaFiles) {
            mediaFilesNames.add(mediaFile.getFileName());
        }
        return mediaFilesNames;
    }

    /**
     * Returns null unless both storages report UP_TO_DATE and the refresh then completes in time.
     * The result lists internal-storage files first, then SD card files, each only if that storage
     * is supported; requireNonNull throws if a supported storage gives no snapshot.
     */
    private List<MediaFile> getMediaFiles() {
        synchronized (mediaSynchronisationLocker){
            if (mediaManager != null) {
                MediaManager.FileListState sdFileListState = mediaManager.getSDCardFileListState();
                MediaManager.FileListState internalStorageFileState = mediaManager.getInternalStorageFileListState();

                // Because of the && order, the refresh is only requested when both lists already
                // report UP_TO_DATE.
                if (sdFileListState == MediaManager.FileListState.UP_TO_DATE && internalStorageFileState == MediaManager.FileListState.UP_TO_DATE &&
                        tryRefreshFiles()) {
                    List<MediaFile> fullMediaFilesList = new ArrayList<>();
                    if (mediaManager.isInternalStorageSupported()) {
                        fullMediaFilesList.addAll(Objects.requireNonNull(mediaManager.getInternalStorageFileListSnapshot()));
                    }
                    if (mediaManager.isSDCardStorageSupported()) {
                        fullMediaFilesList.addAll(Objects.requireNonNull(mediaManager.getSDCardFileListSnapshot()));
                    }
                    return fullMediaFilesList;
                } else {
                    Timber.e("Can not refresh files");
                }
            }
            return null;
        }
    }

    private MediaFile getMediaFile(String name) {
        List<MediaFile> mediaFiles = getMediaFiles();
        return findMediaFile(name, mediaFiles);
    }

    /**
     * Exact, case-sensitive match where the first hit wins, so when the same name exists in both
     * storages the internal-storage file is returned.
     */
    private static MediaFile findMediaFile(String name, List<MediaFile> files) {
        if (files == null) return null;
        for (MediaFile file : files) {
            if (file.getFileName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Blocks until the camera's mode callback fires. An error is only logged, so the caller goes
     * on in whatever mode the camera ended up in. Throws IllegalStateException while another mode
     * change is still awaiting its callback.
     */
    private void setModeSync(CameraMode cameraMode) {
        Timber.i("Going to set camera mode %1$s", cameraMode.toString());
        if (getSetModeInProgress.getCount() > 0) {
            throw new IllegalStateException("Camera setMode is already in progress");
        }
        getSetModeInProgress = new CountDownLatch(1);
        camera.setCameraMode(cameraMode, djiError -> {
            getSetModeInProgress.countDown();
            if (djiError != null) {
                Timber.e(djiError, "Set mode failure");
            }
        });

        try {
            getSetModeInProgress.await();
        } catch (InterruptedException e) {
            Timber.e(e);
        }
    }
}
