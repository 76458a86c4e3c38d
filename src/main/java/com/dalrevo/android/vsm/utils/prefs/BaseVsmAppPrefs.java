package com.dalrevo.android.vsm.utils.prefs;

import android.content.Context;

import com.dalrevo.android.shared.utils.PrefsUtils;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;

import java.net.InetSocketAddress;
import java.util.List;

import timber.log.Timber;

/**
 * Settings of the link to the ground station: the port the app listens on, whether it announces
 * itself by SSDP, and the direct connection the app dials instead (host, port, on/off); also the
 * zoom units of the camera screens; and the geoserver placemark settings, stored under the same
 * shared keys the map settings use.
 */
public class BaseVsmAppPrefs extends BaseAppPrefs {

    /**
     * The key strings are the names values are stored under; changing one loses what was saved
     * under the old name.
     */
    public static final String PREF_USE_SSDP_KEY = "PREF_USE_SSDP_KEY";
    public static final String PREF_DIRECT_CONNECTION_ENABLED_KEY = "PREF_DIRECT_CONNECTION_ENABLED_KEY";
    public static final String PREF_DIRECT_CONNECTION_HOST_KEY = "PREF_DIRECT_CONNECTION_HOST_KEY";
    public static final String PREF_DIRECT_CONNECTION_PORT_KEY = "PREF_DIRECT_CONNECTION_PORT_KEY";
    public static final String PREF_DIRECT_CLIENT_CONNECTION_PORT_KEY = "PREF_DIRECT_CLIENT_CONNECTION_PORT_KEY";
    /**
     * This key is stored as ZOOM_MEASURE_UNITS, not under the constant's own name.
     */
    public static final String PREF_ZOOM_MEASURE_UNITS_KEY = "ZOOM_MEASURE_UNITS";
    /**
     * The geoserver keys are shared with the map settings, so both screens read and write the same
     * values.
     */
    public static final String PREF_SHARED_GEOSERVER_HOST_KEY = "PREF_SHARED_GEOSERVER_HOST_KEY";
    public static final String PREF_SHARED_GEOSERVER_PORT_KEY = "PREF_SHARED_GEOSERVER_PORT_KEY";
    public static final String PREF_SHARED_GEOSERVER_USE_UCS_ADDRESS = "PREF_SHARED_GEOSERVER_USE_UCS_ADDRESS";
    public static final String PREF_SHARED_GEOSERVER_PLACEMARK_KEY = "PREF_SHARED_GEOSERVER_PLACEMARK_KEY";
    public static final String PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT = "PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT";
    public static final String PREF_SHARED_GEOSERVER_TIMEOUT = "PREF_SHARED_GEOSERVER_TIMEOUT";
    public static final String PREF_SHARED_GEOSERVER_SYMBOL_ID_KEY = "PREF_SHARED_GEOSERVER_SYMBOL_ID_KEY";
    public static final String PREF_SHOW_PREVIEW_KEY = "PREF_SHOW_PREVIEW_KEY";

    public static final int DEFAULT_UCS_CONNECTOR_PORT = 54322;
    private static final boolean DEFAULT_USE_SSDP = true;
    private static final boolean DEFAULT_DIRECT_CONNECTION_ENABLED = false;
    private static final boolean DEFAULT_SHOW_PREVIEW = true;
    /**
     * The direct connection defaults to the same port the app listens on, 54322.
     */
    private static final int DEFAULT_DIRECT_CONNECTION_PORT = DEFAULT_UCS_CONNECTOR_PORT;
    private static final int DEFAULT_DIRECT_CLIENT_CONNECTION_PORT = 3336;
    private static final ZoomMeasureUnits DEFAULT_ZOOM_MEASURE_UNITS = ZoomMeasureUnits.ZOOM_SCALE;
    private static final int DEFAULT_GEOSERVER_PORT = 8079;
    private static final boolean DEFAULT_GEOSERVER_USE_UCS_ADDRESS = true;
    private static final boolean DEFAULT_GEOSERVER_PLACEMARK_PHOTOSHOOT = false;
    private static final int DEFAULT_GEOSERVER_TIMEOUT = 10; // s
    private static final int DEFAULT_GEOSERVER_SYMBOL_ID = 0;

    /**
     * All units, in declaration order: FOCAL_LENGTH, then ZOOM_SCALE.
     */
    public static final ZoomMeasureUnits[] ENABLED_ZOOM_MEASURE_UNITS = ZoomMeasureUnits.values();

    public BaseVsmAppPrefs(Context context) {
        super(context);
    }

    /**
     * The port the app accepts the station's connections on.
     */
    public Integer getUcsConnectorPort() {
        // Always the default; no stored value is read for this port.
        return DEFAULT_UCS_CONNECTOR_PORT;
    }

    public boolean isUseSsdp() {
        return PrefsUtils.getBoolean(prefs, PREF_USE_SSDP_KEY, DEFAULT_USE_SSDP);
    }

    /**
     * Whether the camera and FPV video is shown on the tablet.
     */
    public boolean isShowPreview() {
        return PrefsUtils.getBoolean(prefs, PREF_SHOW_PREVIEW_KEY, DEFAULT_SHOW_PREVIEW);
    }

