package com.dalrevo.android.vsm.utils.prefs;

import android.content.Context;

import com.dalrevo.android.shared.utils.PrefsUtils;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;

import timber.log.Timber;

/**
 * Settings of the link to the ground station: the port the app listens on, whether it announces
 * itself by SSDP, and the direct connection the app dials instead (host, port, on/off); also the
 * zoom units of the camera screens.
 */
public class BaseVsmAppPrefs extends BaseAppPrefs {

    public static final String PREF_USE_SSDP_KEY = "PREF_USE_SSDP_KEY";
    public static final String PREF_DIRECT_CONNECTION_ENABLED_KEY = "PREF_DIRECT_CONNECTION_ENABLED_KEY";
    public static final String PREF_DIRECT_CONNECTION_HOST_KEY = "PREF_DIRECT_CONNECTION_HOST_KEY";
    public static final String PREF_DIRECT_CONNECTION_PORT_KEY = "PREF_DIRECT_CONNECTION_PORT_KEY";
    public static final String PREF_DIRECT_CLIENT_CONNECTION_PORT_KEY = "PREF_DIRECT_CLIENT_CONNECTION_PORT_KEY";
    public static final String PREF_ZOOM_MEASURE_UNITS_KEY = "ZOOM_MEASURE_UNITS";
    public static final String PREF_SHOW_PREVIEW_KEY = "PREF_SHOW_PREVIEW_KEY";

    public static final int DEFAULT_UCS_CONNECTOR_PORT = 54322;
    private static final boolean DEFAULT_USE_SSDP = true;
    private static final boolean DEFAULT_DIRECT_CONNECTION_ENABLED = false;
    private static final boolean DEFAULT_SHOW_PREVIEW = true;
    private static final int DEFAULT_DIRECT_CONNECTION_PORT = DEFAULT_UCS_CONNECTOR_PORT;
    private static final int DEFAULT_DIRECT_CLIENT_CONNECTION_PORT = 3336;
    private static final ZoomMeasureUnits DEFAULT_ZOOM_MEASURE_UNITS = ZoomMeasureUnits.ZOOM_SCALE;

    public static final ZoomMeasureUnits[] ENABLED_ZOOM_MEASURE_UNITS = ZoomMeasureUnits.values();

    public BaseVsmAppPrefs(Context context) {
        super(context);
    }

    /**
     * The port the app accepts the station's connections on.
     */
    public Integer getUcsConnectorPort() {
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
            return ZoomMeasureUnits.valueOf(name);
        } catch (IllegalArgumentException e) {
            return DEFAULT_ZOOM_MEASURE_UNITS;
        }
    }

    /**
     * Ports are kept as text (edit-text preferences); anything outside 1..65535 gives the default.
     */
    private int getPort(String key, int defaultPort) {
        final String value = PrefsUtils.getString(prefs, key, null);
        if (value == null) {
            return defaultPort;
        }
        try {
            final int port = Integer.parseInt(value.trim());
            return port > 0 && port <= 65535 ? port : defaultPort;
        } catch (NumberFormatException e) {
            Timber.w("Wrong port '%s' in %s.", value, key);
            return defaultPort;
        }
    }
}
