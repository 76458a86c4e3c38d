/*
 * Wraps a byte array and a length value. The constructor keeps the given array reference without
 * copying it. Equality compares the length and the whole array contents, including bytes past
 * length, and hashCode uses the same two parts so equal packets hash alike.
 */
package com.dalrevo.android.mstreamer;

import java.util.Arrays;

public class VideoPacket {
	public VideoPacket (byte[] bytes, int length)
	{
		this.bytes = bytes;
		this.length = length;
	}
	public final byte[] bytes;
	public final int length;
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		VideoPacket that = (VideoPacket) o;
		return length == that.length && Arrays.equals(bytes, that.bytes);
	}

	@Override
	public int hashCode() {
		int result = Arrays.hashCode(bytes);
		result = 31 * result + length;
		return result;
	}
}
