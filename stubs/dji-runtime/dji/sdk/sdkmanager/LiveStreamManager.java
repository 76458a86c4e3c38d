// Run-time stand-in for the DJI SDK's dji.sdk.sdkmanager.LiveStreamManager (the SDK's RTMP
// publisher of the aircraft's video). The stand-in aircraft has no video encoder to publish from:
// startStream answers with an error and the stream stays stopped.
package dji.sdk.sdkmanager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LiveStreamManager {
    public static final int STATUS_STREAMING = 0;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_ERROR = -1;

    public interface OnLiveChangeListener {
        void onStatusChanged(int status);
    }

    private final Set<OnLiveChangeListener> listeners = new CopyOnWriteArraySet<>();
    private volatile String liveUrl;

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
        return false;
    }

    public int startStream() {
        for (OnLiveChangeListener listener : listeners) {
            listener.onStatusChanged(STATUS_ERROR);
        }
        return STATUS_ERROR;
    }

    public void stopStream() {
    }
}
