// Run-time stand-in for the DJI SDK's dji.common.camera.SystemState: what the stand-in camera is doing.
package dji.common.camera;

public class SystemState {
    public interface Callback {
        void onUpdate(SystemState state);
    }

    private final SettingsDefinitions.CameraMode mode;
    private final boolean shootingSinglePhoto;
    private final boolean storingPhoto;
    private final boolean recording;
    private final int currentVideoRecordingTimeInSeconds;

    public SystemState(SettingsDefinitions.CameraMode mode, boolean shootingSinglePhoto, boolean storingPhoto,
                       boolean recording, int currentVideoRecordingTimeInSeconds) {
        this.mode = mode;
        this.shootingSinglePhoto = shootingSinglePhoto;
        this.storingPhoto = storingPhoto;
        this.recording = recording;
        this.currentVideoRecordingTimeInSeconds = currentVideoRecordingTimeInSeconds;
    }

    public SettingsDefinitions.CameraMode getMode() {
        return mode;
    }

    public boolean isShootingSinglePhoto() {
        return shootingSinglePhoto;
    }

    /** The stand-in camera shoots single photos only. */
    public boolean isShootingBurstPhoto() {
        return false;
    }

    /**
     * Always false in this stub, unlike the SDK's SystemState, which reports the camera's interval
     * shooting.
     */
    public boolean isShootingIntervalPhoto() {
        return false;
    }

    public boolean isStoringPhoto() {
        return storingPhoto;
    }

    public boolean isRecording() {
        return recording;
    }

    public int getCurrentVideoRecordingTimeInSeconds() {
        return currentVideoRecordingTimeInSeconds;
    }
}
