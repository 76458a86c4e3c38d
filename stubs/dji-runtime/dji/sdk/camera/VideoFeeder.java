// Run-time stand-in for the DJI SDK's dji.sdk.camera.VideoFeeder. There is a feeder only while a
// product is connected (the SDK has none without a video link); each connected product gets its
// own, with a primary feed on MAIN_CAM and a secondary feed with no source yet, and no transcoded
// feed. Tests push H.264 data and source changes with the stand-in hooks.
package dji.sdk.camera;

import dji.common.airlink.PhysicalSource;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoFeeder {
    private static VideoFeeder instance;
    private static BaseProduct instanceProduct;

    private final StandInVideoFeed primaryVideoFeed = new StandInVideoFeed(PhysicalSource.MAIN_CAM);
    private final StandInVideoFeed secondaryVideoFeed = new StandInVideoFeed(null);
    private final Set<PhysicalSourceListener> physicalSourceListeners = new CopyOnWriteArraySet<>();

    public interface VideoDataListener {
        void onReceive(byte[] videoBuffer, int size);
    }

    public interface PhysicalSourceListener {
        void onChange(VideoFeed videoFeed, PhysicalSource newPhysicalSource);
    }

    public interface VideoFeed {
        PhysicalSource getVideoSource();

        boolean addVideoDataListener(VideoDataListener listener);

        boolean removeVideoDataListener(VideoDataListener listener);
    }

    private VideoFeeder() {
    }

    public static synchronized VideoFeeder getInstance() {
        final BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (product == null) {
            return null;
        }
        if (instance == null || instanceProduct != product) {
            instance = new VideoFeeder();
            instanceProduct = product;
        }
        return instance;
    }

    public VideoFeed getPrimaryVideoFeed() {
        return primaryVideoFeed;
    }

    public VideoFeed getSecondaryVideoFeed() {
        return secondaryVideoFeed;
    }

    public VideoFeed provideTranscodedVideoFeed() {
        return null;
    }

    /**
     * This and isFetchKeyFrameNeeded are fixed at false here; the SDK answers per connected
     * product.
     */
    public boolean isLensDistortionCalibrationNeeded() {
        return false;
    }

    public boolean isFetchKeyFrameNeeded() {
        return false;
    }

    public void addPhysicalSourceListener(PhysicalSourceListener listener) {
        physicalSourceListeners.add(listener);
    }

    public void removePhysicalSourceListener(PhysicalSourceListener listener) {
        physicalSourceListeners.remove(listener);
    }

    // ---- stand-in hooks (not SDK members) ----

    /** The aircraft sends these bytes on the feed, as its data listeners receive them. */
    public void standInSend(VideoFeed feed, byte[] data) {
        for (VideoDataListener listener : ((StandInVideoFeed) feed).listeners) {
            listener.onReceive(data, data.length);
        }
    }

    /** The feed now carries this source; the physical source listeners are told. */
    public void standInSetSource(VideoFeed feed, PhysicalSource source) {
        ((StandInVideoFeed) feed).source = source;
        for (PhysicalSourceListener listener : physicalSourceListeners) {
            listener.onChange(feed, source);
        }
    }

    private static final class StandInVideoFeed implements VideoFeed {
        private final Set<VideoDataListener> listeners = new CopyOnWriteArraySet<>();
        private volatile PhysicalSource source;

        private StandInVideoFeed(PhysicalSource source) {
            this.source = source;
        }

        @Override
        public PhysicalSource getVideoSource() {
            return source;
        }

        @Override
        public boolean addVideoDataListener(VideoDataListener listener) {
            return listeners.add(listener);
        }

        @Override
        public boolean removeVideoDataListener(VideoDataListener listener) {
            return listeners.remove(listener);
        }
    }
}
