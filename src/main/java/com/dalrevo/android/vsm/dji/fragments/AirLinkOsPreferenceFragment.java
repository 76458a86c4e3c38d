/*
 * Pairs the OcuSync link type with its own preference XML, which the base class inflates in
 * onCreatePreferences.
 */
package com.dalrevo.android.vsm.dji.fragments;

import com.dalrevo.android.vsm.dji.utils.AirLinkType;
import com.dalrevo.android.vsm.djishared.R;

/**
 * OcuSync link settings.
 */
public class AirLinkOsPreferenceFragment extends AirLinkPreferenceFragment {

    @Override
    public AirLinkType getAirLinkType() {
        return AirLinkType.OS;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_airlink_os;
    }
}
