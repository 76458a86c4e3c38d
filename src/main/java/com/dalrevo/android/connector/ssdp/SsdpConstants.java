/*
 * Holds fixed SSDP settings: the multicast group address and port, plus string values for service
 * type and service name headers.
 */
package com.dalrevo.android.connector.ssdp;

public final class SsdpConstants {

    private SsdpConstants() { /*Use constants!*/ }

    /**
     * Address and port are kept as separate values because the listener constructor takes them
     * separately and builds the socket address itself.
     */
    public static final String MULTICAST_ADDRESS = "239.198.46.46";
    public static final int MULTICAST_PORT = 1991;

    /**
     * Strings with the ugcs: prefix follow a colon-separated type form. parseHeaderValue splits
     * only at the first colon, so these values come back whole.
     */
    public static final String UCS_VSM_ST = "ugcs:vsm";
    public static final String UCS_VSTREAMER = "ugcs:vstreamer";
    public static final String UCS_VIDEO_ST = "ugcs:video";
    public static final String UGCS_HCI_SERVER = "ugcs:hci-server";
    public static final String UGCS_VIDEOSERVER_URTP_ST = "ugcs:video-server:input:urtp";
    public static final String UGCS_VIDEOSERVER_UDP_ST = "ugcs:video-server:input:udp";

    public static final String Ardupilot_VSM = "Ardupilot VSM";

    public static final String DJI_ANDROID_VSM_USN = "DJI Android VSM";
    public static final String DJI_VP_ANDROID_VSM_USN = "DJI VP Android VSM";
    public static final String DJI_ANDROID_VIDEO_USN = "DJI Android Video";
    public static final String DJI_VP_ANDROID_VIDEO_USN = "DJI VP Android Video";
}
