package com.dalrevo.android.shared.services;

/**
 * Interface for LocationService on the device
 */
public interface DeviceLocationService {
    /**
     * Should be called on DESTROY of the hosting Service
     */
    void onDestroy();
}
