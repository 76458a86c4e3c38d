package com.dalrevo.android.vsm.fragments;

import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.maps.providers.google.GoogleMapPrefs;

/**
 * Lists the Google map types, marks the stored one and passes the tapped one to the host
 * activity. The host must implement WithGoogleMapTypeFragmentActivity and AppPopupListener.
 */
public class GoogleMapTypeFragment extends MapTypeListFragment<GoogleMapPrefs.GoogleMapType> {
    public interface WithGoogleMapTypeFragmentActivity {
        void setGoogleMapType(GoogleMapPrefs.GoogleMapType type);
    }

    public GoogleMapTypeFragment() {
        // The order of values() is the order of the rows.
        super(WithGoogleMapTypeFragmentActivity.class, GoogleMapPrefs.GoogleMapType.values());
    }

    @Override
    protected GoogleMapPrefs.GoogleMapType getStoredMapType() {
        // Prefs are read again on each call, so this returns the type as stored now.
        return new GoogleMapPrefs(requireContext()).getMapType();
    }

    /**
     * The base class calls this only after it has checked that host implements
     * WithGoogleMapTypeFragmentActivity, so the cast holds.
     */
    @Override
    protected void setHostMapType(FragmentActivity host, GoogleMapPrefs.GoogleMapType type) {
        ((WithGoogleMapTypeFragmentActivity) host).setGoogleMapType(type);
    }
}
