// Stand-in for com.google.android.gms.maps.Projection of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen points and map coordinates; only a drawn map (none here) has one.
 */
public final class Projection {

    private Projection() {
    }

    public LatLng fromScreenLocation(Point point) {
        throw new UnsupportedOperationException("No Google map is drawn without Google Play services.");
    }

    public VisibleRegion getVisibleRegion() {
        throw new UnsupportedOperationException("No Google map is drawn without Google Play services.");
    }
}
