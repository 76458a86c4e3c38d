package com.dalrevo.android.vsm.ucs.ssdp;

import android.content.Context;

import com.dalrevo.android.connector.network.NetworkUtils;
import com.dalrevo.android.connector.ssdp.SsdpConstants;
import com.dalrevo.android.connector.ssdp.SsdpListenerAbstractImpl;
import com.dalrevo.android.connector.ssdp.common.net.SsdpParty;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

import timber.log.Timber;

/**
 * The app's side of the service discovery: it announces the VSM (the port the ground station
 * connects to) and, while a vehicle is connected and a stream runs, the RTSP video, and it answers
 * the station's searches for the VSM. Every received message also goes to onMessageReceived.
 *
 * Messages: "NOTIFY * HTTP/1.1" with NT, USN and Location headers; the answer to an
 * "M-SEARCH * HTTP/1.1" with "ST: ugcs:vsm" is "HTTP/1.1 200 OK" with ST, USN and Location.
 * The VSM's Location is tcp://&lt;address of the interface&gt;:&lt;port&gt; (the loopback address for a
 * search from this device).
 */
public abstract class DjiSsdpListener extends SsdpListenerAbstractImpl {

    /**
     * The status line that starts the answer to an M-SEARCH.
     */
    static final String SL_OK = "HTTP/1.1 200 OK";

    private final VehicleModelContainer vehicleModelContainer;
    private final BaseVsmAppPrefs settings;
    private final long notifyInterval;
    private final Provider<VsmToUcsConnector> ucsConnector;
    private final String vsmUsn;
    private final String videoUsn;

    protected DjiSsdpListener(VehicleModelContainer vehicleModelContainer, Context context, BaseVsmAppPrefs settings,
                              long notifyInterval, Provider<VsmToUcsConnector> ucsConnector,
                              String vsmUsn, String videoUsn) {
        super(context, SsdpConstants.MULTICAST_ADDRESS, SsdpConstants.MULTICAST_PORT);
        this.vehicleModelContainer = vehicleModelContainer;
        this.settings = settings;
        this.notifyInterval = notifyInterval;
        this.ucsConnector = ucsConnector;
        this.vsmUsn = vsmUsn;
        this.videoUsn = videoUsn;
    }

    /**
     * The RTSP address of the running video stream, or null when there is none.
     */
    protected abstract String getRtspLocation();

    @Override
    protected long getNotifyInterval() {
        return notifyInterval;
    }

    /**
     * With SSDP off in the settings, the app neither announces itself nor answers searches.
     */
    @Override
    public boolean isNotificationSendingAllowed() {
        return settings.isUseSsdp();
    }

    @Override
    protected boolean isMSearchListenerAllowed() {
        return settings.isUseSsdp();
    }

    @Override
    protected boolean isNotificationListenerAllowed() {
        // Notifications from others are still received with SSDP off.
        return true;
    }

    /**
     * address is the interface the notification goes out on. The VSM location uses it so that each
     * network gets an address it can reach. The list is empty when the connector is not listening
     * and there is no video.
     */
    @Override
    public List<String> prepareNotificationPayloads(Inet4Address address) {
        final List<String> payloads = new ArrayList<>();
        final String vsmLocation = getVsmLocation(address);
        if (vsmLocation != null) {
            payloads.add(buildMessage(SL_NOTIFY, NT, SsdpConstants.UCS_VSM_ST, vsmUsn, vsmLocation));
        }
        final String rtspLocation = getRtspLocation();
        // The video is announced only while a vehicle model is present and a stream runs.
        if (rtspLocation != null && vehicleModelContainer.getVehicleModel() != null) {
            payloads.add(buildMessage(SL_NOTIFY, NT, SsdpConstants.UCS_VIDEO_ST, videoUsn, rtspLocation));
        }
        return payloads;
    }

    @Override
    public void onMSearchReceived(SsdpParty party, DatagramPacket datagram) {
        final String searchTarget = parseHeaderValue(datagram, ST);
        // Only an exact "ugcs:vsm" target is answered; any other target gets no reply.
        if (!SsdpConstants.UCS_VSM_ST.equals(searchTarget)) {
            return;
        }
        // The answer carries the local address on the sender's network, so the station can connect
        // to it.
        final Inet4Address localAddress = findLocalAddressFor(datagram.getAddress());
        final String vsmLocation = localAddress == null ? null : getVsmLocation(localAddress);
        // There is no reply while the connector is not listening or when no IPv4 address is found.
        if (vsmLocation == null) {
            return;
        }
        replyToMSearch(party, buildMessage(SL_OK, ST, SsdpConstants.UCS_VSM_ST, vsmUsn, vsmLocation), datagram, vsmLocation);
    }

    /**
     * tcp://address:port of the VSM, or null while the connector does not listen.
     */
    private String getVsmLocation(Inet4Address address) {
        final VsmToUcsConnector connector = ucsConnector.get();
        final Integer port = connector != null ? connector.getConnectionPort() : null;
        if (port == null) {
            return null;
        }
        return "tcp://" + address.getHostAddress() + ":" + port;
    }

    /**
     * Each line ends with CRLF, and an empty line ends the message, as in HTTP.
     */
    static String buildMessage(String startLine, String typeHeader, String type, String usn, String location) {
        return startLine + "\r\n"
                + typeHeader + ": " + type + "\r\n"
                + USN + ": " + usn + "\r\n"
                + LOCATION + ": " + location + "\r\n"
                + "\r\n";
    }

    /**
     * The IPv4 address of the active interface on the sender's network, or of the first active
     * interface when none shares its network.
     */
    private static Inet4Address findLocalAddressFor(InetAddress remote) {
        // A station on this device is answered on the loopback address it asked from.
        if (remote instanceof Inet4Address && remote.isLoopbackAddress()) {
            return (Inet4Address) remote;
        }
        // first is the fallback. It stays null when no active interface has an IPv4 address.
        Inet4Address first = null;
        try {
            for (NetworkInterface iface : NetworkUtils.getActiveNetworkInterfaces()) {
                for (InterfaceAddress interfaceAddress : iface.getInterfaceAddresses()) {
                    if (!(interfaceAddress.getAddress() instanceof Inet4Address)) {
                        continue;
                    }
                    final Inet4Address local = (Inet4Address) interfaceAddress.getAddress();
                    if (first == null) {
                        first = local;
                    }
                    // A remote address that is not IPv4 never matches, so it gets the first
                    // address found.
                    if (remote instanceof Inet4Address && sameNetwork(local, (Inet4Address) remote, interfaceAddress.getNetworkPrefixLength())) {
                        return local;
                    }
                }
            }
        } catch (SocketException e) {
            // If the interfaces cannot be listed, the first address found before the failure is
            // used, which may be null.
            Timber.e(e, "Cannot list the network interfaces.");
        }
        return first;
    }

    private static boolean sameNetwork(Inet4Address a, Inet4Address b, int prefixLength) {
        final byte[] x = a.getAddress();
        final byte[] y = b.getAddress();
        // Only the first prefixLength bits are compared, at most 32. A prefix of 24 compares the
        // first three bytes, and a prefix of 0 matches any address.
        for (int bit = 0; bit < prefixLength && bit < 32; bit++) {
            // Bits run from the most significant one: bit 9 is byte 1 with mask 0x40.
            final int mask = 0x80 >> (bit % 8);
            if ((x[bit / 8] & mask) != (y[bit / 8] & mask)) {
                return false;
            }
        }
        return true;
    }
}
