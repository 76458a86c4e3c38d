/*
 * Pairs the Lightbridge link type with its own preference XML, which the base class inflates when
 * the preference screen is created.
 */
package com.dalrevo.android.vsm.dji.fragments;

import com.dalrevo.android.vsm.dji.utils.AirLinkType;
import com.dalrevo.android.vsm.djishared.R;

/**
 * Lightbridge link settings.
 */
public class AirLinkLbPreferenceFragment extends AirLinkPreferenceFragment {

    @Override
    public AirLinkType getAirLinkType() {
        return AirLinkType.LB;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_airlink_lb;
    }
}
