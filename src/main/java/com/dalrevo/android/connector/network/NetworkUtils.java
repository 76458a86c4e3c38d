package com.dalrevo.android.connector.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Network interface lookups for the service discovery.
 */
public final class NetworkUtils {

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private NetworkUtils() {
    }

    /**
     * Interfaces that are up, are not loopback and have an IPv4 address.
     */
    public static Set<NetworkInterface> getActiveNetworkInterfaces() throws SocketException {
        final Set<NetworkInterface> result = new HashSet<>();
        final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        // getNetworkInterfaces can return null when no interface is found; that is treated as an
        // empty set.
        if (interfaces == null) {
            return result;
        }
        while (interfaces.hasMoreElements()) {
            final NetworkInterface iface = interfaces.nextElement();
            // An interface with only IPv6 addresses is left out.
            if (iface.isUp() && !iface.isLoopback() && getInet4Address(iface) != null) {
                result.add(iface);
            }
        }
        return result;
    }

    /**
     * The first IPv4 address of the interface, or null when it has none.
     */
    public static Inet4Address getInet4Address(NetworkInterface iface) {
        final Enumeration<InetAddress> addresses = iface.getInetAddresses();
        // Only the first IPv4 address in enumeration order is returned; any others on the
        // interface are ignored.
        while (addresses.hasMoreElements()) {
            final InetAddress address = addresses.nextElement();
            if (address instanceof Inet4Address) {
                return (Inet4Address) address;
            }
        }
        return null;
    }

    /**
     * The SSID of the Wi-Fi network the device is connected to, without quotes; null when there is
     * none or it is not known.
     */
    public static String getWiFiSsid(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        final WifiInfo info = wifiManager.getConnectionInfo();
        // Android reports this placeholder when it cannot give the SSID, and it is treated as no
        // network.
        if (info == null || info.getSSID() == null || UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        // Android quotes an SSID it can decode as text, so "\"Lab\"" becomes Lab; a lone quote
        // character is left as it is.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // A pair of bare quotes leaves an empty name, which is reported as null.
        return ssid.isEmpty() ? null : ssid;
    }
}
