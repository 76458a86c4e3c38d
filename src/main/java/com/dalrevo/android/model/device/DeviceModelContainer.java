package com.dalrevo.android.model.device;

/**
 * A container for the device business model. (May be null whenever the device is not connected)
 *
 */
public class DeviceModelContainer {
    /**
     * Volatile so the location callback thread sees connect and disconnect made on another thread.
     */
    private volatile DeviceModel deviceModel;

    /**
     * Each connect replaces the model, so the position starts again as unknown (NaN).
     */
    public void connect(String deviceSerial) {
        deviceModel = new DeviceModel(deviceSerial);
    }

    public void disconnect() {
        deviceModel = null;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }
}
