/*
 * Template for link settings screens: each subclass names its link type and its preference XML,
 * and onCreatePreferences inflates that XML.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;

import androidx.annotation.XmlRes;
import androidx.preference.PreferenceFragmentCompat;

import com.dalrevo.android.vsm.dji.utils.AirLinkType;

/**
 * Settings of one kind of air link, shown by AirLinkPreferenceActivity.
 */
public abstract class AirLinkPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Passing rootKey through lets the screen open at a nested preference screen of the
        // subclass XML.
        setPreferencesFromResource(getPreferencesResId(), rootKey);
    }

    public abstract AirLinkType getAirLinkType();

    /**
     * Must return an XML preference resource, as the annotation marks.
     */
    @XmlRes
    protected abstract int getPreferencesResId();
}
