/*
 * An Android bound service that polls a geoserver's "/meta-ext" JSON over plain HTTP and keeps two
 * lists from it, overlay sources and placemark sources. Binding, or either force method, replaces
 * the timer with a new one that calls requestAvailableOverlaySources after 300 ms and then every
 * 10 s. That call reads the host and port from MapPrefs, fetches and parses both lists, caches
 * them as JSON in MapPrefs, and posts the lists and an availability flag to the registered
 * listeners on the main looper. The getters fall back to the cached JSON when the in-memory list
 * is empty, and they return shallow copies. Three lock objects guard the listeners and the lists.
 */
package com.dalrevo.android.maps.providers.geoserver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity;
import com.dalrevo.android.maps.providers.MapPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GeoserverInteractionService extends Service {
    /**
     * Plain http is used for every request, both the one-off check and the periodic fetch.
     */
    public static final String GEOSERVER_PROTOCOL          = "http";
    /**
     * Connection timeout in ms for http request
     */
    public static final int GEOSERVER_CONNECT_TIMEOUT      = 20000;
    /**
     * Read timeout in ms for http request
     */
    public static final int GEOSERVER_READ_TIMEOUT         = 20000;
    /**
     * Period of network check iteration (in ms)
     */
    public static final long GEOSERVER_CHECK_PERIOD         = 10000L;
    /**
     * Both the one-off check and the periodic fetch request this path on the configured host and
     * port.
     */
    private static final String GEOSERVER_META_PATH         = "/meta-ext";
    private final IBinder mBinder = new LocalBinder();
    private MapPrefs prefs;
    private MapProviderPreferenceActivity.ConnectionInfoProvider connectionInfoProvider;

    /**
     * This lock guards both the overlay listener and the placemark listener, not only the overlay
     * one.
     */
    private final Object overlayListenerLocker                         = new Object();
    private final Object availabilityListenerLocker                    = new Object();
    /**
     * Guards replacing and clearing the two source lists, and the getters' cache fallback and
     * cloning.
     */
    private final Object sourcesListModificationLocker                 = new Object();
    private GeoserverOverlayListInformationListener overlayListener    = null;
    private GeoservePlacemarkLayerListInformationListener placemarkLayerListener = null;
    private GeoserverAvailabilityListener availabilityListener         = null;
    /**
     * The two lists are only ever replaced wholesale or cleared, never changed element by element.
     */
    private ArrayList<OverlaySourceDao> availableOverlaySourcesList = new ArrayList<>();
    private ArrayList<PlacemarkSourceDto> availablePlacemarkSourcesList = new ArrayList<>();
    private Handler handler;
    /**
     * The timer is recreated on every bind because a cancelled java.util.Timer cannot accept new
     * tasks.
     */
    private Timer geoserverPeriodicCheckTimer = new Timer();
    /**
     * Starts as true, so a listener registered before the first poll is told the server is
     * available.
     */
    private boolean geoserverAvailable = true;
    /**
     * Together with the maximum below, this lets one failed poll pass before the server is
     * reported unavailable. Starting at 1, the first failure gives false || 1>0 = available and
     * drops the count to 0. A second failure in a row gives false || 0>0 = unavailable. A success
     * resets the count to 1.
     */
    private int currentReconnectAttempts = 1;
    private static final int MAX_GEOSERVER_RECONNECT_ATTEMPTS       = 1;
    /**
     * Marks a fetch in progress so that a timer tick firing during one returns at once. onBind
     * sets it to false before scheduling, so the new timer's first run is not skipped.
     */
    private boolean isRunning = true;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = MapPrefs.getInstance(this);
        // A handler on the main looper makes every listener callback run on the UI thread rather
        // than on the timer thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Static one-off check that fetches the metadata and looks for a placemark source whose access
     * value equals name. The timeout is in ms and applies to both connect and read. It returns OK
     * on a match, and LAYER_ERROR when there is no match or "featureSources" failed to parse. Any
     * exception in the body, from the network or from the matching loop, gives CONNECTION_ERROR.
     */
    public static GeoserverPlacemarkStatus checkGeoserverOverlay(String host, int port, String name, int timeout) {

        try {
            URL url = new URL(GEOSERVER_PROTOCOL, host, port, GEOSERVER_META_PATH);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            BufferedReader in;
            StringBuilder result = new StringBuilder();
            String line;

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            // readLine drops the line breaks, so the body is joined into one string, which is
            // harmless for JSON.
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            in.close();
            connection.disconnect();

            List<PlacemarkSourceDto> placemarkSourcesList = parsePlacemarkSourcesResponse(result.toString());

            connection.disconnect();

            // A null list means the body had no parsable "featureSources" array, which is reported
            // as LAYER_ERROR and not as a connection failure.
            if (placemarkSourcesList != null) {
                for (PlacemarkSourceDto placemarkSourceDto : placemarkSourcesList) {
                    if (placemarkSourceDto.access.equals(name)) {
                        return GeoserverPlacemarkStatus.OK;
                    }
                }
            }

            return GeoserverPlacemarkStatus.LAYER_ERROR;

        } catch (Exception e) {
            Timber.e(e, "checkGeoserverOverlay failed: %s", e.getMessage());
            return GeoserverPlacemarkStatus.CONNECTION_ERROR;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Cancels any pending schedule and starts a fresh one: the first fetch comes after 300 ms,
        // then one every GEOSERVER_CHECK_PERIOD ms. The same binder is returned every time.
        if (geoserverPeriodicCheckTimer != null) {
            geoserverPeriodicCheckTimer.cancel();

            geoserverPeriodicCheckTimer = new Timer();
            isRunning = false;
            geoserverPeriodicCheckTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(GeoserverInteractionService.this.isRunning){
                        return;
                    }
                    GeoserverInteractionService.this.isRunning = true;
                    requestAvailableOverlaySources();
                    GeoserverInteractionService.this.isRunning = false;
                }
            }, 300, GEOSERVER_CHECK_PERIOD);
        }

        return mBinder;
    }

    /**
     * Calls onBind only to restart polling, so a fetch happens within about 300 ms. The intent is
     * not read, so null is accepted and the returned binder is dropped.
     */
    public void forceUpdateGeoserver () {
        onBind(null);
    }

    /**
     * The stored provider is handed to MapPrefs on every poll to resolve the host, so a change
     * takes effect at the next tick.
     */
    public void setConnectionInfoProvider(MapProviderPreferenceActivity.ConnectionInfoProvider connectionInfoProvider) {
        this.connectionInfoProvider = connectionInfoProvider;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops polling; a later onBind builds a new timer.
        geoserverPeriodicCheckTimer.cancel();

        return super.onUnbind(intent);
    }

    public MapPrefs getPrefs() {
        return prefs;
    }

    /**
     * If the in-memory list is empty, it is refilled from the JSON cached in preferences. This
     * happens on first use and also after a poll cleared the list. The caller gets a shallow
     * clone, so changing the returned list does not touch the service's list.
     */
    public List<OverlaySourceDao> getAvailableOverlaySources() {
        synchronized (sourcesListModificationLocker) {
            if (availableOverlaySourcesList.size() == 0) {
                JSONArray overlaySources = prefs.getAvailableOverlaySources();
                if (overlaySources != null) {
                    ArrayList<OverlaySourceDao> newSourceList = parseOverlaySourcesResponse(overlaySources);
                    if (newSourceList != null) {
                        this.availableOverlaySourcesList = newSourceList;
                    }
                }
            }

            return (List<OverlaySourceDao>) availableOverlaySourcesList.clone();
        }
    }

    public List<PlacemarkSourceDto> getAvailablePlacemarkSources() {
        synchronized (sourcesListModificationLocker) {
            if (availablePlacemarkSourcesList.size() == 0) {
                JSONArray placemarkSources = prefs.getAvailablePlacemarkSources();
                if (placemarkSources != null) {
                    ArrayList<PlacemarkSourceDto> newSourceList = parsePlacemarkSourcesResponse(placemarkSources);
                    if (newSourceList != null) {
                        this.availablePlacemarkSourcesList = newSourceList;
                    }
                }
            }

            return (List<PlacemarkSourceDto>) availablePlacemarkSourcesList.clone();
        }
    }

    /**
     * Finds the position of the selected overlay. A match on the stored access id always
     * overwrites the result, while a match on the stored name counts only if nothing has matched
     * yet. For example, with [A name "x", B access "7"], id "7" and name "x": i=0 sets 0 by name,
     * then i=1 sets 1 by id. It returns null when neither preference is set or nothing matches.
     */
    public Integer getCurrentSourceIndex(List<OverlaySourceDao> overlaySources) {
        Integer result = null;
        String currentSourceDbId = prefs.getGeoserverOverlay();
        String currentSourceName = prefs.getGeoserverOverlayName();

        if (currentSourceDbId == null && currentSourceName == null) {
            return null;
        }

        for (int i = 0; i < overlaySources.size(); i++) {
            OverlaySourceDao currentSource = overlaySources.get(i);
            if ((currentSourceDbId != null && Objects.equals(currentSource.access, currentSourceDbId))
                    || (currentSourceName != null && Objects.equals(currentSource.name, currentSourceName) && result == null)) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Same rule as getCurrentSourceIndex, applied to the stored placemark id and name: an id match
     * wins over an earlier name match.
     */
    public Integer getCurrentPlacemarkIndex(List<PlacemarkSourceDto> placemarkSources) {
        Integer result = null;
        String currentPlacemarkSourceDbId = prefs.getGeoserverPlacemark();
        String currentPlacemarkSourceName = prefs.getGeoserverPlacemarkName();

        if (currentPlacemarkSourceDbId == null && currentPlacemarkSourceName == null) {
            return null;
        }

        for (int i = 0; i < placemarkSources.size(); i++) {
            PlacemarkSourceDto currentPlacemarkSource = placemarkSources.get(i);
            if ((currentPlacemarkSourceDbId != null && Objects.equals(currentPlacemarkSource.access, currentPlacemarkSourceDbId))
                    || (currentPlacemarkSourceName != null && Objects.equals(currentPlacemarkSource.name, currentPlacemarkSourceName) && result == null)) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Sets the listener which will be notified in case of new information about available layers in geoserver
     */
    public void setOverlayListener(GeoserverOverlayListInformationListener listener) {
        synchronized (overlayListenerLocker) {
            this.overlayListener = listener;
        }
    }

    public void setPlacemarkLayerListener(GeoservePlacemarkLayerListInformationListener listener) {
        synchronized (overlayListenerLocker) {
            this.placemarkLayerListener = listener;
        }
    }

    /**
     * The new listener is called at once with the current flag. This call runs synchronously on
     * the caller's thread, not through the main-looper handler.
     */
    public void setAvailabilityListener(GeoserverAvailabilityListener listener) {
        synchronized (availabilityListenerLocker) {
            availabilityListener = listener;

            if (availabilityListener != null) {
                availabilityListener.onGeoserverAvailabilityUpdate(geoserverAvailable);
            }
        }
    }

    public void forceGeoserverUpdate() {
        onBind(null);
    }

    /**
     * Read without a lock; the value is written on the timer thread in
     * requestAvailableOverlaySources.
     */
    public boolean isGeoserverAvailable() {
        return geoserverAvailable;
    }

    /**
     * Returns null only when the host is null or empty, or when an IOException occurs. A reachable
     * server with bad JSON still yields a non-null result whose lists are null. That result counts
     * as available, and the caller clears both lists.
     */
    private GeoserverSourcesDto performNetworkRequestForOverlaySources(String host, int port) {
        if (host == null || host.isEmpty()) {
            Timber.i("performNetworkRequestForOverlaySources host is null");
            return null;
        }

        try {
            URL url = new URL(GEOSERVER_PROTOCOL, host, port, GEOSERVER_META_PATH);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            BufferedReader in;
            StringBuilder result = new StringBuilder();
            String line;

            connection.setConnectTimeout(GEOSERVER_CONNECT_TIMEOUT);
            connection.setReadTimeout(GEOSERVER_READ_TIMEOUT);

            in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            in.close();
            connection.disconnect();

            String resultStr = result.toString();
            // The same body is parsed twice, once for "overlaySources" and once for
            // "featureSources". Each section fails to null on its own.
            ArrayList<OverlaySourceDao> sourcesList = parseOverlaySourcesResponse(resultStr);
            ArrayList<PlacemarkSourceDto> placemarkSourcesList = parsePlacemarkSourcesResponse(resultStr);

            GeoserverSourcesDto sourcesDto = new GeoserverSourcesDto();
            sourcesDto.setOverlays(sourcesList);
            sourcesDto.setPlacemarks(placemarkSourcesList);

            return sourcesDto;

        } catch (IOException ex) {
            ex.printStackTrace();
            Timber.i("performNetworkRequestForOverlaySources failed: " + ex.getMessage() + " Host: " + host + " Port: " + port);
            return null;
        }
    }

    /**
     * Returns null when the body is not a JSON object or lacks the "overlaySources" array.
     */
    private static ArrayList<OverlaySourceDao> parseOverlaySourcesResponse(String source) {
        try {
            JSONObject jsonObject = new JSONObject(source);
            JSONArray sources = jsonObject.getJSONArray("overlaySources");

            return parseOverlaySourcesResponse(sources);
        } catch (Exception e) {
            Timber.e(e, "parseOverlaySourcesResponse Parse failed: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Also used on the cached array from preferences. One element that fails to convert makes the
     * whole result null, not a partial list.
     */
    private static ArrayList<OverlaySourceDao> parseOverlaySourcesResponse(JSONArray sources) {
        try {

            ArrayList<OverlaySourceDao> result = new ArrayList<>();

            for (int i = 0; i < sources.length(); i++) {
                JSONObject currentSource = sources.getJSONObject(i);

                OverlaySourceDao sourceDao = new OverlaySourceDao(currentSource);
                result.add(sourceDao);
            }

            return result;
        } catch (Exception e) {
            Timber.e(e, "parseOverlaySourcesResponse Parse failed: %s", e.getMessage());
            return null;
        }
    }

    private static ArrayList<PlacemarkSourceDto> parsePlacemarkSourcesResponse(String source) {
        try {
            JSONObject jsonObject = new JSONObject(source);
            JSONArray sources = jsonObject.getJSONArray("featureSources");

            return parsePlacemarkSourcesResponse(sources);
        } catch (Exception e) {
            Timber.e(e, "parsePlacemarkSourcesResponse Parse failed: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Keeps only entries whose type is "placemark" and drops the others. A conversion error on any
     * element makes the whole result null.
     */
    private static ArrayList<PlacemarkSourceDto> parsePlacemarkSourcesResponse(JSONArray sources) {
        try {
            ArrayList<PlacemarkSourceDto> result = new ArrayList<>();

            for (int i = 0; i < sources.length(); i++) {
                JSONObject currentSource = sources.getJSONObject(i);

                PlacemarkSourceDto sourceDto = new PlacemarkSourceDto(currentSource);
                if (sourceDto.type.equals("placemark")) {
                    result.add(sourceDto);
                }
            }

            return result;
        } catch (Exception e) {
            Timber.e(e, "parsePlacemarkSourcesResponse Parse failed: %s", e.getMessage());
            return null;
        }
    }
    /**
     * Method for requesting available sources and layers in geoserver
     */
    private void requestAvailableOverlaySources() {
        // Stays null on every path except a completed request. The finally block therefore counts
        // early returns (polling disabled, host or port missing) as failed attempts.
        GeoserverSourcesDto sourcesDto = null;

        try {
            // Polling does work only when the geoserver or the placemark-photoshoot preference is
            // enabled.
            if (!prefs.isGeoserverEnabled() && !prefs.getGeoserverPlacemarkPhotoshoot()) {
                return;
            }

            String host = prefs.getGeoserverHostByProvider(connectionInfoProvider);
            Integer port = prefs.getGeoserverPort();

            if (host != null && port != null) {
                sourcesDto = performNetworkRequestForOverlaySources(host, port);
            } else {
                if (host == null) {
                    Timber.i("requestAvailableOverlaySources host is null");
                }

                if (port == null) {
                    Timber.i("requestAvailableOverlaySources port is null");
                }

                // Without a host or port, both lists are emptied and the listeners are told. The
                // preference cache is left as it is, so the getters will then reload the last
                // cached lists.
                synchronized (sourcesListModificationLocker) {
                    availableOverlaySourcesList.clear();
                    availablePlacemarkSourcesList.clear();
                }
                synchronized (overlayListenerLocker) {
                    if (overlayListener != null) {
                        // The lambda checks the listener again under the lock, because it may be
                        // cleared before the post runs. It passes the service's list field as read
                        // at run time, not a copy.
                        handler.post(() -> {
                            synchronized (overlayListenerLocker) {
                                if (overlayListener != null) {
                                    overlayListener.onNewOverlayInformation(availableOverlaySourcesList);
                                }
                            }
                        });
                    }

                    if (placemarkLayerListener != null) {
                        handler.post(() -> {
                            synchronized (overlayListenerLocker) {
                                if (placemarkLayerListener != null) {
                                    placemarkLayerListener.onNewPlacemarkLayerInformation(availablePlacemarkSourcesList);
                                }
                            }
                        });
                    }
                }
                return;
            }

            // Copies the parsed lists into new ArrayLists; a section that failed to parse clears
            // its list instead.
            synchronized (sourcesListModificationLocker) {
                if (sourcesDto != null && sourcesDto.getOverlays() != null) {
                    availableOverlaySourcesList = new ArrayList<>(sourcesDto.getOverlays());
                } else {
                    availableOverlaySourcesList.clear();
                }

                if (sourcesDto != null && sourcesDto.getPlacemarks() != null) {
                    availablePlacemarkSourcesList = new ArrayList<>(sourcesDto.getPlacemarks());
                } else {
                    availablePlacemarkSourcesList.clear();
                }

                // Cache the received lists in preferences
                try {
                    // Each source is written through its toJsonObject. If any write throws
                    // JSONException, both cached entries are set to null, so the cache never keeps
                    // one fresh list beside a stale one.
                    JSONArray overlaySourcesJson = new JSONArray();
                    for (OverlaySourceDao overlaySource : availableOverlaySourcesList) {
                        overlaySourcesJson.put(overlaySource.toJsonObject());
                    }
                    JSONArray placemarkSourcesJson = new JSONArray();
                    for (PlacemarkSourceDto placemarkSource : availablePlacemarkSourcesList) {
                        placemarkSourcesJson.put(placemarkSource.toJsonObject());
                    }
                    prefs.saveAvailableOverlaySources(overlaySourcesJson);
                    prefs.saveAvailablePlacemarkSources(placemarkSourcesJson);
                } catch (JSONException e) {
                    prefs.saveAvailableOverlaySources(null);
                    prefs.saveAvailablePlacemarkSources(null);
                    e.printStackTrace();
                    Timber.e(e, "requestAvailableOverlaySources failed: %s", e.getMessage());
                }
            }
            // Listeners are told after every successful poll, even when the lists are unchanged.
            synchronized (overlayListenerLocker) {
                if (overlayListener != null) {
                    handler.post(() -> {
                        synchronized (overlayListenerLocker) {
                            if (overlayListener != null) {
                                overlayListener.onNewOverlayInformation(availableOverlaySourcesList);
                            }
                        }
                    });
                }

                if (placemarkLayerListener != null) {
                    handler.post(() -> {
                        synchronized (overlayListenerLocker) {
                            if (placemarkLayerListener != null) {
                                placemarkLayerListener.onNewPlacemarkLayerInformation(availablePlacemarkSourcesList);
                            }
                        }
                    });
                }
            }

        } finally {
            // See the reconnect counter: failures drop the counter to 0 and any success resets it
            // to MAX_GEOSERVER_RECONNECT_ATTEMPTS.
            geoserverAvailable = sourcesDto != null || currentReconnectAttempts > 0;

            if (sourcesDto == null && currentReconnectAttempts > 0) {
                currentReconnectAttempts--;
            } else if (sourcesDto != null) {
                currentReconnectAttempts = MAX_GEOSERVER_RECONNECT_ATTEMPTS;
            }

            // The availability flag is posted after every poll, whether or not it changed.
            synchronized (availabilityListenerLocker) {
                if (availabilityListener != null) {
                    handler.post(() -> {
                        synchronized (availabilityListenerLocker) {
                            if (availabilityListener != null) {
                                availabilityListener.onGeoserverAvailabilityUpdate(geoserverAvailable);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Called on the main thread with the service's own list object rather than a copy.
     */
    public interface GeoserverOverlayListInformationListener {
        void onNewOverlayInformation(List<OverlaySourceDao> overlaySources);
    }

    public interface GeoservePlacemarkLayerListInformationListener {
        void onNewPlacemarkLayerInformation(List<PlacemarkSourceDto> placemarkSources);
    }

    /**
     * Called through the main-looper handler after each poll, and also directly on the caller's
     * thread inside setAvailabilityListener.
     */
    public interface GeoserverAvailabilityListener {
        void onGeoserverAvailabilityUpdate(boolean isAvailable);
    }

    /**
     * onBind returns this binder, and a client in the same process uses getService to reach the
     * service instance.
     */
    public class LocalBinder extends Binder {
        public GeoserverInteractionService getService() {
            return GeoserverInteractionService.this;
        }
    }

    /**
     * Results of checkGeoserverOverlay: the server could not be reached or read, no matching
     * placemark source was found, or a match was found.
     */
    public enum GeoserverPlacemarkStatus {
        CONNECTION_ERROR,
        LAYER_ERROR,
        OK;
    }
}
