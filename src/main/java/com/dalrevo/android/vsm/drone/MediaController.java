/*
 * Names returned by getMediaFilesNames are what downloadSynchronously and removeMediaFile take. A
 * download writes a named file into a folder and can throw the checked MediaFileNotFoundException.
 * The listener overload reports start, progress, and then success or a failure message.
 */
package com.dalrevo.android.vsm.drone;

import java.io.File;
import java.util.List;

/**
 * Media files on the aircraft's camera: list, download and remove.
 */
public interface MediaController {

    class MediaFileNotFoundException extends Exception {
        public MediaFileNotFoundException(String message) {
            super(message);
        }
    }

    interface OnDroneMediaDownloadListener {
        void onStart();

        /**
         * Total comes before current in the argument order.
         */
        void onProgress(long total, long current);

        void onSuccess();

        void onFailure(String error);
    }

    void downloadSynchronously(String fileName, File destFolder) throws MediaFileNotFoundException;

    void downloadSynchronously(String fileName, File destFolder, OnDroneMediaDownloadListener listener) throws MediaFileNotFoundException;

    List<String> getMediaFilesNames();

    void removeMediaFile(String name);
}
