/*
 * Loads a raw video sample into memory as a list of RawBuff chunks and acts as the file source for
 * an open-file dialog. A sample is two files: the .h264 stream and a .smap map holding one (size,
 * delay) int pair per chunk. openRawVideoSample reads the whole map first, then cuts the stream
 * into chunks of those sizes in order. The dialog callbacks supply the folder and the names and
 * pass the chosen file to that method.
 */
package com.dalrevo.android.mstreamer.io;

import com.dalrevo.android.model.io.FileReadWriter;
import com.dalrevo.android.shared.dialogs.openfile.OpenFileDialog;
import com.dalrevo.android.shared.file.DirectoryPath;
import com.dalrevo.android.shared.file.FileList;
import com.dalrevo.mstreamer.utils.RawBuff;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import timber.log.Timber;

public class RawVideoSampleReader implements OpenFileDialog.FileReader {

	/**
	 * Replaced with a new list on every open, so after a failed open it may be empty or only
	 * partly filled.
	 */
	private ArrayList<RawBuff> rawBufs;
	private String fileName = null;

	public boolean openRawVideoSample(String rawVideoSampleName)
	{
		if(!FileReadWriter.isExternalStorageAvailable())
			return false;

		rawBufs = new ArrayList<>();

		try {
			// A name without ".h264" is used unchanged as its own map name.
			String sizeMapName = rawVideoSampleName.replace(".h264", ".smap");
			DataInputStream sizeMapStream = new DataInputStream(new FileInputStream(sizeMapName));
			int size = 10000;
			ArrayList<Integer> buffSize = new ArrayList<>(size);
			ArrayList<Integer> buffDelay = new ArrayList<>(size);
			// Each pair is two big-endian ints, so a 24-byte map yields three chunks.
			while(sizeMapStream.available() > 0) {
				buffSize.add(sizeMapStream.readInt());
				buffDelay.add(sizeMapStream.readInt());
			}
			FileInputStream s = new FileInputStream(rawVideoSampleName);
			for(int i=0; i<buffSize.size(); i++) {
				Integer sz = buffSize.get(i);
				Integer dl = buffDelay.get(i);
				byte[] data = new byte[sz];
				s.read(data);
				RawBuff rawBuff = new RawBuff(data, dl);
				rawBufs.add(rawBuff);
			}
			s.close();
			sizeMapStream.close();
			// Set only after both files are read, so a failed open keeps the previous name.
			fileName = rawVideoSampleName;
		} catch (Exception e) {
			Timber.e(e);
			return false;
		}
		return true;
	}

	public ArrayList<RawBuff> getRawBufs() {
		return rawBufs;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String getPath() {
		return DirectoryPath.getRawVideoSampleFilesPath();
	}

	@Override
	public String[] getFileList() {
		return FileList.getRawVideoSampleFileList();
	}

	@Override
	public boolean openFile(String fileName) {
		return openRawVideoSample(fileName);
	}
}
