// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image; null for the default marker.
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
