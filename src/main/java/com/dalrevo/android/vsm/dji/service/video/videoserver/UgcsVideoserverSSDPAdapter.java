/*
 * Keeps a list of video servers found over SSDP. The constructor starts two repeating tasks on a
 * shared worker: an expiry sweep and an M-SEARCH for both service types. Incoming messages are
 * parsed on workHandler's thread; a valid one refreshes its server's timestamp, and a newly seen
 * server is appended to the discovery order. The map and the list are guarded by
 * videoserversLocker because the sweep, the handler and lookups touch them from different threads.
 * The listener is called outside the lock: from the handler thread for additions and from the
 * worker for expiries.
 */
package com.dalrevo.android.vsm.dji.service.video.videoserver;

import android.net.Uri;
import android.os.Handler;

import com.dalrevo.android.connector.ssdp.SsdpConstants;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.mstreamer.activities.UgcsVideoserverClientPrefs;
import com.dalrevo.android.vsm.dji.drone.callback.GenericUpdateCallback;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SSDPMessageListener;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SsdpListenerImpl;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Tracks video servers announced over SSDP (service types ugcs:video-server:input:urtp and
 * ugcs:video-server:input:udp) and reports additions (type 1) and expiries (type 2) to one
 * SSDPUriListener. A server's Location must carry the scheme of its service type:
 * "urtp+connect" or "udp".
 */
public class UgcsVideoserverSSDPAdapter implements SSDPMessageListener {

    /**
     * Each server URI is reported once with 1 when first seen and once with 2 when it expires;
     * announcements from a server that is already known do not call this.
     */
    public interface SSDPUriListener {
        void uriChnaged(Uri newUri, int typeOfChange);
    }

    private static final String TAG = UgcsVideoserverSSDPAdapter.class.getSimpleName();
    /**
     * Static, so the sweeps and searches of every instance share one thread and run one at a time.
     */
    private static final MyScheduledExecutorService WORKER = ThreadUtils.newSingleThreadScheduledExecutor(null, GenericUpdateCallback.class);

    /**
     * A server whose last announcement is older than this is dropped.
     */
    private static final long SSDP_TIMEOUT = 60000;
    /**
     * With a sweep every 3 s, a server is dropped between 60 and 63 s after its last announcement,
     * plus any scheduling delay.
     */
    private static final long SSDP_CHECK_PERIOD = 3000;
    /**
     * A search every 10 s gives a responsive server about six chances to answer within each 60 s
     * timeout, and every answer refreshes its timestamp.
     */
    private static final long MSEARCH_CHECK_PERIOD = 10000;

    /**
     * Known servers (Location URI) with the time of their last announcement, in discovery order.
     */
    private final Map<Uri, Long> videoservers = new HashMap<>();
    /**
     * Holds the same URIs as the map's keys in first-seen order, because HashMap keeps no order; a
     * server that announces again keeps its place.
     */
    private final List<Uri> discoveryOrder = new ArrayList<>();
    private final Object videoserversLocker = new Object();
    private final Handler workHandler;
    private final Logger logger;
    private final SsdpListenerImpl ssdpListener;
    private final VsmToUcsConnector ucsConnector;

    private SSDPUriListener ssdpUriListener;

    public UgcsVideoserverSSDPAdapter(Handler workHandler, Logger logger, SsdpListenerImpl ssdpListener, VsmToUcsConnector ucsConnector) {
        this.workHandler = workHandler;
        this.logger = logger;
        this.ssdpListener = ssdpListener;
        this.ucsConnector = ucsConnector;

        // Both tasks start with no delay, so the first sweep and the first search run at once.
        WORKER.scheduleWithFixedDelay(this::checkVideoserverSsdpExpired, 0, SSDP_CHECK_PERIOD, TimeUnit.MILLISECONDS);
        WORKER.scheduleWithFixedDelay(this::sendMSearchRequest, 0, MSEARCH_CHECK_PERIOD, TimeUnit.MILLISECONDS);
    }

    private static String schemeFor(UgcsVideoserverClientPrefs.StreamProtocol protocol) {
        // Any protocol other than URTP maps to "udp".
        return protocol == UgcsVideoserverClientPrefs.StreamProtocol.URTP ? "urtp+connect" : "udp";
    }

    private static String schemeForServiceType(String serviceType) {
        if (SsdpConstants.UGCS_VIDEOSERVER_URTP_ST.equals(serviceType)) {
            return "urtp+connect";
        }
        if (SsdpConstants.UGCS_VIDEOSERVER_UDP_ST.equals(serviceType)) {
            return "udp";
        }
        // Returns null for any other service type, including a null one, and messageReceived then
        // ignores the message.
        return null;
    }

