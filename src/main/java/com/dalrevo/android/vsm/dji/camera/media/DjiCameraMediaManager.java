/*
 * Adapts a DJI camera's SDK media manager to the app's media manager interface. The SDK manager
 * may be null: storage is then reported unsupported, snapshots come back empty, the SD card list
 * state is UNKNOWN, and refresh and delete report an UnsupportedOperationException through the
 * callback. SDK file lists are wrapped one by one into DjiMediaFile, and deleteFiles unwraps them
 * again, so only files from this class's own snapshots reach the SDK. SDK errors reach callbacks
 * as exceptions through DJIErrorKt.asException, and a null argument means success.
 */
package com.dalrevo.android.vsm.dji.camera.media;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.media.MediaFile;
import com.dalrevo.android.domain.media.MediaManager;
import com.dalrevo.android.vsm.dji.facade.DJIErrorKt;

import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * The media storage of a DJI camera. A camera without an SDK media manager has no storage to
 * offer: its lists are empty and the operations report an error.
 */
public class DjiCameraMediaManager implements MediaManager
{
	private final dji.sdk.media.MediaManager djiMediaManager;
	private final dji.sdk.camera.Camera djiCamera;

	public DjiCameraMediaManager(dji.sdk.media.MediaManager djiMediaManager, dji.sdk.camera.Camera djiCamera)
	{
		this.djiMediaManager = djiMediaManager;
		this.djiCamera = djiCamera;
	}

	@Override
	public boolean isInternalStorageSupported()
	{
		// Internal storage needs both a media manager and the camera's own support.
		return djiMediaManager != null && djiCamera.isInternalStorageSupported();
	}

	@Override
	public boolean isSDCardStorageSupported()
	{
		// The camera is not asked here; SD card support follows from the media manager existing.
		return djiMediaManager != null;
	}

	@Override
	public List<MediaFile> getInternalStorageFileListSnapshot()
	{
		// wrap builds a new list, so changes to the returned list don't reach the SDK snapshot.
		return djiMediaManager == null ? Collections.emptyList() : wrap(djiMediaManager.getInternalStorageFileListSnapshot());
	}

	@Override
	public List<MediaFile> getSDCardFileListSnapshot()
	{
		return djiMediaManager == null ? Collections.emptyList() : wrap(djiMediaManager.getSDCardFileListSnapshot());
	}

	@Override
	public FileListState getInternalStorageFileListState()
	{
		// Without internal storage there is nothing to wait for.
		if (!isInternalStorageSupported())
			return FileListState.UP_TO_DATE;
		// The manager is non-null here, because isInternalStorageSupported checked it.
		return fileListState(djiMediaManager.getInternalStorageFileListState());
	}

	@Override
	public FileListState getSDCardFileListState()
	{
		// Unlike the internal list, a missing manager gives UNKNOWN rather than UP_TO_DATE.
		return djiMediaManager == null ? FileListState.UNKNOWN : fileListState(djiMediaManager.getSDCardFileListState());
	}

	@Override
	public void refreshFileList(Callback callback)
	{
		if (djiMediaManager == null) {
			callback.run(new UnsupportedOperationException("The camera has no media storage."));
			return;
		}
		// A null SDK error passes null, which the callback reads as success.
		djiMediaManager.refreshFileList(djiError -> callback.run(djiError == null ? null : DJIErrorKt.asException(djiError)));
	}

	@Override
	public void formatSDCard(Camera.Callback callback)
	{
		// Formatting goes through the camera rather than the media manager, so it has no
		// null-manager check.
		djiCamera.formatSDCard(djiError -> callback.run(djiError == null ? null : DJIErrorKt.asException(djiError)));
	}

