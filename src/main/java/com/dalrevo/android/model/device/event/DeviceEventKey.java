/*
 * Event key strings built by prefixing the package name, so each key is unique to this package.
 */
package com.dalrevo.android.model.device.event;

public class DeviceEventKey {
    private static final String PACKAGE_NAME = "com.dalrevo.android.model.device.event";

    public static final String LOCATION_VALUE_UPDATED = PACKAGE_NAME + ".LOCATION_VALUE_UPDATED";
}
