/*
 * Pairs the Wi-Fi link type with its own preference XML, which the base class loads when it builds
 * the preference screen.
 */
package com.dalrevo.android.vsm.dji.fragments;

import com.dalrevo.android.vsm.dji.utils.AirLinkType;
import com.dalrevo.android.vsm.djishared.R;

/**
 * Wi-Fi link settings.
 */
public class AirLinkWifiPreferenceFragment extends AirLinkPreferenceFragment {

    @Override
    public AirLinkType getAirLinkType() {
        return AirLinkType.WF;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_airlink_wifi;
    }
}
