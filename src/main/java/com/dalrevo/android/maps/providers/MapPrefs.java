/*
 * Keeps map settings in the app's default SharedPreferences behind one process-wide instance, and
 * turns them into values the map code uses: the chosen provider, the auto-pan mode, the rotation
 * flag, the camera position, and the host, port and overlay of a map tile server. Enum settings go
 * through getEnumProp and setEnumProp, which store the constant as a string and reset values they
 * cannot read. Host and port resolve in one of two modes picked by the USE_UCS_ADDRESS flag: a
 * remote address from a connection provider with a fixed port, or stored host and port strings.
 * getGeoserverUrlTemplate combines these with the overlay into a URL that still has placeholders
 * for a later format call.
 */
package com.dalrevo.android.maps.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity;
import com.dalrevo.android.maps.providers.geoserver.GeoserverInteractionService;
import com.dalrevo.android.maps.providers.geoserver.OverlaySourceDao;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class MapPrefs {
    /**
     * Kept from the first getInstance call; logPref uses it to resolve title strings.
     */
    private Context context;

    /**
     * Public so callers can read or edit keys directly; every getter here reads it on each call,
     * so changes made elsewhere show up at once.
     */
    public final SharedPreferences prefs;

    /**
     * Set by the first getInstance call and never replaced, so contexts passed on later calls are
     * ignored.
     */
    private static MapPrefs instance = null;

    public static final int DEFAULT_MAP_CAMERA_ZOOM = 17;
    public static final int DEFAULT_MAP_CAMERA_TILT = 0;
    public static final int DEFAULT_MAP_CAMERA_BEARING = 0;
    /**
     * Public camera defaults; this class declares them but never reads them itself.
     */
    public static final float DEFAULT_MAP_CAMERA_LAT = (float) 46.775414;
    public static final float DEFAULT_MAP_CAMERA_LON = (float) 8.345283;
    public static final String PREF_MAPS_CAMERA_ENABLE_ROTATION_KEY = "PREF_MAPS_CAMERA_ENABLE_ROTATION_KEY";
    private static final boolean DEFAULT_MAPS_CAMERA_ENABLE_ROTATION = true;
    public static final String PREF_MAPS_AUTO_PAN_MODE_KEY = "PREF_MAPS_AUTO_PAN_MODE_KEY";
    /**
     * Unmodifiable, so a caller that tries to add or remove a mode gets an
     * UnsupportedOperationException.
     */
    public static final List<AutoPanType> ENABLED_AUTO_PAN_MODES = Collections.unmodifiableList(Arrays.asList(
            AutoPanType.DISABLED, AutoPanType.VEHICLE));
    private static final AutoPanType DEFAULT_MAPS_AUTO_PAN_TYPE = AutoPanType.DISABLED;
    public static final String PREF_MAPS_PROVIDER_KEY = "PREF_MAPS_PROVIDER_KEY";
    /**
     * Chosen once in the constructor, and used by getMapProvider only when no valid provider is
     * stored.
     */
    private final MapProviderType defaultMapProvider;
    public static final String PREF_MAPS_GEOSERVER_AVAILABLE_OVERLAYS_KEY = "PREF_MAPS_GEOSERVER_AVAILABLE_OVERLAYS_KEY";
    public static final String PREF_MAPS_GEOSERVER_AVAILABLE_PLACEMARK_KEY = "PREF_MAPS_GEOSERVER_AVAILABLE_PLACEMARK_KEY";
    public static final String PREF_MAPS_GEOSERVER_OVERLAY_KEY = "PREF_MAPS_GEOSERVER_OVERLAY_KEY";
    public static final String PREF_MAPS_GEOSERVER_OVERLAY_NAME_KEY = "PREF_MAPS_GEOSERVER_OVERLAY_NAME_KEY";
    public static final String PREF_SHARED_GEOSERVER_PLACEMARK_KEY = "PREF_SHARED_GEOSERVER_PLACEMARK_KEY";
    public static final String PREF_SHARED_GEOSERVER_PLACEMARK_NAME_KEY = "PREF_SHARED_GEOSERVER_PLACEMARK_NAME_KEY";
    public static final String PREF_MAP_PROVIDER_SETTINGS_KEY = "PREF_MAP_PROVIDER_SETTINGS_KEY";
    public static final String PREF_SHARED_GEOSERVER_HOST_KEY = "PREF_SHARED_GEOSERVER_HOST_KEY";
    public static final String PREF_SHARED_GEOSERVER_PORT_KEY = "PREF_SHARED_GEOSERVER_PORT_KEY";
    private static final String DEFAULT_PREF_SHARED_GEOSERVER_HOST_KEY = "";
    /**
     * Port used whenever the UCS address mode is on, and when the stored port string is missing or
     * not a number.
     */
    private static final int DEFAULT_PREF_SHARED_GEOSERVER_PORT_KEY = 8079;
    public static final String PREF_SHARED_GEOSERVER_USE_UCS_ADDRESS = "PREF_SHARED_GEOSERVER_USE_UCS_ADDRESS";
    private static final boolean DEFAULT_PREF_SHARED_GEOSERVER_USE_UCS_ADDRESS = true;

    public static final String PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT = "PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT";
    private static final boolean DEFAULT_PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT = false;

    //Map camera position prefs
    public static final String PREF_MAP_CAMERA_LAT = "PREF_MAP_CAMERA_LAT";
    public static final String PREF_MAP_CAMERA_LON = "PREF_MAP_CAMERA_LON";
    public static final String PREF_MAP_CAMERA_BEARING = "PREF_MAP_CAMERA_BEARING";
    public static final String PREF_MAP_CAMERA_TILT = "PREF_MAP_CAMERA_TILT";
    public static final String PREF_MAP_CAMERA_ZOOM = "PREF_MAP_CAMERA_ZOOM";

    /**
     * Lists four of the six MapProviderType constants, leaving out BING_MAP and BAIDU_MAP.
     * Arrays.asList has a fixed size, so set works but add or remove throw.
     */
    public List<MapProviderType> enabledProviders = Arrays.asList(
            MapProviderType.NO_MAP,
            MapProviderType.GOOGLE_MAP,
            MapProviderType.GEOSERVER_MAP,
            MapProviderType.MAPBOX_MAP
    );

    /**
     * Play Services availability is checked only here: without a working Google Play Services
     * setup the default is MAPBOX_MAP, otherwise GOOGLE_MAP.
     */
    protected MapPrefs(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        //set correct default provider depending on if google play services are available

        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                != ConnectionResult.SUCCESS) {
            defaultMapProvider = MapProviderType.MAPBOX_MAP;
        } else {
            defaultMapProvider = MapProviderType.GOOGLE_MAP;
        }
    }

    /**
     * Synchronized so that two threads calling at once build only one instance.
     */
    public static synchronized MapPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new MapPrefs(context);
        }
        return instance;
    }

    /**
     * All five values go through one editor so they are committed together; apply() updates the
     * in-memory prefs at once and writes to disk in the background.
     */
    public void saveMapCameraPosition(float lat, float lon, float bearing, float tilt, float zoom) {
        prefs.edit().putFloat(PREF_MAP_CAMERA_LAT, lat)
                .putFloat(PREF_MAP_CAMERA_LON, lon)
                .putFloat(PREF_MAP_CAMERA_BEARING, bearing)
                .putFloat(PREF_MAP_CAMERA_TILT, tilt)
                .putFloat(PREF_MAP_CAMERA_ZOOM, zoom)
                .apply();
    }

    public boolean isMapRotationEnabled(){
        return prefs.getBoolean(PREF_MAPS_CAMERA_ENABLE_ROTATION_KEY, DEFAULT_MAPS_CAMERA_ENABLE_ROTATION);
    }

    public AutoPanType getAutoPanType(){
        return getEnumProp(prefs, PREF_MAPS_AUTO_PAN_MODE_KEY, DEFAULT_MAPS_AUTO_PAN_TYPE);
    }

    public MapProviderType getMapProvider() {
        return getEnumProp(prefs, PREF_MAPS_PROVIDER_KEY, defaultMapProvider);
    }

    public void setMapProvider(MapProviderType mapProvider){
        setEnumProp(prefs, PREF_MAPS_PROVIDER_KEY, mapProvider);
    }

    /**
     * Reads a string and maps it to a constant of defaultVal's class, so defaultVal must be
     * non-null whenever a value is stored. A stored value that is not a constant name is
     * overwritten with the default, and the default is returned: for example, "FOO" under the
     * auto-pan key becomes DISABLED. Because setEnumProp stores toString(), a value reads back
     * only while toString() equals the constant's name.
     */
    protected static <E extends Enum> E getEnumProp(SharedPreferences prefs, String key, E defaultVal){
        String sEnumVal = prefs.getString(key, null);
        if (sEnumVal != null)
            try {
                return (E) Enum.valueOf(defaultVal.getClass(), sEnumVal);
            } catch (Exception ex) {
                prefs.edit().putString(key, defaultVal.toString()).apply();
            }
        return defaultVal;
    }

    protected static void setEnumProp(SharedPreferences prefs, String key, Enum value){
        prefs.edit().putString(key, value.toString()).apply();
    }

    /**
     * Defaults to true when the key is unset, so the remote-address mode is the starting one.
     */
    public boolean isGeoserverUseUcsAddress() {
        return prefs.getBoolean(
                PREF_SHARED_GEOSERVER_USE_UCS_ADDRESS, DEFAULT_PREF_SHARED_GEOSERVER_USE_UCS_ADDRESS);
    }

    public String getGeoserverHost() {
        return getGeoserverHostByProvider(null);
    }

    /**
     * In UCS mode the host is the first remote address of the provider, or null when the provider
     * is null or has no addresses; the stored host pref is ignored in that mode. Otherwise the
     * stored host is returned, or null if it was never set.
     */
    public String getGeoserverHostByProvider(MapProviderPreferenceActivity.ConnectionInfoProvider connInfoProvider) {
        if (isGeoserverUseUcsAddress()) {
            if (connInfoProvider != null) {
                List<InetSocketAddress> address = connInfoProvider.getRemoteAddresses();
                if (address != null && address.size() > 0) {
                    return address.get(0).getHostString();
                }
            }
            return null;
        } else {
            return prefs.getString(PREF_SHARED_GEOSERVER_HOST_KEY, null);
        }
    }

    /**
     * Makes the same choice as getGeoserverHostByProvider, but takes the address list directly.
     */
    public String getGeoserverHostByAddress(List<InetSocketAddress> address) {
        if (isGeoserverUseUcsAddress()) {
            if (address != null && address.size() > 0) {
                return address.get(0).getHostString();
            }
            return null;
        } else {
            return prefs.getString(PREF_SHARED_GEOSERVER_HOST_KEY, null);
        }
    }

    /**
     * Returns null for an unusable port so that callers can refuse to build a URL. In UCS mode the
     * result is always 8079. Otherwise the stored string is parsed: "abc" falls back to 8079,
     * "70000" or "0" gives null, and "8080" gives 8080.
     */
    public Integer getGeoserverPort() {
        if (isGeoserverUseUcsAddress()) {
            return DEFAULT_PREF_SHARED_GEOSERVER_PORT_KEY;
        }
        int port;
        try {
            port = Integer.parseInt(prefs.getString(
                    PREF_SHARED_GEOSERVER_PORT_KEY, String.valueOf(DEFAULT_PREF_SHARED_GEOSERVER_PORT_KEY)));
        } catch (NumberFormatException ex) {
            port = DEFAULT_PREF_SHARED_GEOSERVER_PORT_KEY;
        }
        return (port > 0 && port <= 65535) ? port : null;
    }

    public String getGeoserverOverlay() {
        return prefs.getString(PREF_MAPS_GEOSERVER_OVERLAY_KEY, null);
    }

    public String getGeoserverPlacemark() {
        return prefs.getString(PREF_SHARED_GEOSERVER_PLACEMARK_KEY, null);
    }

    /**
     * The name and the overlay are saved in one edit so they stay paired; the name is what
     * getGeoserverOverlayName returns.
     */
    public void setGeoserverOverlay(String name, String overlay) {
        prefs.edit().putString(PREF_MAPS_GEOSERVER_OVERLAY_NAME_KEY, name)
                .putString(PREF_MAPS_GEOSERVER_OVERLAY_KEY, overlay).apply();
    }

    public String getGeoserverOverlayName() {
        return prefs.getString(PREF_MAPS_GEOSERVER_OVERLAY_NAME_KEY, null);
    }

    public String getGeoserverPlacemarkName() {
        return prefs.getString(PREF_SHARED_GEOSERVER_PLACEMARK_NAME_KEY, null);
    }

    public boolean isGeoserverEnabled() {
        return getMapProvider() == MapProviderType.GEOSERVER_MAP;
    }

    public String getGeoserverUrlTemplate() {
        return getGeoserverUrlTemplate(null);
    }

    public String getGeoserverUrlTemplate(GeoserverInteractionService geoserverInteractionService) {
        return getGeoserverUrlTemplate(geoserverInteractionService, null);
    }

    public boolean getGeoserverPlacemarkPhotoshoot() {
        return prefs.getBoolean(PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT, DEFAULT_PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT);
    }

    public String getGeoserverUrlTemplate(GeoserverInteractionService geoserverInteractionService,
                                          MapProviderPreferenceActivity.ConnectionInfoProvider connInfoProvider) {
        if (isGeoserverEnabled()) {
            String host = getGeoserverHostByProvider(connInfoProvider);
            Integer port = getGeoserverPort();
            String overlay = getGeoserverOverlay();
            if (overlay == null && geoserverInteractionService != null) {
                List<OverlaySourceDao> sources = geoserverInteractionService.getAvailableOverlaySources();
                if (sources.size() > 0) {
                    overlay = sources.get(0).access;
                }
            }
            if (host != null && port != null && overlay != null) {
                // Locale.US keeps the port in ASCII digits whatever the device locale.
                return String.format(Locale.US,
                        "http://%1$s:%2$d/%3$s/overlay/%%1$d/%%2$d/%%3$d",
                        host, port, overlay);
            }
        }
        return null;
    }

    /**
     * Stores the array as its JSON text; passing null removes the key, after which
     * getAvailableOverlaySources returns null.
     */
    public void saveAvailableOverlaySources(JSONArray obj) {
        if (obj != null) {
            prefs.edit()
                    .putString(PREF_MAPS_GEOSERVER_AVAILABLE_OVERLAYS_KEY, obj.toString())
                    .apply();
        } else {
            prefs.edit().remove(PREF_MAPS_GEOSERVER_AVAILABLE_OVERLAYS_KEY).apply();
        }
    }

    /**
     * Returns null when nothing is stored or when the stored text is not a valid JSON array.
     */
    public JSONArray getAvailableOverlaySources() {
        try {
            String str = prefs.getString(PREF_MAPS_GEOSERVER_AVAILABLE_OVERLAYS_KEY, null);
            return str != null
                    ? new JSONArray(str)
                    : null;
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Follows the same storage rules as the overlay list, under its own key.
     */
    public void saveAvailablePlacemarkSources(JSONArray obj) {
        if (obj != null) {
            prefs.edit()
                    .putString(PREF_MAPS_GEOSERVER_AVAILABLE_PLACEMARK_KEY, obj.toString())
                    .apply();
        } else {
            prefs.edit().remove(PREF_MAPS_GEOSERVER_AVAILABLE_PLACEMARK_KEY).apply();
        }
    }

    public JSONArray getAvailablePlacemarkSources() {
        try {
            String str = prefs.getString(PREF_MAPS_GEOSERVER_AVAILABLE_PLACEMARK_KEY, null);
            return str != null
                    ? new JSONArray(str)
                    : null;
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Logs three settings, each labelled with its localized title.
     */
    public void logPrefs() {
        logPref(R.string.maps_pref_provider_title, getMapProvider());
        logPref(R.string.maps_pref_enable_rotation_title, isMapRotationEnabled());
        logPref(R.string.maps_pref_auto_pan_title, getAutoPanType());

    }
    /**
     * Relies on the context captured at construction to resolve the title.
     */
    protected void logPref(int prefTitleID, Object prefVal) {
        Timber.i("%s = %s", context.getString(prefTitleID), prefVal != null ? prefVal.toString() : "null");
    }
}
