/*
 * Polls a geoserver at a fixed delay for its placemark list and tells one listener, on the main
 * thread, when that list changes. A scheduled task runs requestAvailablePlacemarks on the shared
 * WORKER executor. That method reads host, port and path from the preferences, fetches and parses
 * the JSON list, and compares it with availablePlacemarks by size, id and generation. When the
 * list is replaced or cleared, it posts the list to the listener through a main-looper Handler. It
 * posts null whenever a poll ends without a result. Transient network errors are hidden by
 * returning the last good list until too many failures happen in a row.
 */
package com.dalrevo.android.vsm.dji.geoserver;

import android.os.Handler;
import android.os.Looper;

import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.vsm.dji.drone.callback.GenericUpdateCallback;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.utils.ConnectionInfoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class PlacemarkPollController {
    /**
     * Static, so every controller instance schedules its polls on the same executor.
     */
    protected static final MyScheduledExecutorService WORKER = ThreadUtils.newSingleThreadScheduledExecutor(null, GenericUpdateCallback.class);

    /**
     * Number of consecutive IOExceptions tolerated before a poll reports no result instead of the
     * cached list.
     */
    private static final int MAX_ERRORS = 30;
    private static final int GEOSERVER_CONNECT_TIMEOUT = 2000; //ms
    private static final int GEOSERVER_READ_TIMEOUT = 2000; //ms
    private static final long GEOSERVER_CHECK_PERIOD = 3000; //ms
    private static final String GEOSERVER_PROTOCOL = "http";
    /**
     * Filled with the configured path. For example, "geo" becomes "geo/placemark/top(0,1000000)",
     * and a leading slash is added later.
     */
    private static final String PLACEMARK_META_PATH = "%s/placemark/top(0,1000000)";

    private int _totalErrorCount = 0;
    /**
     * Last list returned by a successful read. Failed requests hand it back until MAX_ERRORS is
     * reached. A parse failure sets it to null.
     */
    private List<GeoserverPlacemarkDto> _cachedPlacemarkCount = new ArrayList<GeoserverPlacemarkDto>();
    private PlacemarksUpdatedListener placemarkListener;

    private final Object placemarkListenerLocker = new Object();
    private final Object sourcesListModificationLocker = new Object();

    /**
     * The list last reported to the listener, and the baseline each new response is compared
     * against.
     */
    private ArrayList<GeoserverPlacemarkDto> availablePlacemarks = new ArrayList<>();

    private DjiVsmPrefs prefs;
    private VsmToUcsConnector vsmToUcsConnector;

    private Handler handler;

    /**
     * Handle of the current polling schedule, kept so that forceUpdatePlacemarks can cancel and
     * replace it.
     */
    ScheduledFuture<?> jobFuture;

    public interface PlacemarksUpdatedListener{
        void onPlacemarksUpdatedListener(List<GeoserverPlacemarkDto> updatedPlacemarks);
    }

    public PlacemarkPollController(DjiVsmPrefs prefs, VsmToUcsConnector vsmToUcsConnector){
        this.prefs = prefs;
        this.vsmToUcsConnector = vsmToUcsConnector;
        handler = new Handler(Looper.getMainLooper());
        // Polling starts as soon as the controller is built, with the first run immediate and
        // later runs 3000 ms after the previous one ends.
        jobFuture = WORKER.scheduleWithFixedDelay(this::requestAvailablePlacemarks, 0, GEOSERVER_CHECK_PERIOD, TimeUnit.MILLISECONDS);
    }

    List<GeoserverPlacemarkDto> getAvailablePlacemarks(){
        // Returns a copy, so callers cannot change the list used for comparison.
        return new ArrayList<>(availablePlacemarks);
    }

    void setPlacemarkListener(PlacemarksUpdatedListener listener){
        synchronized (placemarkListenerLocker) {
            placemarkListener = listener;
        }
    }

    /**
     * Runs as a task on WORKER. It cancels the current schedule without interrupting a running
     * poll, then starts a new one with zero initial delay, so a poll happens right away.
     */
    void forceUpdatePlacemarks(){
        WORKER.submit(() ->{

            if (jobFuture != null) { jobFuture.cancel(false); }

            jobFuture = WORKER.scheduleWithFixedDelay(this::requestAvailablePlacemarks, 0,
                    GEOSERVER_CHECK_PERIOD, TimeUnit.MILLISECONDS);
        });
    }

    /**
     * Returns the parsed list on success and resets the error count. On an IOException it returns
     * the cached list, or null once MAX_ERRORS failures have happened in a row. It also returns
     * null when the body cannot be parsed.
     */
    private List<GeoserverPlacemarkDto> performNetworkRequestForPlacemarks(String geoserverHost, int geoserverPort, String placemarkRequestPath){
        try {
            String requestFile = String.format(PLACEMARK_META_PATH, placemarkRequestPath);
            // The URL constructor expects the file part to begin with "/", and the configured path
            // may omit it.
            if (!requestFile.startsWith("/")) {
                requestFile = "/" + requestFile;
            }
            URL url = new URL(GEOSERVER_PROTOCOL, geoserverHost, geoserverPort, requestFile);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            StringBuilder sb = new StringBuilder();

            connection.setConnectTimeout(GEOSERVER_CONNECT_TIMEOUT);
            connection.setReadTimeout(GEOSERVER_READ_TIMEOUT);

            // Reads the whole body line by line into one string. Line breaks are dropped, which is
            // harmless for JSON.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            _cachedPlacemarkCount = parsePlacemarksResponse(sb.toString());
            _totalErrorCount = 0;
            connection.disconnect();
            return _cachedPlacemarkCount;
        } catch (IOException e) {
            _totalErrorCount++;
            Timber.i("performNetworkRequestForPlacemarks failed: %s", e.getMessage());
            // The count is clamped at 30. The 29th consecutive failure still returns the cache,
            // and the 30th and every later one return null until a successful read resets the
            // count.
            if (_totalErrorCount >= MAX_ERRORS) {
                _totalErrorCount = MAX_ERRORS;
                return null;
            } else {
                return _cachedPlacemarkCount;
            }
        }
    }

    /**
     * Returns null when the text is not a JSON array, so a malformed body counts as a failed
     * request.
     */
    private static ArrayList<GeoserverPlacemarkDto> parsePlacemarksResponse(String response) {
        try {
            return parsePlacemarksResponse(new JSONArray(response));
        } catch (Exception e) {
            Timber.i("parsePlacemarksResponse failed: %s", e.getMessage());
            return null;
        }
    }

    /**
     * All or nothing: one bad element makes the whole result null rather than a partial list.
     */
    private static ArrayList<GeoserverPlacemarkDto> parsePlacemarksResponse(JSONArray placemarksArray) {
        try {
            ArrayList<GeoserverPlacemarkDto> result = new ArrayList<>();
            for (int i = 0; i < placemarksArray.length(); i++) {
                JSONObject placemarkJson = placemarksArray.getJSONObject(i);
                GeoserverPlacemarkDto placemark = new GeoserverPlacemarkDto(placemarkJson);
                result.add(placemark);
            }
            return result;
        } catch (Exception e) {
            Timber.i("parsePlacemarksResponse failed: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Runs on WORKER for each poll. A null result means no usable data, and the finally block then
     * posts null to the listener. This also happens on the early returns below.
     */
    private void requestAvailablePlacemarks() {
        boolean available = false;
        List<GeoserverPlacemarkDto> result = null;
        try {
            // With the photoshoot preference off, any held placemarks are cleared, and the
            // listener receives the emptied list once. Only the finally block then posts null,
            // every period.
            if(!prefs.getGeoserverPlacemarkPhotoshoot()) {
                synchronized (placemarkListenerLocker) {
                    if (availablePlacemarks.size() > 0) {
                        availablePlacemarks.clear();
                        available = true;
                    }

                    if (placemarkListener != null && available) {
                        // The callback runs on the main thread and re-checks the listener under
                        // the lock, because it may be unset before the posted task runs.
                        handler.post(() -> {
                            synchronized (placemarkListenerLocker) {
                                if(placemarkListener != null) {
                                    placemarkListener.onPlacemarksUpdatedListener(availablePlacemarks);
                                }
                            }
                        });
                    }
                }
                return;
            }

            // The host is chosen by the preferences from the remote addresses of the UCS
            // connection.
            String geoserverHost = prefs.getGeoserverHostByAddress(
                    ConnectionInfoUtils.getRemoteAddresses(vsmToUcsConnector));
            int geoserverPort = prefs.getGeoserverPort();
            String placemarkRequestPath = prefs.getGeoserverPlacemark();
            // Without a host, a non-zero port and a non-empty path, no request is made, and the
            // poll ends with a null result.
            if (geoserverHost == null || geoserverPort == 0 || placemarkRequestPath == null || placemarkRequestPath.isEmpty()) {
                return;
            } else {
                result = performNetworkRequestForPlacemarks(geoserverHost, geoserverPort, placemarkRequestPath);

            synchronized (sourcesListModificationLocker){
                    // result == null <-> request error
                    if (result == null) {
                        // On a failed request, the listener is told only if there was something to
                        // clear.
                        available = availablePlacemarks.size() > 0;
                        availablePlacemarks.clear();
                    }else {

                         // result != null -> request ok
                         if (availablePlacemarks.size() != result.size())
                         {
                            available = true;
                            availablePlacemarks = new ArrayList<>(result);
                         }
                         else
                         {
                             // not found or incremented generation of placemark
                             for (GeoserverPlacemarkDto findPL :
                                     result) {
                                 int countNewSN = 0;
                                 for (GeoserverPlacemarkDto availPL :
                                         availablePlacemarks) {
                                     if(availPL.id == findPL.id && availPL.generation != findPL.generation) {
                                         available = true;
                                         break;
                                     } else if (availPL.id == findPL.id)
                                     {
                                         countNewSN += 1;
                                     }
                                 }

                                 // No entry with this id was found in the old list, so the
                                 // placemark is new.
                                 if(countNewSN == 0)
                                 {   // Not found
                                     available = true;
                                 }

                                 if (available){
                                    break;
                                 }
                             }

                             if(available){
                                availablePlacemarks = new ArrayList<>(result);
                             }
                         }
                    }

                    // Notifies only when the list was replaced or cleared. An unchanged response
                    // produces no callback.
                    synchronized (placemarkListenerLocker){
                        if (available && placemarkListener != null) {
                            handler.post(() -> {
                                synchronized (placemarkListenerLocker) {
                                    if (placemarkListener != null) {
                                        placemarkListener.onPlacemarksUpdatedListener(availablePlacemarks);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } finally
            {
            // Posts null to the listener whenever this poll produced no list.
            synchronized (placemarkListenerLocker) {
                if (placemarkListener != null && result == null) {
                    handler.post(() -> {
                        synchronized (placemarkListenerLocker) {
                            if (placemarkListener != null) {
                                placemarkListener.onPlacemarksUpdatedListener(null);
                            }
                        }
                    });
                }
            }
        }
    }
}
