// Run-time stand-in for the DJI SDK's dji.sdk.airlink.OcuSyncLink: the OcuSync kind of a stand-in
// aircraft's air link (see AirLink). It chooses the sources the video feeds carry (VideoFeeder).
package dji.sdk.airlink;

import dji.common.airlink.PhysicalSource;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.VideoFeeder;

public class OcuSyncLink {
    OcuSyncLink() {
    }

    /** The primary feed carries the first source, the secondary feed the second one. */
    public void assignSourceToPrimaryChannel(PhysicalSource primarySource, PhysicalSource secondarySource,
                                             CommonCallbacks.CompletionCallback callback) {
        final VideoFeeder feeder = VideoFeeder.getInstance();
        if (feeder == null) {
            callback.onResult(DJIError.COMMON_DISCONNECTED);
            return;
        }
        if (primarySource == null || secondarySource == null || primarySource == secondarySource) {
            callback.onResult(DJIError.COMMON_PARAM_INVALID);
            return;
        }
        if (feeder.getPrimaryVideoFeed().getVideoSource() != primarySource) {
            feeder.standInSetSource(feeder.getPrimaryVideoFeed(), primarySource);
        }
        if (feeder.getSecondaryVideoFeed().getVideoSource() != secondarySource) {
            feeder.standInSetSource(feeder.getSecondaryVideoFeed(), secondarySource);
        }
        callback.onResult(null);
    }
}
