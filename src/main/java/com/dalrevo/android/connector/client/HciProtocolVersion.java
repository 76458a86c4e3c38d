package com.dalrevo.android.connector.client;

/**
 * Version of the ground station's client (hci) protocol.
 */
public class HciProtocolVersion {

    public final int major;
    public final int minor;

    public HciProtocolVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String toString() {
        // Major 1 and minor 10 print as "1.10", so do not read this back as a decimal number.
        return major + "." + minor;
    }
}
