/*
 * Holds memory card presence, sizes and remaining capture count; setValues reports whether
 * anything changed.
 */
package com.dalrevo.android.model.vehicle.variables;

public class MemoryCard {

	public volatile boolean available;			// memory card inserted or not
	public volatile int remainSize;
	public volatile int totalSize;
	public volatile long remainCaptureCount;

	public MemoryCard() {
		// Starts as absent with zero sizes.
		setValues(false, 0, 0);
		remainCaptureCount = 0;
	}

	public boolean setValues(boolean available, int remainSize, int totalSize) {
		// Returns false when nothing changed.
		if ((this.available == available) && (this.remainSize == remainSize) && (this.totalSize == totalSize))
			return false;

		this.available = available;
		this.remainSize = remainSize;
		this.totalSize = totalSize;

		return true;
	}

	/**
	 *
	 * @return if not available, return -1
	 */
	public int getRemainPercent() {
		// Returns -1 when no card is present or totalSize is 0, which also avoids dividing by
		// zero.
		if (!available || totalSize == 0)
			return -1;

		// Integer division truncates, e.g. 333*100/1000 gives 33.
		return remainSize * 100 / totalSize;
	}

}
