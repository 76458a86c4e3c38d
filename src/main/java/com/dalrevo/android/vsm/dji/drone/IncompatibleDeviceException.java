package com.dalrevo.android.vsm.dji.drone;

/**
 * Thrown when the connected DJI product is a device this app can't work with.
 */
public class IncompatibleDeviceException extends Exception {

    private final String deviceName;

    public IncompatibleDeviceException(final String deviceName) {
        // The name goes into the message for the logs and is also kept on its own for callers.
        super("Incompatible device: " + deviceName);
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
