// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps;

/**
 * Told once the map can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
