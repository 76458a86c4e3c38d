/*
 * Stores the home coordinates and the latest 2D and 3D distances from home, and keeps the largest
 * distances seen so far.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.coordinate.LatLong;

public class Home {

	// home location
	public volatile double latitude = 0;
	public volatile double longitude = 0;

	private volatile double dist2d = 0;      	// home relative position 2D (N/E)
	private volatile double dist3d = 0;      	// home relative position 3D (N/E/D)
	private volatile double maxDist2d = 0;
	private volatile double maxDist3d = 0;

	public boolean isValid() {
		// A 0 in either coordinate is taken to mean home is unknown.
		return latitude != 0 && longitude != 0;
	}

	public LatLong asLatLong() {
		return new LatLong(latitude, longitude);
	}

	public void setValue(double d2d, double d3d) {
		dist2d = d2d;
		dist3d = d3d;

		// The maximum only grows; e.g. after 120 then 80, maxDist2d stays 120.
		if (maxDist2d < d2d) maxDist2d = d2d;
		if (maxDist3d < d3d) maxDist3d = d3d;

	}

	public double getDist2d() {
		return dist2d;
	}

	public double getDist3d() {
		return dist3d;
	}

	public double getMaxDist2d() {
		return maxDist2d;
	}

	public double getMaxDist3d() {
		return maxDist3d;
	}
}
