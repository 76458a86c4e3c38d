// Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;

/**
 * The fragment that shows a Google map. Without Google Play services (none here) the map never
 * becomes ready, so the callbacks given to getMapAsync are never called.
 */
public class SupportMapFragment extends Fragment {

    public void getMapAsync(OnMapReadyCallback callback) {
    }
}
