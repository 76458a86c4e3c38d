/*
 * Stores, queries, backs up and restores ground elevation data. DataFormat records which tile
 * format (V1 or V2) the data uses, and implementations use it to pick the storage layout and the
 * resolver.
 */
package com.dalrevo.android.vsm.services.spatial;

import com.dalrevo.android.vsm.services.spatial.model.ElevationData;
import com.dalrevo.android.vsm.services.spatial.util.ElevationMigrationService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ElevationService {

    Double getGroundElevation(double latitude, double longitude);

    void loadElevationData(List<ElevationData> elevationData, DataFormat version) throws IOException;

    void storeElevationData(OutputStream outputStream) throws IOException;

    void restoreElevationData(InputStream inputStream) throws IOException;

    void setClientElevationVersion(DataFormat version);

    DataFormat getClientElevationVersion();

    ElevationMigrationService getMigrationElevationService();

    /**
     * Passed to loadElevationData and kept on each stored source, so the lookup can choose the
     * resolver that matches.
     */
    enum DataFormat {
        V1,
        V2
    }
}
