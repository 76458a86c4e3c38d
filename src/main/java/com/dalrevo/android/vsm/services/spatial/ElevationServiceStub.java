package com.dalrevo.android.vsm.services.spatial;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A no-op service: loading and storing do nothing and ground elevation is always null.
 */
public class ElevationServiceStub implements ElevationService {
	@Override
	public void loadElevationData(List<ElevationData> data) {
	}

	@Override
	public Double getGroundElevation(double latitude, double longitude) {
		return null;
	}

	@Override
	public void storeElevationData(OutputStream out) {
	}

	@Override
	public void restoreElevationData(InputStream in) {
	}
}
