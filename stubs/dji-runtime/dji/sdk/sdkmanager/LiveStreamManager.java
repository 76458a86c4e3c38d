// Run-time stand-in for the DJI SDK's dji.sdk.sdkmanager.LiveStreamManager (the SDK's RTMP
// publisher of the aircraft's video). startStream connects over TCP to the rtmp:// URL's host and
// port (1935 where the URL names none) and holds the connection until stopStream closes it. It
// publishes no video: the stand-in aircraft has no video encoder, and no RTMP message is sent. A URL
// that is not rtmp://, or a server that refuses or does not answer in time, gives STATUS_ERROR.
package dji.sdk.sdkmanager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LiveStreamManager {
    public static final int STATUS_STREAMING = 0;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_ERROR = -1;

    private static final int DEFAULT_RTMP_PORT = 1935;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    public interface OnLiveChangeListener {
        void onStatusChanged(int status);
    }

    private final Set<OnLiveChangeListener> listeners = new CopyOnWriteArraySet<>();
    private volatile String liveUrl;
    private volatile Socket connection;

    LiveStreamManager() {
    }

    public void registerListener(OnLiveChangeListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(OnLiveChangeListener listener) {
        listeners.remove(listener);
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public boolean isStreaming() {
        return connection != null;
    }

    /** Blocks until the server has taken the connection or failed; 0 once connected. */
    public synchronized int startStream() {
        close(connection);
        final Socket connected = connect(liveUrl);
        connection = connected;
        final int status = connected != null ? STATUS_STREAMING : STATUS_ERROR;
        for (OnLiveChangeListener listener : listeners) {
            listener.onStatusChanged(status);
        }
        return status;
    }

    public void stopStream() {
        final Socket connected = connection;
        connection = null;
        close(connected);
        for (OnLiveChangeListener listener : listeners) {
            listener.onStatusChanged(STATUS_STOP);
        }
    }

    private static Socket connect(String url) {
        if (url == null) {
            return null;
        }
        final URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return null;
        }
        if (!"rtmp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            return null;
        }
        final int port = uri.getPort() == -1 ? DEFAULT_RTMP_PORT : uri.getPort();
        final Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
            return socket;
        } catch (IOException | IllegalArgumentException e) {
            close(socket);
            return null;
        }
    }

    private static void close(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
            // already gone
        }
    }
}
