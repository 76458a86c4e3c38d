/*
 * Looks up one elevation value for a source at a given position.
 */
package com.dalrevo.android.vsm.services.spatial;

import com.dalrevo.android.vsm.services.spatial.model.ElevationSource;

public interface ElevationResolver {

    Float getElevation(ElevationSource source, double latitude, double longitude);
}
