/*
 * Keeps a table of UCS servers found by SSDP and tells a listener when one is added, refreshed or
 * lost. The constructor registers the adapter with the SsdpListenerImpl and starts two jobs on a
 * static single-thread executor shared by every instance: one drops servers not heard from for 60
 * s, checking every 3 s, and one broadcasts an M-SEARCH every 10 s. Each incoming message is
 * reposted to workHandler, parsed, checked and merged into ucsServers under a static lock. The
 * listener gets 1 for an add or refresh and 2 for an expiry.
 */
package com.dalrevo.android.vsm.dji.ucs.client;

import android.net.Uri;
import android.os.Handler;

import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.vsm.dji.drone.callback.GenericUpdateCallback;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SSDPMessageListener;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SsdpListenerImpl;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class UcsServerSSDPAdapter implements SSDPMessageListener {
    /**
     * No equals or hashCode is overridden, so map keys match only by identity; that is why
     * addUcsServerUri scans every entry instead of looking one up.
     */
    private class UcsServerUrl {
        public Uri Uri;
        public String InstanceId;
    }

    /**
     * typeOfChange is 1 after a server is added or refreshed (called on workHandler) and 2 after
     * it expires (called on the WORKER thread).
     */
    public interface SSDPUriListener {
        void uriChnaged(Uri newUri, int typeOfChange);
    }

    private static final String TAG = UcsServerSSDPAdapter.class.getSimpleName();
    /**
     * Both jobs run on this one thread, so an expiry check and an M-SEARCH never overlap.
     */
    private static final MyScheduledExecutorService WORKER = ThreadUtils.newSingleThreadScheduledExecutor(null, GenericUpdateCallback.class);

    private ScheduledFuture<?> ssdpJobFuture;
    private ScheduledFuture<?> mSearchJobFuture;
    private static final long SSDP_TIMEOUT = 60000;            // 60 секунд таймаут для SSDP
    private static final long SSDP_CHECK_PERIOD = 3000;       // проверка SSDP на актуальность - каждые 3 секунды
    private static final long MSEARCH_CHECK_PERIOD = 10000;       // искать активные ссдп сервера - каждые 10 секунд

    /**
     * Maps each known server to the time it was last heard, in milliseconds. It is read and
     * written only while addressUcsLocker is held.
     */
    private Map<UcsServerUrl, Long> ucsServers = new HashMap<>();
    /**
     * Static, so every adapter instance shares the same lock.
     */
    private final static Object addressUcsLocker = new Object();
    private final Handler workHandler;
    private final Logger logger;
    private SsdpListenerImpl ssdpListener;
    private VsmToUcsConnector ucsConnector;

    private SSDPUriListener ssdpUriListener;

    /**
     * Both jobs start with no initial delay, so a search goes out and an expiry pass runs as soon
     * as the object is built.
     */
    public UcsServerSSDPAdapter(Handler workHandler, Logger logger, SsdpListenerImpl ssdpListener, VsmToUcsConnector ucsConnector) {
        this.workHandler = workHandler;
        this.logger = logger;
        this.ssdpListener = ssdpListener;
        this.ucsConnector = ucsConnector;
        ssdpListener.addAdditionalSsdpMessageListener(this);

        if (ssdpJobFuture == null) {
            ssdpJobFuture = WORKER.scheduleWithFixedDelay(this::checkUcsServerSsdpExpired, 0, SSDP_CHECK_PERIOD, TimeUnit.MILLISECONDS);
        }

        if (mSearchJobFuture == null) {
            mSearchJobFuture = WORKER.scheduleWithFixedDelay(this::sendMSearchRequest, 0, MSEARCH_CHECK_PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    // Параметры в SSDP сообщении от UCS сервера (не более 8 строк после стартовой).
    private Map<String, String> parseHeaderValue(String headerValue) {
        // Skips the start line; a message with no line at all gives no headers. Header names are
        // lower-cased, so lookups must use lower-case keys. Only the first 8 header lines are
        // read; later ones, such as a Location on line 9, are ignored.
        Scanner headerScanner = new Scanner(headerValue);
        Map<String, String> result = new HashMap<>();
        int searchCount = 0;

        try {
            headerScanner.nextLine();
            while (headerScanner.hasNextLine()) {
                String currentLine = headerScanner.nextLine();
                int idx = currentLine.indexOf(':');

                if (idx > -1) {
                    result.put(currentLine.substring(0, idx).toLowerCase(), currentLine.substring(idx + 1).trim());
                }
                if (++searchCount > 7) {
                    return result;
                }
            }
        } catch (Exception e) {
            logger.d(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * The request asks for search target ugcs:hci-server and carries this connector's id. It ends
     * with a blank line and is sent through the SSDP listener's notifier.
     */
    private void sendMSearchRequest() {
        StringBuilder sb = new StringBuilder()
                .append("M-SEARCH * HTTP/1.1\r\n")
                .append("ST: ugcs:hci-server\r\n")
                .append("ID: ")
                .append(ucsConnector.getConnectorId())
                .append("\r\n\r\n");
        ssdpListener.getNotifier().sendNotification(sb.toString());
    }

    /**
     * Expired entries are collected under the lock, and the listener is called only after the lock
     * is released. For example, a server last heard at 100000 is removed by the first pass after
     * 160000. With a 3 s period, a server therefore disappears 60 to about 63 s after its last
     * announcement.
     */
    private void checkUcsServerSsdpExpired() {
        ArrayList<Uri> unavailableUris = new ArrayList<>();

        synchronized (addressUcsLocker) {
            Iterator<Map.Entry<UcsServerUrl, Long>> mapIterator = ucsServers.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Map.Entry<UcsServerUrl, Long> entry = mapIterator.next();

                // Проходимся по списку. Если время актуализации больше чем таймаут от сейчас - удаляем сервер
                if (entry.getValue() + SSDP_TIMEOUT < System.currentTimeMillis()) {
                    mapIterator.remove();
                    unavailableUris.add(entry.getKey().Uri);
                    Timber.i("UCS-Client SSDP expired: " + entry.getKey().Uri.getHost() + ":" + entry.getKey().Uri.getPort());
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
     * Returns the port of the first entry whose host string equals forIp exactly, or null when
     * there is none. A Location without a port yields -1. A null forIp throws
     * NullPointerException.
     */
    public Integer GetPortIfAvailble(String forIp) {
        synchronized (addressUcsLocker) {
            Iterator<UcsServerUrl> mapIterator = ucsServers.keySet().iterator();

            while (mapIterator.hasNext()) {
                UcsServerUrl entry = mapIterator.next();
                if (forIp.equals(entry.Uri.getHost())) {
                    return entry.Uri.getPort();
                }
            }
        }
        return null;
    }

    /**
     * HashMap iteration order is unspecified, so with several known servers any one of them may be
     * returned. The result is null when the table is empty.
     */
    Uri getFirstAvailableSsdpServerFor() {
        Uri res = null;
        synchronized (addressUcsLocker) {
            Iterator<UcsServerUrl> mapIterator = ucsServers.keySet().iterator();
            if (mapIterator.hasNext()) {
                // UCS-Client available
                res = mapIterator.next().Uri;
            }
        }
        return res;
    }

    void setSSDPUriListener(SSDPUriListener listener) {
        this.ssdpUriListener = listener;
    }

    @Override
    public void messageReceived(String message, InetAddress netAddr) {
        // Parsing and the table update run on workHandler, not on the thread that delivered the
        // message.
        workHandler.post(() -> {
            Uri res = null;
            Map<String, String> headers = parseHeaderValue(message);
            boolean somethingChanged = false;

            // The Location header counts only if it is within the first 8 header lines.
            if ((headers.size() != 0)
                    && headers.containsKey("NT".toLowerCase())
                    && Objects.equals(headers.get("NT".toLowerCase()), "ugcs:hci-server")
                    && headers.containsKey("Location".toLowerCase())) {
                Uri uri = Uri.parse(headers.get("Location".toLowerCase()));

                if ((uri.getScheme() == null) || uri.getScheme().isEmpty()
                        || (uri.getHost() == null) || uri.getHost().isEmpty()) {
                    Timber.d("Invalid location got from UCS-Client server SSDP packet");
                    return;
                }

                if (!netAddr.getHostAddress().equals(uri.getHost())) {
                    Timber.d("Host address does not equals location");
                    return;
                }

                // Добавляем/обновляем в списке найденый сервер
                if (uri.getHost() != null) {
                    synchronized (addressUcsLocker) {
                        String connectorId = headers.get("ID".toLowerCase());
                        if (connectorId == null || connectorId.isEmpty()) {
                            connectorId = uri.getHost(); // connector id not presented - use IP
                        }
                        // A refresh of a known server also returns true, so the listener receives
                        // type 1 for every valid announcement, not only for new servers.
                        if (addUcsServerUri(uri, connectorId, ucsServers)) {
                            somethingChanged = true;
                            res = uri;
                        }
                    }
                }

                if (somethingChanged) {
                    if (ssdpUriListener != null) {
                        ssdpUriListener.uriChnaged(res, 1);
                    }
                }
            }

        });
    }

    // Функция добавления сервера в список, в зависимости от случая вернет false (дубли и прочее) или true
    private boolean addUcsServerUri(Uri uri, String connectorId, Map<UcsServerUrl, Long> destList) {
        boolean doubleIpPort = false;
        boolean isNewSsdp = true;
        String doubleIpPortWith = "";
        UcsServerUrl existUrl = null;

        // Проходимся по списку. Проверяем дубли. Ищем полное совпадение.
        Iterator<Map.Entry<UcsServerUrl, Long>> mapIterator = destList.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry<UcsServerUrl, Long> entry = mapIterator.next();

            // Если пришел UUID сервера, который уже есть в списке, но с другим IP или Port
            if (entry.getKey().InstanceId.equals(connectorId) && (!Objects.equals(entry.getKey().Uri.getHost(), uri.getHost()) || (entry.getKey().Uri.getPort() != uri.getPort()))) {
                doubleIpPort = true;
                doubleIpPortWith = entry.getKey().Uri.getHost() + ":" + entry.getKey().Uri.getPort();
                break;
            }
            // Если пришел адрес сервера, который уже есть в списке
            if (Objects.equals(entry.getKey().Uri.getHost(), uri.getHost()) && (entry.getKey().Uri.getPort() == uri.getPort())
                    && (Objects.equals(entry.getKey().Uri.getScheme(), uri.getScheme()))) {
                existUrl = entry.getKey();
                // Это не новый сервер
                isNewSsdp = false;
            }
        }

        if (doubleIpPort) {
            Timber.i(uri.getHost() + ":" + uri.getPort() + " already exists with different IP or Port: " + doubleIpPortWith);
            return false;
        }

        if (isNewSsdp) {
            UcsServerUrl newServer = new UcsServerUrl();
            newServer.InstanceId = connectorId;
            newServer.Uri = uri;

            Long newTimestamp = System.currentTimeMillis();
            destList.put(newServer, newTimestamp);
            Timber.i(uri.getHost() + ":" + uri.getPort() + " added to known UCS-Client list");
            return true;
        } else if (existUrl != null) {
            // Обновляем время сервера при добавлении
            destList.put(existUrl, System.currentTimeMillis());
            return true;
        }
        return false;
    }
}
