/*
 * Persists the origin so that it outlives the process: one storeOrigin call writes all three keys
 * in a single edit, and each getter decodes its own key independently.
 */
package com.dalrevo.android.vsm.dji.service;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

/**
 * Stores the origin in the app's private preferences; doubles are kept exactly, as their raw bits.
 */
public class OriginLocationServiceImpl implements OriginLocationService {

    private static final String PREFS_NAME = "origin_location";
    private static final String KEY_LATITUDE = "ORIGIN_LATITUDE";
    private static final String KEY_LONGITUDE = "ORIGIN_LONGITUDE";
    private static final String KEY_ALTITUDE = "ORIGIN_ALTITUDE";

    private final SharedPreferences prefs;

    public OriginLocationServiceImpl(final Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void storeOrigin(final double latitude, final double longitude, final double altitude) {
        Timber.i("store origin lat=%f lon=%f alt=%f", latitude, longitude, altitude);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after already sees the new values.
        prefs.edit()
                .putLong(KEY_LATITUDE, Double.doubleToRawLongBits(latitude))
                .putLong(KEY_LONGITUDE, Double.doubleToRawLongBits(longitude))
                .putLong(KEY_ALTITUDE, Double.doubleToRawLongBits(altitude))
                .apply();
    }

    @Override
    public Double getStoredOriginLatitude() {
        return getDouble(KEY_LATITUDE);
    }

    @Override
    public Double getStoredOriginLongitude() {
        return getDouble(KEY_LONGITUDE);
    }

    @Override
    public Double getStoredOriginAltitude() {
        return getDouble(KEY_ALTITUDE);
    }

    private Double getDouble(final String key) {
        // The contains check is needed because getLong's default of 0 would decode to 0.0, which
        // is a valid coordinate; an absent key therefore comes back as null, not as 0.0.
        if (!prefs.contains(key)) {
            return null;
        }
        // Decoding the raw bits returns the stored double exactly, e.g. a latitude of 51.5 comes
        // back as 51.5 with no rounding.
        return Double.longBitsToDouble(prefs.getLong(key, 0L));
    }
}
