/*
 * Captures a camera frame when the placemark photoshoot preference is on, either on request or
 * when the remote controller's shutter button is clicked. It stamps the vehicle's latitude and
 * longitude into the JPEG's EXIF data and POSTs the image to the geoserver. It then PUTs a
 * placemark that references the returned image id into the chosen layer. The same object lists the
 * placemarks gathered by the poll controller as extra map markers and broadcasts a refresh when
 * the poll reports a change. It can also schedule a one-time connectivity and layer check. Every
 * error goes through one shared notification key.
 */
package com.dalrevo.android.vsm.dji.geoserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.connector.vsm.PlaceMarkUploadController;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.maps.circles.CircleInfo;
import com.dalrevo.android.maps.markers.ExtraMarkerProvider;
import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.markers.MarkerPlacermark;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.maps.providers.geoserver.GeoserverInteractionService;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.shared.app.WithNotificationManagerApplication;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.dji.drone.callback.RCHardwareStateCallback;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.utils.ConnectionInfoUtils;

import dji.common.remotecontroller.HardwareState;
import dji.thirdparty.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import dji.thirdparty.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import timber.log.Timber;

public class PlacemarkUploaderControllerImpl implements PlaceMarkUploadController,
        ExtraMarkerProvider, PlacemarkPollController.PlacemarksUpdatedListener, RCHardwareStateCallback.RCButtonLitener {
    /**
     * Every error uses this one key, so showOrUpdate replaces the previous message instead of
     * adding another, and clearNotification removes it.
     */
    private static final String NOTIFICATION_ERROR_UPLOAD = "NOTIFICATION_ERROR_UPLOAD";
    /**
     * Filled with the layer (source) id, e.g. "layer1" gives "/layer1/placemark".
     */
    private static final String GEOSERVER_JSON_UPLOAD_PATH = "/%s/placemark";
    /**
     * The POST target for the JPEG bytes; its response must be a JSON object with an integer "id",
     * which addImage then sends as "imageId".
     */
    private static final String GEOSERVER_IMAGE_UPLOAD_PATH = "/shared/image";
    /**
     * JPEG quality on Bitmap.compress's 0–100 scale.
     */
    private static final int IMAGE_QUALITY = 85;
    /**
     * Delay in milliseconds (20 * 1000 = 20 s) before the single check that checkGeoserver
     * schedules.
     */
    private static final int GEOSERVER_CONNECTION_CHECK = 20 * 1000;

    private PlaceMarkUploadController.BitmapProvider bitmapProvider;
    private Context context;
    private LocalBroadcastManager localBroadcastManager;
    private PlacemarkPollController placemarkPollController;
    private DjiVsmPrefs prefs;
    private VehicleModelContainer vehicleModelContainer;
    /**
     * Replaced on each checkGeoserver call after the previous one is cancelled, so these methods
     * leave at most one pending check.
     */
    private Timer geoserverCheckingTimer;
    private VsmToUcsConnector vsmToUcsConnector;


    /**
     * Returns null when there is no context or the application does not implement
     * WithNotificationManagerApplication; showNotification then silently shows nothing.
     */
    private NotificationManager getNotificationManager() {
        NotificationManager notificationManager = null;

        if (context != null) {
            Context appContext;
            appContext = context.getApplicationContext();

            if (appContext instanceof WithNotificationManagerApplication) {
                notificationManager = ((WithNotificationManagerApplication) appContext).getNotificationManager();
            }
        }

        return notificationManager;
    }

    /**
     * Construction subscribes this object right away as extra marker provider, placemark listener
     * and RC button listener, so missionProxy, droneBridge and placemarkPollController must be
     * non-null.
     */
    public PlacemarkUploaderControllerImpl(Context context,
                                           VehicleModelContainer vehicleModelContainer,
                                           VsmToUcsConnector vsmToUcsConnector,
                                           PlacemarkPollController placemarkPollController,
                                           MissionProxy missionProxy,
                                           DroneBridge droneBridge) {
        this.placemarkPollController = placemarkPollController;
        this.context = context;
        prefs = new DjiVsmPrefs(context);
        this.vehicleModelContainer = vehicleModelContainer;
        this.vsmToUcsConnector = vsmToUcsConnector;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this.context);

        missionProxy.addExtraMarkerProvider(this);
        this.placemarkPollController.setPlacemarkListener(this);

        droneBridge.getRCHardwareStateCallback()
                .setRCButtonLitener(this);
    }

    @Override
    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    /**
     * Does nothing unless the photoshoot preference is set. The bitmap arrives asynchronously
     * through the lambda, and the vehicle position is read only when it arrives.
     */
    @Override
    public void submitCaptureImageAndUpload(PlaceMarkUploadController.OnSavedListener callback) {
        if (prefs.getGeoserverPlacemarkPhotoshoot()) {
            Timber.d("submitCaptureImageAndUpload called");

            // Without a provider, an error notification is shown and the callback is never
            // invoked.
            if (bitmapProvider == null) {
                Timber.d("submitCaptureImageAndUpload failed (bitmapProvider = null)");
                showNotification(context.getString(R.string.video_error_header), context.getString(R.string.video_error_text));
                return;
            }

            bitmapProvider.generateBitmap(bitmap -> {
                VehicleModel vehicle = vehicleModelContainer.getVehicleModel();
                // With no vehicle model, the capture is dropped after logging, with no
                // notification and no callback.
                if (vehicle == null) {
                    Timber.e("Vehicle model is not available");
                    return;
                }

                if (bitmap != null) {
                    PlacemarkDto placemark = new PlacemarkDto();
                    // Altitude is always 0 here; only the horizontal position comes from the
                    // vehicle.
                    placemark.alt = 0;
                    placemark.lat = vehicle.position.asLatLonAlt().getLatitude();
                    placemark.lng = vehicle.position.asLatLonAlt().getLongitude();

                    // The UCS connection's remote addresses are passed so the preferences can
                    // derive the geoserver host from them.
                    uploadImage(
                            placemark,
                            bitmap,
                            ConnectionInfoUtils.getRemoteAddresses(vsmToUcsConnector),
                            callback
                    );
                } else {
                    // A null bitmap shows the video error notification; the callback is not
                    // invoked.
                    Timber.d("submitCaptureImageAndUpload failed (bitmap = null)");
                    showNotification(context.getString(R.string.video_error_header), context.getString(R.string.video_error_text));
                }
            });
        }
    }

    private void showNotification(String header, String text) {
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            notificationManager.showOrUpdate(NOTIFICATION_ERROR_UPLOAD, new NotificationDesc.Builder()
                    .withModern(true)
                    .withIcon(R.drawable.ic_warning_black_24dp)
                    .withType(NotificationType.ERROR)
                    .withHeader(header)
                    .withComment(text)
                    .withClosable(true)
                    .build());
        }
    }

    /**
     * Cancels any pending geoserver check before removing the error notification. A failure while
     * cancelling is logged and swallowed, so the removal still happens.
     */
    @Override
    public void clearNotification() {
        try {
            if (geoserverCheckingTimer != null)
                geoserverCheckingTimer.cancel();
        }
        catch (Exception ex) {
            Timber.d("clearNotification: %s", ex.getMessage());
        }
            NotificationManager notificationManager = getNotificationManager();
            if (notificationManager != null) {
                notificationManager.remove(NOTIFICATION_ERROR_UPLOAD);
            }
    }

    /**
     * Copies the current preferences into an InternalPlacemark on the calling thread, so later
     * preference changes do not affect this upload. start() returns at once, and all network work
     * runs on the new thread.
     */
    private void uploadImage(PlacemarkDto placemarkDto,
                             Bitmap bitmap,
                             List<InetSocketAddress> ucsIP,
                             PlaceMarkUploadController.OnSavedListener callback) {
        UploadPlacemarkImageOperation uploadPlacemarkOperation = new UploadPlacemarkImageOperation();
        InternalPlacemark internalPlacemark = new InternalPlacemark();
        // May be null or empty, for example when no UCS address is known; run() checks this before
        // any request is made.
        internalPlacemark.host = prefs.getGeoserverHostByAddress(ucsIP);
        internalPlacemark.isGeoserverUseUcsAddress = prefs.isGeoserverUseUcsAddress();
        internalPlacemark.port = prefs.getGeoserverPort();
        internalPlacemark.bitmap = bitmap;
        internalPlacemark.placemark = placemarkDto;
        internalPlacemark.symbolId = prefs.getSymbolId();
        internalPlacemark.sourceId = prefs.getGeoserverPlacemark();
        internalPlacemark.callback = callback;
        uploadPlacemarkOperation.setInternalPlacemark(internalPlacemark);
        uploadPlacemarkOperation.start();
    }

    @Override
    public List<CircleInfo> getCircles() {
        // Returns null rather than an empty list; this provider contributes no circles.
        return null;
    }

    /**
     * Turns each polled placemark into a marker at its coordinates, titled with the localized
     * label and id, e.g. id 42 gives "<label>: 42". An empty list is returned, never null, when
     * nothing has been polled.
     */
    @Override
    public List<MarkerInfo> getMarkers() {
        List<GeoserverPlacemarkDto> geoserverPlacemarks = placemarkPollController.getAvailablePlacemarks();
        List<MarkerInfo> markers = new ArrayList<>();

        if ((geoserverPlacemarks != null)&&(geoserverPlacemarks.size() > 0)) {
            for(GeoserverPlacemarkDto placemark : geoserverPlacemarks) {
                MarkerPlacermark geoserverMarker = new MarkerPlacermark();
                geoserverMarker.setPosition(new LatLong(placemark.latitude, placemark.longitude));
                geoserverMarker.setTitle(context.getString(R.string.geoserver_placemark) + ": " + placemark.id);
                markers.add(geoserverMarker);
            }
        }

        return markers;
    }

    @Override
    public void onPlacemarksUpdatedListener(List<GeoserverPlacemarkDto> listPlacemark) {
        // The action string must match whatever the receiver registers for, or the map will not
        // refresh.
        Intent intent = new Intent("com.dalrevo.android.maps.mission.EVENT_EXTRA_MARKERS_UPDATE");
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onRCButtonClicked(HardwareState state) {
        if (prefs.getGeoserverPlacemarkPhotoshoot()) {
            // requireNonNull throws NullPointerException if the state carries no shutter button.
            // Each state reported as clicked starts one capture, and its callback is a no-op, so
            // failures surface only as notifications.
            if (Objects.requireNonNull(state.getShutterButton()).isClicked())
                submitCaptureImageAndUpload(success -> { });
        }
    }

    /**
     * Schedules one check for 20 s later; Timer.schedule with only a delay runs once. Any earlier
     * pending check is cancelled first. If the preference is off, the old timer is cancelled and
     * no new one is created.
     */
    @Override
    public void checkGeoserver() {
        try {
            if (geoserverCheckingTimer != null)
                geoserverCheckingTimer.cancel();

            if (prefs.getGeoserverPlacemarkPhotoshoot()) {
                geoserverCheckingTimer = new Timer();
                geoserverCheckingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's background thread, not the caller's.
                        String host = null;
                        int port = prefs.getGeoserverPort();
                        String overlay = prefs.getGeoserverPlacemark();

                        // In UCS mode the host is the name of the first remote address; with no
                        // address the host stays null.
                        if (prefs.isGeoserverUseUcsAddress()) {
                            List<InetSocketAddress> addr = ConnectionInfoUtils.getRemoteAddresses(
                                    vsmToUcsConnector
                            );

                            if ((addr != null)&&(addr.size() > 0)) {
                                host = addr.get(0).getHostName();
                            }
                        } else {
                            host = prefs.getGeoserverHost();
                        }
                        // The missing-host notification appears only in manual-host mode; in UCS
                        // mode a missing connection just skips the check.
                        if ((host == null) && !prefs.isGeoserverUseUcsAddress()) {
                            showNotification(context.getString(R.string.geoserver_error_header_connection_status),
                                    context.getString(R.string.maps_pref_provider_settings_summary_geoserver_empty));
                        }

                        // No request is made unless both a host and an overlay layer are known.
                        if ((host != null)&&(overlay != null)) {
                            // The timeout preference is in seconds and is multiplied to
                            // milliseconds, e.g. 5 becomes 5000.
                            GeoserverInteractionService.GeoserverPlacemarkStatus status = GeoserverInteractionService.
                                    checkGeoserverOverlay(
                                            host,
                                            port,
                                            overlay,
                                            prefs.getGeoserverPlacemarkUploadTimeout()*1000
                                    );
                            // Only CONNECTION_ERROR and LAYER_ERROR produce a notification; any
                            // other status leaves the current notification as it is.
                            if (status == GeoserverInteractionService.GeoserverPlacemarkStatus.CONNECTION_ERROR) {
                                showNotification(context.getString(R.string.geoserver_error_header_connection_status),
                                        String.format(context.getString(R.string.geoserver_error_connect), host, port));
                            } else {
                                if (status == GeoserverInteractionService.GeoserverPlacemarkStatus.LAYER_ERROR) {
                                    showNotification(context.getString(R.string.geoserver_error_header_layer_status),
                                            String.format(context.getString(R.string.geoserver_error_header_layer_status_error), host, port));
                                }
                            }
                        }
                    }
                }, GEOSERVER_CONNECTION_CHECK);
            }
        } catch (Exception ex) {
            // Exceptions thrown while cancelling or scheduling are logged and dropped, so the
            // caller never sees them.
            Timber.d("checkGeoserver:%s", ex.getMessage());
        }
    }

    /**
     * Holds one upload's settings snapshot, handed from uploadImage to the worker thread.
     */
    private static class InternalPlacemark {
        String host;
        boolean isGeoserverUseUcsAddress;
        int port;
        Bitmap bitmap;
        int symbolId;
        PlacemarkDto placemark;
        String sourceId;
        OnSavedListener callback;
    }

    /**
     * Uploads in two steps on its own thread: run() POSTs the image, then addImage PUTs the
     * placemark. setInternalPlacemark must be called before start(), because run() dereferences
     * the snapshot immediately.
     */
    private class UploadPlacemarkImageOperation extends Thread {
        private InternalPlacemark internalPlacemark;

        private void setInternalPlacemark(InternalPlacemark internalPlacemark) {
            this.internalPlacemark = internalPlacemark;
        }

        @Override
        public void run() {
            try {
                // addImage is reached only after a successful parse, so it always receives the
                // server's id, never this initial 0.
                int id = 0;
                RuntimeException exception = null;

                // A null or empty layer id reports false to the callback, then throws to the outer
                // catch, which shows the localized message as a notification.
                if (internalPlacemark.sourceId == null) {
                    Timber.i("Layer not found. Please select layer in Menu->Placemark settings->Placemark layer");

                    if (internalPlacemark.callback != null) internalPlacemark.callback.OnSaved(false);

                    exception = new RuntimeException(context.getString(R.string.geoserver_error_source));
                    throw exception;
                }
                if (internalPlacemark.sourceId.isEmpty()) {
                    Timber.i("Layer not found. Please select layer in Menu->Placemark settings->Placemark layer");

                    if (internalPlacemark.callback != null) internalPlacemark.callback.OnSaved(false);

                    exception = new RuntimeException(context.getString(R.string.geoserver_error_source));
                    throw exception;
                }

                // An empty host is rejected only in UCS mode; in manual mode the request is
                // attempted with whatever host the preferences returned.
                if (((internalPlacemark.host == null) || internalPlacemark.host.isEmpty()) &&
                        internalPlacemark.isGeoserverUseUcsAddress) {
                    Timber.i("Geoserver use same address as UCS. Please check if UCS is connected.");

                    if (internalPlacemark.callback != null) internalPlacemark.callback.OnSaved(false);

                    exception = new RuntimeException(context.getString(R.string.geoserver_error_host));
                    throw exception;
                }

                try {
                    URL url = new URL
                            (
                                    "http",
                                    internalPlacemark.host,
                                    internalPlacemark.port,
                                    GEOSERVER_IMAGE_UPLOAD_PATH
                            );
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Timeouts come from the same seconds preference, converted to milliseconds,
                    // for both connecting and reading.
                    connection.setConnectTimeout(prefs.getGeoserverPlacemarkUploadTimeout()*1000);
                    connection.setReadTimeout(prefs.getGeoserverPlacemarkUploadTimeout()*1000);
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    // getOutputStream connects before the image is encoded, so a refused or
                    // timed-out connection fails before any compression work is done.
                    DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                    ByteArrayOutputStream scaledBytes = new ByteArrayOutputStream();
                    // The JPEG is built in memory, and then only its EXIF block is rewritten with
                    // the GPS position. setGPSInDegrees takes longitude first, then latitude.
                    internalPlacemark.bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, scaledBytes);
                    ExifRewriter rewriter = new ExifRewriter();
                    ByteArrayOutputStream photoBytes = new ByteArrayOutputStream();
                    TiffOutputSet tiffOutputSet = new TiffOutputSet();
                    tiffOutputSet.setGPSInDegrees(internalPlacemark.placemark.lng, internalPlacemark.placemark.lat);
                    rewriter.updateExifMetadataLossless(scaledBytes.toByteArray(), photoBytes, tiffOutputSet);
                    byte[] imageData = photoBytes.toByteArray();

                    // After this the bitmap from the provider can no longer be drawn or reused; on
                    // the earlier failure paths it is not recycled.
                    internalPlacemark.bitmap.recycle();

                    stream.write(imageData);
                    stream.flush();
                    stream.close();
                    // A 404 response makes getInputStream throw FileNotFoundException, which is
                    // reported below as an image upload error for this host, port and layer.
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Lines are joined without separators, which is harmless for the JSON parsed
                    // next.
                    while((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    reader.close();
                    connection.disconnect();
                    String buffer = result.toString();
                    in.close();

                    // A body that is not a JSON object with an integer "id" throws JSONException,
                    // which ends in the generic catch.
                    JSONObject objectUpload = new JSONObject(buffer);
                    id = objectUpload.getInt("id");
                }
                catch (SocketTimeoutException ex) {
                    Timber.e(ex);
                    exception = new RuntimeException(String.format(context.getString(R.string.geoserver_error_timeout_connect), internalPlacemark.host, internalPlacemark.port));
                }
                catch (ConnectException ex) {
                    Timber.e(ex);
                    exception = new RuntimeException(String.format(context.getString(R.string.geoserver_error_connect), internalPlacemark.host, internalPlacemark.port));
                }
                catch (SocketException ex) {
                    Timber.e(ex);
                    exception = new RuntimeException(String.format(context.getString(R.string.geoserver_error_connect), internalPlacemark.host, internalPlacemark.port));
                }
                catch (FileNotFoundException ex) {
                    Timber.e(ex);
                    exception = new RuntimeException(String.format(context.getString(R.string.geoserver_error_image), internalPlacemark.host, internalPlacemark.port, internalPlacemark.sourceId));
                }
                catch (Exception ex) {
                    Timber.e(ex);
                    exception = new RuntimeException(ex);
                }

                // Reports false to the callback once, then rethrows so the outer catch shows the
                // notification.
                if (exception != null) {
                    if (internalPlacemark.callback != null) internalPlacemark.callback.OnSaved(false);

                    throw exception;
                }

                addImage(id);
            }
            catch (RuntimeException e) {
                Timber.e(e);
                showNotification(context.getString(R.string.geoserver_error_header),e.getMessage());
            }
        }

        /**
         * PUTs the placemark as JSON to the layer's path. On success it requests an immediate
         * placemark refresh and reports true; on failure it reports false and throws.
         */
        private void addImage(int id) {
            RuntimeException exception = null;
            // For example, sourceId "layer1" gives "/layer1/placemark".
            String path = String.format(GEOSERVER_JSON_UPLOAD_PATH, internalPlacemark.sourceId);

            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("altitude", internalPlacemark.placemark.alt);
                jsonObj.put("altitudeMode", "aboveTerrain");
                jsonObj.put("description", "");
                jsonObj.put("latitude", internalPlacemark.placemark.lat);
                jsonObj.put("longitude", internalPlacemark.placemark.lng);
                jsonObj.put("symbolId", internalPlacemark.symbolId);
                jsonObj.put("imageId", id);
                // The body is a one-element JSON array, e.g. [{"altitude":0,...,"imageId":17}].
                String data = "[" + jsonObj.toString() + "]";

                URL url = new URL
                        (
                                "http",
                                internalPlacemark.host,
                                internalPlacemark.port,
                                path
                        );
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(prefs.getGeoserverPlacemarkUploadTimeout()*1000);
                connection.setReadTimeout(prefs.getGeoserverPlacemarkUploadTimeout()*1000);
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                stream.write(data.getBytes(StandardCharsets.UTF_8));
                stream.flush();
                stream.close();

                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                // The response body is read fully but not used
                while (reader.readLine() != null) { }
                reader.close();
                connection.disconnect();
                // Requests an immediate refresh of the polled placemarks so the new one can appear
                // without waiting for the next poll.
                placemarkPollController.forceUpdatePlacemarks();
            }
            catch (SocketTimeoutException ex) {
                Timber.e(ex);
                exception = new RuntimeException(String.format(context.getString(R.string.geoserver_error_timeout_connect), internalPlacemark.host, internalPlacemark.port));
            }
            catch (ConnectException ex) {
                Timber.e(ex);
                exception = new RuntimeException(String.format(context.getString(R.string.geoserver_error_connect), internalPlacemark.host, internalPlacemark.port));
            }
            catch (SocketException ex) {
                Timber.e(ex);
                exception = new RuntimeException(String.format(context.getString(R.string.geoserver_error_connect), internalPlacemark.host, internalPlacemark.port));
            }
            catch (FileNotFoundException ex) {
                Timber.e(ex);
                // Here a 404 means the layer's placemark path was not found, so the message names
                // the host, port and layer.
                exception = new RuntimeException(String.format(context.getString(R.string.geoserver_error_placemark_layer), internalPlacemark.host, internalPlacemark.port, internalPlacemark.sourceId));
            }
            catch (Exception ex) {
                // This branch does not log; run()'s catch logs the wrapper instead.
                exception = new RuntimeException(ex);
            }

            if (exception != null) {
                if (internalPlacemark.callback != null) internalPlacemark.callback.OnSaved(false);

                // Caught by run(), which turns the message into the error notification.
                throw exception;
            }

            // Reached only when both requests succeeded.
            if (internalPlacemark.callback != null) internalPlacemark.callback.OnSaved(true);
        }
    }
}
