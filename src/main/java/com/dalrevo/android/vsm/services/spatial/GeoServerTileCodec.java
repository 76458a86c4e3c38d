/*
 * Converts terrain tiles between float grids and a byte stream: a version byte, three padding
 * bytes, row and column counts, an integer offset and a float step, then one signed 16-bit value
 * per cell in row order. Reading maps each value back as step × (value − offset), with 32767
 * standing for NaN. Writing picks offset and step from the tile's finite minimum and maximum, and
 * writes empty or constant tiles as 2x2 tiles whose cells all decode to that constant.
 */
package com.dalrevo.android.vsm.services.spatial;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeoServerTileCodec {

	private static final int TILE_FORMAT_VERSION = 1;
	
	public float[][] readTile(InputStream in) throws IOException {
		if (in == null)
			throw new IllegalArgumentException("in");
		
		DataInput dataIn = new DataInputStream(in);
		
		// Only tile format version 1 is supported,
		// the three header bytes after the version are skipped.
		
		int version = dataIn.readUnsignedByte();
		if (version != TILE_FORMAT_VERSION)
			throw new IOException("ucs.error.unsupportedTileVersion");			

		// These bytes carry nothing; writeTile fills them with zeros.
		dataIn.readUnsignedByte();
		dataIn.readUnsignedByte();
		dataIn.readUnsignedByte();
		
		int rows = dataIn.readInt();
		int columns = dataIn.readInt();
		// Only negative sizes are rejected; a size of zero yields an empty grid.
		if (rows < 0 || columns < 0)
			throw new IOException("Invalid tile size: " + rows + "x" + columns);
			
		int offset = dataIn.readInt();
		float delta = dataIn.readFloat();
						
		float[][] result = new float[rows][columns];
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++) {
				// readShort sign-extends, so stored values run from −32768 to 32767 and the top
				// value is the NaN marker writeTile emits.
				int raw = dataIn.readShort();
				if (raw == 32767)
					result[i][j] = Float.NaN;
				else
					result[i][j] = delta * (raw - offset);
			}
		
		return result;
	}
	
	public void writeTile(OutputStream out, float[][] tile) throws IOException {
		if (out == null)
			throw new IllegalArgumentException("out");
		if (tile == null)
			throw new IllegalArgumentException("tile");
		
		int rows = tile.length;
		// Columns come from the first row alone; every row is then written for that many cells, so
		// each row needs at least that length.
		int columns = rows > 0 ? tile[0].length : 0;
		
		// NaN means no finite cell seen yet; both stay NaN when the tile is empty or holds only
		// NaN.
		float minValue = Float.NaN;
		float maxValue = Float.NaN;
		
		for (float[] row : tile)
			for (float cell : row) {
				if (Float.isNaN(cell))
					continue;
				
				if (Float.isNaN(minValue))
					minValue = cell;
				else
					minValue = Math.min(minValue, cell);
				if (Float.isNaN(maxValue))
					maxValue = cell;
				else
					maxValue = Math.max(maxValue, cell);						
			}
		
		// an empty or constant tile is written as a 2x2 tile
		boolean isSignalling = (Float.isNaN(minValue) && Float.isNaN(maxValue))
				|| minValue == maxValue;
		
		// Example: a tile of all 5.0 writes offset 0, step 5.0 and four cells of 1, read back as
		// 5.0 × (1 − 0) = 5.0; an all-NaN tile writes step NaN and four 32767 markers, read back
		// as NaN.
		if (isSignalling) {
			DataOutput dataOut = new DataOutputStream(out);
			dataOut.writeByte(TILE_FORMAT_VERSION);
			// three unused header bytes
			dataOut.writeByte(0);
			dataOut.writeByte(0);
			dataOut.writeByte(0);
			dataOut.writeInt(2); // rows
			dataOut.writeInt(2); // columns
			dataOut.writeInt(0); // offset
			dataOut.writeFloat(minValue);
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 2; j++) {
					if (Float.isNaN(minValue))
						dataOut.writeShort(32767);
					else
						dataOut.writeShort(1);
				}
			return;
		}
		
		// R steps span codes −32768 to 32766, leaving 32767 free for the NaN marker.
		int T = 16;
		int R = 65534; 
		
		// Values are quantized to shorts as offset + ceil(value / delta),
		// NaN cells are marked with 32767.
		
		float range = Math.max(
				maxValue - minValue, 
				Math.max(Math.abs(minValue), Math.abs(maxValue))
					/ (float)((1 << T) - 1));
		// The range is the finite span but at least the largest magnitude over 65535, so the step
		// never falls below that magnitude over 65535 × 65534 even when values barely differ.
		float deltaF = range / R;
		// The offset maps the minimum to −32768. Example: minimum 0 and maximum 65534 give step 1
		// and offset −32768, so 0 is written as −32768 and 65534 as 32766, read back as 1 × (32766
		// + 32768) = 65534.
		int offsetC = -(1 << (T - 1)) - 
				(int)Math.ceil(minValue / deltaF);
		
		DataOutput dataOut = new DataOutputStream(out);
		
		dataOut.writeByte(TILE_FORMAT_VERSION);
		// three unused header bytes
		dataOut.writeByte(0);
		dataOut.writeByte(0);
		dataOut.writeByte(0);
		dataOut.writeInt(rows); 
		dataOut.writeInt(columns);
		dataOut.writeInt(offsetC); 
		dataOut.writeFloat(deltaF);
		
		for (float[] row : tile)
			for (int j = 0; j < columns; j++) {
				float cell = row[j];
				// Rounding up means each decoded value lies at or up to one step above the
				// original, apart from float rounding.
				if (Float.isNaN(cell))
					dataOut.writeShort(32767);
				else
					dataOut.writeShort((int)Math.ceil(cell / deltaF) + offsetC);
							
			}		
	}
}
