package com.dalrevo.android.domain.media;

import com.dalrevo.android.domain.camera.Camera;

import java.util.List;

public interface MediaManager {

    /**
     * Receives null on success, otherwise the error.
     */
    interface Callback {
        void run(Exception e);
    }

    enum FileListState {
        /**
         * Camera is refreshing media file list data.
         */
        SYNCING,

        /**
         * Operations are completed and file list data is actual.
         */
        UP_TO_DATE,

        /**
         * Camera is deleting file(s).
         */
        DELETING,

        /**
         * Unknown state.
         */
        UNKNOWN
    }

    boolean isInternalStorageSupported();

    boolean isSDCardStorageSupported();

    /**
     * Returns a snapshot, so later syncs or deletes are not reflected in it.
     */
    List<MediaFile> getInternalStorageFileListSnapshot();

    List<MediaFile> getSDCardFileListSnapshot();

    FileListState getInternalStorageFileListState();

    FileListState getSDCardFileListState();

    void refreshFileList(Callback callback);

    void formatSDCard(Camera.Callback callback);

    void deleteFiles(List<MediaFile> files, Callback callback);
}
