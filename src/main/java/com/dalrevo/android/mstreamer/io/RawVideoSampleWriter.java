/*
 * Saves RawBuff chunks as the paired files that RawVideoSampleReader loads. The chunk bytes go
 * back to back into a .h264 file, and each chunk's length and then its delay go as big-endian ints
 * into a .smap file. The one-argument write builds default names from a fixed base.
 */
package com.dalrevo.android.mstreamer.io;

import com.dalrevo.android.model.io.FileReadWriter;
import com.dalrevo.android.shared.file.FileStream;
import com.dalrevo.mstreamer.utils.RawBuff;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import timber.log.Timber;

public final class RawVideoSampleWriter {

	private RawVideoSampleWriter() {}

	public static boolean write(ArrayList<RawBuff> rawSamples) {
		String filename = FileStream.getRawVideoSampleFilename("raw-video");
		String sizeMapFileName = FileStream.getRawVideoSampleSizeMapFilename("raw-video");

		return write(rawSamples, filename, sizeMapFileName);
	 }

	public static boolean write(ArrayList<RawBuff> rawSamples, String filename, String sizeMapFileName) {
		// A null or empty list writes nothing and reports failure.
		if(rawSamples == null || rawSamples.isEmpty())
			return false;

		try {
			if(!FileReadWriter.isExternalStorageAvailable()) {
				return false;
			}

			// Extensions are added only when missing, so "clip" and "clip.h264" both become
			// "clip.h264".
			if(!filename.endsWith(".h264"))
				filename += ".h264";

			if(!sizeMapFileName.endsWith(".smap"))
				sizeMapFileName += ".smap";

			FileOutputStream os = FileStream.getRawVideoSampleFileStream(filename);
			DataOutputStream osSize = new DataOutputStream(FileStream.getRawVideoSampleSizeMapFileStream(sizeMapFileName));

			for(int i = 0; i < rawSamples.size(); i++) {
				os.write(rawSamples.get(i).data);
				// Each chunk adds 8 bytes to the map, so three chunks give a 24-byte map.
				osSize.writeInt(rawSamples.get(i).data.length);
				osSize.writeInt(rawSamples.get(i).delay);
			}

			os.close();
			osSize.close();

			return true;
		} catch (Exception e) {
			Timber.e(e);
			return false;
		}
	}
}
