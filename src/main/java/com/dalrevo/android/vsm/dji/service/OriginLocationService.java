package com.dalrevo.android.vsm.dji.service;

/**
 * Keeps the mission origin (the take-off point with its altitude above sea level) across restarts,
 * so relative altitudes can be turned into absolute ones. Each getter returns null while no origin
 * is stored.
 */
public interface OriginLocationService {

    /**
     * Replaces all three values of any earlier origin.
     */
    void storeOrigin(double latitude, double longitude, double altitude);

    Double getStoredOriginLatitude();

    Double getStoredOriginLongitude();

    Double getStoredOriginAltitude();
}