    /**
     * Header names lower-cased, values trimmed; the start line is skipped.
     */
    private Map<String, String> parseHeaderValue(String headerValue) {
        final Scanner headerScanner = new Scanner(headerValue);
        final Map<String, String> result = new HashMap<>();
        try {
            // Drops the start line, e.g. "NOTIFY * HTTP/1.1". An empty message throws here; the
            // catch below turns that into an empty map.
            headerScanner.nextLine();
            while (headerScanner.hasNextLine()) {
                final String currentLine = headerScanner.nextLine();
                final int idx = currentLine.indexOf(':');
                if (idx > -1) {
                    result.put(currentLine.substring(0, idx).toLowerCase(), currentLine.substring(idx + 1).trim());
                }
            }
        } catch (Exception e) {
            logger.d(TAG, e.getMessage());
        }
        return result;
    }

    private void sendMSearchRequest() {
        // Each round sends one M-SEARCH per service type, with the connector's id in the ID
        // header.
        for (String st : new String[]{SsdpConstants.UGCS_VIDEOSERVER_URTP_ST, SsdpConstants.UGCS_VIDEOSERVER_UDP_ST}) {
            final StringBuilder sb = new StringBuilder()
                    .append("M-SEARCH * HTTP/1.1\r\n")
                    .append("ST: ").append(st).append("\r\n")
                    .append("ID: ")
                    .append(ucsConnector.getConnectorId())
                    .append("\r\n\r\n");
            ssdpListener.getNotifier().sendNotification(sb.toString());
        }
    }

    private void checkVideoserverSsdpExpired() {
        final ArrayList<Uri> unavailableUris = new ArrayList<>();
        // Expired entries are collected under the lock, and the listener is called only after the
        // lock is released, so its work does not hold up messageReceived or lookups.
        synchronized (videoserversLocker) {
            final Iterator<Map.Entry<Uri, Long>> mapIterator = videoservers.entrySet().iterator();
            while (mapIterator.hasNext()) {
                final Map.Entry<Uri, Long> entry = mapIterator.next();
                // Example: a server last seen at t=0 survives the sweep at t=60000 because the
                // test uses < and not <=, and it is dropped at the sweep at t=63000.
                if (entry.getValue() + SSDP_TIMEOUT < System.currentTimeMillis()) {
                    mapIterator.remove();
                    discoveryOrder.remove(entry.getKey());
                    unavailableUris.add(entry.getKey());
                    Timber.i("Videoserver SSDP expired: " + entry.getKey().getHost() + ":" + entry.getKey().getPort());
                }
            }
        }

        for (Uri unavUri : unavailableUris) {
            if (ssdpUriListener != null) {
                ssdpUriListener.uriChnaged(unavUri, 2);
            }
        }
    }

    /**
     * The first server, in discovery order, announced for this protocol; null when none is known.
     */
    Uri getFirstAvailableSsdpServerFor(UgcsVideoserverClientPrefs.StreamProtocol protocol) {
        final String scheme = schemeFor(protocol);
        synchronized (videoserversLocker) {
            // Scans under the lock in discovery order and returns the first URI whose scheme
            // matches.
            for (Uri uri : discoveryOrder) {
                if (scheme.equals(uri.getScheme())) {
                    return uri;
                }
            }
        }
        return null;
    }

    void setSSDPUriListener(SSDPUriListener listener) {
        // Only one listener is held; a new call replaces the previous one.
        this.ssdpUriListener = listener;
    }

    @Override
    public void messageReceived(String message, InetAddress netAddr) {
        // Parsing and bookkeeping run on workHandler's thread, not on the thread that received the
        // packet.
        workHandler.post(() -> {
            final Map<String, String> headers = parseHeaderValue(message);
            // A NOTIFY names its type in NT, an answer to our M-SEARCH in ST.
            String serviceType = headers.get("nt");
            if (serviceType == null) {
                serviceType = headers.get("st");
            }
            final String scheme = schemeForServiceType(serviceType);
            // A message with an unknown service type, or without a Location header, is ignored.
            if (scheme == null || !headers.containsKey("location")) {
                return;
            }

            final Uri uri = Uri.parse(headers.get("location"));
            if (!scheme.equals(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty()) {
                Timber.d("Invalid location got from videoserver SSDP packet");
                return;
            }
            // The strings are compared exactly: a Location that names a host by name does not
            // match the sender's numeric address and is rejected.
            if (!netAddr.getHostAddress().equals(uri.getHost())) {
                Timber.d("Host address does not equals location");
                return;
            }

            final boolean isNew;
            synchronized (videoserversLocker) {
                // put refreshes the timestamp of a server that is already known; only a server
                // seen for the first time returns null and is appended to the list.
                isNew = videoservers.put(uri, System.currentTimeMillis()) == null;
                if (isNew) {
                    discoveryOrder.add(uri);
                }
            }

            // The listener is called outside the lock, and only for a newly added server.
            if (isNew) {
                Timber.i(uri.getHost() + ":" + uri.getPort() + " added to known videoserver list");
                if (ssdpUriListener != null) {
                    ssdpUriListener.uriChnaged(uri, 1);
                }
            }
        });
    }
}
