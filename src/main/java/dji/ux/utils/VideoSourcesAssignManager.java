/*
 * A singleton picks which physical camera feeds the OcuSync link's primary and secondary video
 * channels, based on which cameras are connected. It tells registered listeners when the link
 * accepts the choice. Callers use updateSources, which debounces through a main-looper Handler, so
 * a burst of calls leads to one dealUpdateSources run on the main thread. That run fires an
 * AirLinkKey action, and only its success callback notifies listeners. A failure leaves listeners
 * untold.
 */
package dji.ux.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dji.common.airlink.PhysicalSource;
import dji.common.error.DJIError;
import dji.keysdk.AirLinkKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.List;

public class VideoSourcesAssignManager {
    private static final int UPDATE_SOURCES_MSG = 1;
    /**
     * The debounce window, in milliseconds, between the last updateSources call and the work being
     * done.
     */
    private static final long UPDATE_SOURCES_MSG_DELAY = 150L;
    /**
     * A plain ArrayList. Adding the same listener twice notifies it twice, and removeListener
     * drops one occurrence. A listener must not add or remove listeners inside onSourceChanged
     * while notifyListeners is iterating.
     */
    private List<VideoSourceListener> videoSourceListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so dealUpdateSources runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SOURCES_MSG:
                    dealUpdateSources();
                    break;
            }
        }
    };

    private static final VideoSourcesAssignManager instance = new VideoSourcesAssignManager();

    private VideoSourcesAssignManager() {

    }

    public static synchronized VideoSourcesAssignManager getInstance() {
        return instance;
    }

    public void addListener(VideoSourceListener listener) {
        if (listener != null) {
            videoSourceListeners.add(listener);
        }
    }

    private void notifyListeners() {
        for (VideoSourceListener listener : videoSourceListeners) {
            listener.onSourceChanged();
        }
    }

    public void removeListener(VideoSourceListener listener) {
        videoSourceListeners.remove(listener);
    }

    public void updateSources() {
        // Any pending run is cancelled and the timer restarts. With calls at 0 ms and 100 ms, one
        // update runs at 250 ms.
        if(mainHandler.hasMessages(UPDATE_SOURCES_MSG)) {
            mainHandler.removeMessages(UPDATE_SOURCES_MSG);
        }
        mainHandler.sendEmptyMessageDelayed(UPDATE_SOURCES_MSG, UPDATE_SOURCES_MSG_DELAY);
    }


    public void dealUpdateSources() {
        // With no KeyManager the action cannot be sent, so nothing is assigned and no listener is
        // notified.
        if (KeyManager.getInstance() == null) {
            return;
        }
        // If the product is not an Aircraft, both channels are sent as UNKNOWN.
        PhysicalSource newPrimaryChannelSource = PhysicalSource.UNKNOWN;
        PhysicalSource newSecondaryChannelSource = PhysicalSource.UNKNOWN;
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (product instanceof Aircraft) {
            Camera leftCamera = product.getCameraWithComponentIndex(0);
            Camera rightCamera = product.getCameraWithComponentIndex(1);
            Camera topCamera = product.getCameraWithComponentIndex(4);

            //左、右、top
            if (leftCamera != null && leftCamera.isConnected()) {
                newPrimaryChannelSource = PhysicalSource.LEFT_CAM;
                if (rightCamera != null && rightCamera.isConnected()) {
                    newSecondaryChannelSource = PhysicalSource.RIGHT_CAM;
                } else if (topCamera != null && topCamera.isConnected()) {
                    newSecondaryChannelSource = PhysicalSource.TOP_CAM;
                } else {
                    newSecondaryChannelSource = PhysicalSource.FPV_CAM;
                }
            } else if (rightCamera != null && rightCamera.isConnected()) {
                newPrimaryChannelSource = PhysicalSource.RIGHT_CAM;
                if (topCamera != null && topCamera.isConnected()) {
                    newSecondaryChannelSource = PhysicalSource.TOP_CAM;
                } else {
                    newSecondaryChannelSource = PhysicalSource.FPV_CAM;
                }
            } else if (topCamera != null && topCamera.isConnected()) {
                newPrimaryChannelSource = PhysicalSource.TOP_CAM;
                newSecondaryChannelSource = PhysicalSource.FPV_CAM;
            } else {
                // With no camera connected, FPV is primary and the secondary channel is sent as
                // UNKNOWN.
                newPrimaryChannelSource = PhysicalSource.FPV_CAM;
            }
        }
        AirLinkKey assignSourceKey = AirLinkKey.createOcuSyncLinkKey(AirLinkKey.ASSIGN_SOURCE_TO_PRIMARY_CHANNEL);
        // The two sources are passed as the action's arguments, primary first, then secondary.
        KeyManager.getInstance().performAction(assignSourceKey, new ActionCallback() {

            @Override
            public void onSuccess() {
                // Listeners hear of a change only when the link accepts the assignment. They
                // re-read the state themselves, since no source is passed to them.
                notifyListeners();
            }

            @Override
            public void onFailure(DJIError djiError) {

            }
        }, newPrimaryChannelSource, newSecondaryChannelSource);
    }

    public interface VideoSourceListener {
        void onSourceChanged();
    }
}
