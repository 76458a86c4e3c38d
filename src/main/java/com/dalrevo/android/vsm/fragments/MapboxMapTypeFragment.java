package com.dalrevo.android.vsm.fragments;

import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.maps.providers.mapbox.MapboxPrefs;

/**
 * Lists the Mapbox map types, marks the stored one and passes the tapped one to the host
 * activity. The host must implement WithMapboxMapTypeFragmentActivity and AppPopupListener.
 */
public class MapboxMapTypeFragment extends MapTypeListFragment<MapboxPrefs.MapboxMapType> {
    public interface WithMapboxMapTypeFragmentActivity {
        void setMapboxMapType(MapboxPrefs.MapboxMapType type);
    }

    public MapboxMapTypeFragment() {
        super(WithMapboxMapTypeFragmentActivity.class, MapboxPrefs.MapboxMapType.values());
    }

    @Override
    protected MapboxPrefs.MapboxMapType getStoredMapType() {
        return new MapboxPrefs(requireContext()).getMapType();
    }

    /**
     * The base class calls this only after it has checked that host implements
     * WithMapboxMapTypeFragmentActivity, so the cast holds.
     */
    @Override
    protected void setHostMapType(FragmentActivity host, MapboxPrefs.MapboxMapType type) {
        ((WithMapboxMapTypeFragmentActivity) host).setMapboxMapType(type);
    }
}
