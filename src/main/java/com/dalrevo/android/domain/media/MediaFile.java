/*
 * Declares a media file that can be copied into a device folder, reporting start, byte progress,
 * success or failure through a listener.
 */
package com.dalrevo.android.domain.media;

import java.io.File;

public interface MediaFile {
    String getFileName();
    void downloadFileToDevice(File absoluteFolderPath, String destinationMediaFileName, DownloadListener listener);

    interface DownloadListener {
        void onStart();

        void onProgress(long written, long totalBytesExpectedToWrite);

        void onSuccess();

        void onFailure(Exception error);
    }
}
