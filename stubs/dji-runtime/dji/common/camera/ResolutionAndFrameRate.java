// Run-time stand-in for the DJI SDK's dji.common.camera.ResolutionAndFrameRate: a video resolution
// with its frame rate.
package dji.common.camera;

import java.util.Objects;

public class ResolutionAndFrameRate {
    private final SettingsDefinitions.VideoResolution resolution;
    private final SettingsDefinitions.VideoFrameRate frameRate;

    public ResolutionAndFrameRate(SettingsDefinitions.VideoResolution resolution, SettingsDefinitions.VideoFrameRate frameRate) {
        this.resolution = resolution;
        this.frameRate = frameRate;
    }

    public SettingsDefinitions.VideoResolution getResolution() {
        return resolution;
    }

    public SettingsDefinitions.VideoFrameRate getFrameRate() {
        return frameRate;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResolutionAndFrameRate && ((ResolutionAndFrameRate) o).resolution == resolution
                && ((ResolutionAndFrameRate) o).frameRate == frameRate;
    }

    @Override
    public int hashCode() {
        return Objects.hash(resolution, frameRate);
    }
}
