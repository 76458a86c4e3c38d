package com.dalrevo.android.connector.bluetooth;

import java.net.SocketAddress;

/**
 * A paired Bluetooth device, named as the user sees it.
 */
public class BluetoothAddress extends SocketAddress {
    /**
     * The display name is the only identity kept, so two paired devices with the same name cannot
     * be told apart.
     */
    private final String deviceName;

    public BluetoothAddress(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        return deviceName;
    }
}