	@Override
	public void deleteFiles(List<MediaFile> files, Callback callback)
	{
		if (djiMediaManager == null) {
			callback.run(new UnsupportedOperationException("The camera has no media storage."));
			return;
		}

		// Files not wrapped by this class are logged and skipped instead of failing the call; two
		// of ours plus one foreign file send two files to the SDK.
		final List<dji.sdk.media.MediaFile> djiFiles = new ArrayList<>(files.size());
		for (MediaFile file : files) {
			if (file instanceof DjiMediaFile)
				djiFiles.add(((DjiMediaFile) file).djiMediaFile);
			else
				Timber.w("Not a file of this camera: %s", file.getFileName());
		}

		djiMediaManager.deleteFiles(djiFiles,
			new CommonCallbacks.CompletionCallbackWithTwoParam<List<dji.sdk.media.MediaFile>, DJICameraError>()
			{
				// Only the failed-file list decides the outcome, so 3 failed files give "3 file(s)
				// not deleted." and the DJICameraError argument is not read.
				@Override
				public void onSuccess(List<dji.sdk.media.MediaFile> failedFiles, DJICameraError djiCameraError)
				{
					// Files the camera could not delete fail the whole request.
					if (failedFiles != null && !failedFiles.isEmpty())
						callback.run(new Exception(String.format("%d file(s) not deleted.", failedFiles.size())));
					else
						callback.run(null);
				}

				@Override
				public void onFailure(DJIError djiError)
				{
					callback.run(DJIErrorKt.asException(djiError));
				}
			});
	}

	/**
	 * A null SDK list yields an empty list rather than null.
	 */
	private static List<MediaFile> wrap(List<dji.sdk.media.MediaFile> djiFiles)
	{
		final List<MediaFile> result = new ArrayList<>();
		if (djiFiles != null) {
			for (dji.sdk.media.MediaFile djiFile : djiFiles)
				result.add(new DjiMediaFile(djiFile));
		}
		return result;
	}

	/**
	 * Maps the SDK states to the domain states of the same name.
	 */
	private static FileListState fileListState(dji.sdk.media.MediaManager.FileListState state)
	{
		if (state == null)
			return FileListState.UNKNOWN;
		switch (state) {
			case SYNCING:
				return FileListState.SYNCING;
			case UP_TO_DATE:
				return FileListState.UP_TO_DATE;
			case DELETING:
				return FileListState.DELETING;
			default:
				return FileListState.UNKNOWN;
		}
	}

	/**
	 * A file on the camera's storage, downloaded through the SDK.
	 */
	private static class DjiMediaFile implements MediaFile
	{
		/**
		 * deleteFiles in the outer class reads this to hand the SDK its own file object back.
		 */
		private final dji.sdk.media.MediaFile djiMediaFile;

		DjiMediaFile(dji.sdk.media.MediaFile djiMediaFile)
		{
			this.djiMediaFile = djiMediaFile;
		}

		@Override
		public String getFileName()
		{
			return djiMediaFile.getFileName();
		}

		@Override
		public void downloadFileToDevice(File absoluteFolderPath, String destinationMediaFileName, DownloadListener listener)
		{
			// Rate and realtime-data updates are dropped; only start, progress, success and
			// failure reach the listener.
			djiMediaFile.fetchFileData(absoluteFolderPath, destinationMediaFileName, new dji.sdk.media.DownloadListener<String>()
			{
				@Override
				public void onStart()
				{
					listener.onStart();
				}

				@Override
				public void onRateUpdate(long total, long current, long persize)
				{
				}

				@Override
				public void onRealtimeDataUpdate(byte[] bytes, long position, boolean isLastPack)
				{
				}

				@Override
				public void onProgress(long total, long current)
				{
					// The SDK passes total before current and the listener takes current first, so
					// 40 of 100 arrives as (40, 100).
					listener.onProgress(current, total);
				}

				@Override
				public void onSuccess(String filePath)
				{
					// The saved file path from the SDK is not passed on.
					listener.onSuccess();
				}

				@Override
				public void onFailure(DJIError djiError)
				{
					listener.onFailure(DJIErrorKt.asException(djiError));
				}
			});
		}
	}
}