    public boolean isDirectConnectionEnabled() {
        return PrefsUtils.getBoolean(prefs, PREF_DIRECT_CONNECTION_ENABLED_KEY, DEFAULT_DIRECT_CONNECTION_ENABLED);
    }

    /**
     * Null while no host is set.
     */
    public String getDirectConnectionHost() {
        final String host = PrefsUtils.getString(prefs, PREF_DIRECT_CONNECTION_HOST_KEY, null);
        // Surrounding spaces are dropped: " host " gives "host", and "  " gives null.
        return host == null || host.trim().isEmpty() ? null : host.trim();
    }

    public int getDirectConnectionPort() {
        return getPort(PREF_DIRECT_CONNECTION_PORT_KEY, DEFAULT_DIRECT_CONNECTION_PORT);
    }

    /**
     * The port of the station's client (hci) server on the direct host.
     */
    public int getDirectClientConnectionPort() {
        return getPort(PREF_DIRECT_CLIENT_CONNECTION_PORT_KEY, DEFAULT_DIRECT_CLIENT_CONNECTION_PORT);
    }

    public ZoomMeasureUnits getZoomMeasureUnits() {
        final String name = PrefsUtils.getString(prefs, PREF_ZOOM_MEASURE_UNITS_KEY, DEFAULT_ZOOM_MEASURE_UNITS.name());
        try {
            // An unknown stored name, such as that of a renamed constant, falls back to the
            // default.
            return ZoomMeasureUnits.valueOf(name);
        } catch (IllegalArgumentException e) {
            return DEFAULT_ZOOM_MEASURE_UNITS;
        }
    }

    public boolean getGeoserverPlacemarkPhotoshoot() {
        return PrefsUtils.getBoolean(prefs, PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT, DEFAULT_GEOSERVER_PLACEMARK_PHOTOSHOOT);
    }

    public boolean isGeoserverUseUcsAddress() {
        return PrefsUtils.getBoolean(prefs, PREF_SHARED_GEOSERVER_USE_UCS_ADDRESS, DEFAULT_GEOSERVER_USE_UCS_ADDRESS);
    }

    /**
     * The stored geoserver host, or null while none is set.
     */
    public String getGeoserverHost() {
        final String host = PrefsUtils.getString(prefs, PREF_SHARED_GEOSERVER_HOST_KEY, null);
        return host == null || host.trim().isEmpty() ? null : host.trim();
    }

    /**
     * With the station address option on, the first remote address of the station link (null
     * without one); otherwise the stored host.
     */
    public String getGeoserverHostByAddress(List<InetSocketAddress> address) {
        if (isGeoserverUseUcsAddress()) {
            // getHostString gives the literal or the name the address was made with, without a
            // reverse lookup.
            return address != null && address.size() > 0 ? address.get(0).getHostString() : null;
        }
        return getGeoserverHost();
    }

    /**
     * The default port while the station address is used, else the stored one.
     */
    public int getGeoserverPort() {
        if (isGeoserverUseUcsAddress()) {
            // The stored port is kept but not read until the station address option is turned off.
            return DEFAULT_GEOSERVER_PORT;
        }
        return getPort(PREF_SHARED_GEOSERVER_PORT_KEY, DEFAULT_GEOSERVER_PORT);
    }

    /**
     * The access id of the layer placemarks are polled from and uploaded to, or null.
     */
    public String getGeoserverPlacemark() {
        // Unlike the hosts, this is returned as stored, without trimming.
        return PrefsUtils.getString(prefs, PREF_SHARED_GEOSERVER_PLACEMARK_KEY, null);
    }

    /**
     * Connect and read timeout of the placemark requests, in seconds.
     */
    public int getGeoserverPlacemarkUploadTimeout() {
        return getInt(PREF_SHARED_GEOSERVER_TIMEOUT, DEFAULT_GEOSERVER_TIMEOUT);
    }

    /**
     * The geoserver symbol uploaded placemarks are drawn with.
     */
    public int getSymbolId() {
        return getInt(PREF_SHARED_GEOSERVER_SYMBOL_ID_KEY, DEFAULT_GEOSERVER_SYMBOL_ID);
    }

    /**
     * Ports are kept as text (edit-text preferences); anything outside 1..65535 gives the default.
     */
    private int getPort(String key, int defaultPort) {
        final String value = PrefsUtils.getString(prefs, key, null);
        // An absent key gives the default without a log entry.
        if (value == null) {
            return defaultPort;
        }
        try {
            // " 8080 " gives 8080; "0", "70000" and "abc" give the default, and only "abc" is
            // logged.
            final int port = Integer.parseInt(value.trim());
            return port > 0 && port <= 65535 ? port : defaultPort;
        } catch (NumberFormatException e) {
            Timber.w("Wrong port '%s' in %s.", value, key);
            return defaultPort;
        }
    }

    /**
     * A number kept as text (edit-text preference); a missing or wrong one gives the default.
     */
    private int getInt(String key, int defaultValue) {
        final String value = PrefsUtils.getString(prefs, key, null);
        try {
            // There is no range check: "-5" gives -5. Only a missing or unparsable value gives the
            // default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Timber.w("Wrong number '%s' in %s.", value, key);
            return defaultValue;
        }
    }
}
