package com.dalrevo.android.connector;

/**
 * The ground station that registered on a session: its peer id and version, as sent in its
 * Register_peer message.
 */
public class PeerInfo {

    /**
     * Stations from 4.0 on speak protocol 1.1 (lidar recording control); older ones speak 1.0.
     */
    private static final int FIRST_MAJOR_OF_PROTOCOL_1_1 = 4;

    public final int peerId;
    public final int major;
    public final int minor;
    public final String build;
    public final double correspondingProtocolVersion;

    public PeerInfo(int peerId, int major, int minor, String build) {
        this.peerId = peerId;
        this.major = major;
        this.minor = minor;
        this.build = build;
        // Majors 0 to 3 give 1.0 and 4 and above give 1.1; minor and build play no part, so 3.9
        // still gives 1.0.
        this.correspondingProtocolVersion = major >= FIRST_MAJOR_OF_PROTOCOL_1_1 ? 1.1 : 1.0;
    }
}
