/*
 * Implements ElevationService without holding any elevation data: loading, storing and restoring
 * do nothing, and lookups return null, so only the client elevation version is kept.
 */
package com.dalrevo.android.vsm.services.spatial;

import com.dalrevo.android.vsm.services.spatial.model.ElevationData;
import com.dalrevo.android.vsm.services.spatial.util.ElevationMigrationService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ElevationServiceStub implements ElevationService {
	/**
	 * Null until setClientElevationVersion is called; the getter returns whatever was last set.
	 */
	private DataFormat clientElevationVersion;

	@Override
	public void loadElevationData(List<ElevationData> data, DataFormat version) {
	}

	@Override
	public Double getGroundElevation(double latitude, double longitude) {
		// Null for every coordinate, so callers receive no ground elevation.
		return null;
	}

	@Override
	public void storeElevationData(OutputStream out) {
	}

	@Override
	public void restoreElevationData(InputStream in) {
	}

	@Override
	public void setClientElevationVersion(DataFormat version) {
		clientElevationVersion = version;
	}

	@Override
	public DataFormat getClientElevationVersion() {
		return clientElevationVersion;
	}

	@Override
	public ElevationMigrationService getMigrationElevationService() {
		return null;
	}
}
