// Run-time stand-in for the DJI SDK's dji.sdk.camera.Camera: the stand-in aircraft's camera. It
// keeps its mode and photo settings, shoots single photos (reporting the new file to the media
// file callback and its state to the system state callback) and records video. Its lens settings
// are a StandInLensSettings; its SD card holds the photos shot since it was last formatted.
package dji.sdk.camera;

import dji.common.camera.CameraVideoStreamSource;
import dji.common.camera.SettingsDefinitions;
import dji.common.camera.SystemState;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseComponent;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;
import standin.dji.StandInLensSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Camera extends BaseComponent {
    public static final String DisplayNameMavic2ZoomCamera = "Mavic 2 Zoom Camera";
    public static final String DisplayNameMavic2EnterpriseDual_VL = "Mavic 2 Enterprise Dual Visual Camera";
    public static final String DisplayNameMavic2EnterpriseDual_IR = "Mavic 2 Enterprise Dual Thermal Camera";
    public static final String DisplayNameZenmuseH20 = "Zenmuse H20";
    public static final String DisplayNameZenmuseH20T = "Zenmuse H20T";
    public static final String DisplayNameZenmuseH20N = "Zenmuse H20N";
    public static final String DisplayNameMavic2EnterpriseAdvancedCamera = "Mavic 2 Enterprise Advanced Camera";

    private static final SettingsDefinitions.ShootPhotoMode[] SHOOT_PHOTO_MODES = {
            SettingsDefinitions.ShootPhotoMode.SINGLE,
            SettingsDefinitions.ShootPhotoMode.BURST,
            SettingsDefinitions.ShootPhotoMode.AEB,
            SettingsDefinitions.ShootPhotoMode.INTERVAL
    };

    /**
     * Card size and photo size are fixed rather than read from a card: 30436 / 8 allows 3804
     * photos, after which 4 MB remain and startShootPhoto fails.
     */
    private static final int SD_CARD_TOTAL_MB = 30436;
    private static final int PHOTO_SIZE_MB = 8;

    private final String displayName;
    private final List<Lens> lenses;
    private final Capabilities capabilities = new Capabilities();
    private final StandInLensSettings lensSettings = new StandInLensSettings(param -> CameraKey.create(param, getIndex()));

    private SettingsDefinitions.CameraMode mode = SettingsDefinitions.CameraMode.SHOOT_PHOTO;
    private SettingsDefinitions.ShootPhotoMode shootPhotoMode = SettingsDefinitions.ShootPhotoMode.SINGLE;
    private SettingsDefinitions.FlatCameraMode flatMode = SettingsDefinitions.FlatCameraMode.PHOTO_SINGLE;
    private SettingsDefinitions.PhotoAEBCount photoAEBCount = SettingsDefinitions.PhotoAEBCount.AEB_COUNT_3;
    private SettingsDefinitions.PhotoBurstCount photoBurstCount = SettingsDefinitions.PhotoBurstCount.BURST_COUNT_3;
    private SettingsDefinitions.PhotoTimeIntervalSettings photoTimeIntervalSettings =
            new SettingsDefinitions.PhotoTimeIntervalSettings(255, 2);
    private CameraVideoStreamSource videoStreamSource = CameraVideoStreamSource.DEFAULT;
    private boolean recording;
    private int photoCount;
    private int storedPhotos;
    private String mediaFileCustomInformation;
    private SystemState.Callback systemStateCallback;
    private MediaFile.Callback mediaFileCallback;

    public Camera(int index, String displayName, List<Lens> lenses) {
        // Serial number and firmware version are fixed strings, the serial built from the index,
        // for example STANDIN-CAMERA-0001 for index 1.
        super(index, "STANDIN-CAMERA-000" + index, "01.00.0000");
        this.displayName = displayName;
        this.lenses = Collections.unmodifiableList(new ArrayList<>(lenses));
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isMultiLensCameraSupported() {
        return !lenses.isEmpty();
    }

    public List<Lens> getLenses() {
        return lenses;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    /** The stand-in camera offers no media manager. */
    public MediaManager getMediaManager() {
        return null;
    }

    public synchronized void setSystemStateCallback(SystemState.Callback callback) {
        this.systemStateCallback = callback;
        reportSystemState(false, false);
    }

    public synchronized void setMediaFileCallback(MediaFile.Callback callback) {
        this.mediaFileCallback = callback;
    }

    public synchronized void setMode(SettingsDefinitions.CameraMode mode, CommonCallbacks.CompletionCallback callback) {
        this.mode = mode;
        KeyManager.getInstance().standInPush(CameraKey.create(CameraKey.MODE, getIndex()), mode);
        reportSystemState(false, false);
        callback.onResult(null);
    }

    public synchronized void getMode(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.CameraMode> callback) {
        callback.onSuccess(mode);
    }

    public synchronized void setFlatMode(SettingsDefinitions.FlatCameraMode flatMode, CommonCallbacks.CompletionCallback callback) {
        this.flatMode = flatMode;
        KeyManager.getInstance().standInPush(CameraKey.create(CameraKey.FLAT_CAMERA_MODE, getIndex()), flatMode);
        callback.onResult(null);
    }

    public synchronized void getFlatMode(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.FlatCameraMode> callback) {
        callback.onSuccess(flatMode);
    }

    public synchronized void setShootPhotoMode(SettingsDefinitions.ShootPhotoMode shootPhotoMode, CommonCallbacks.CompletionCallback callback) {
        this.shootPhotoMode = shootPhotoMode;
        KeyManager.getInstance().standInPush(CameraKey.create(CameraKey.SHOOT_PHOTO_MODE, getIndex()), shootPhotoMode);
        callback.onResult(null);
    }

    public synchronized void getShootPhotoMode(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.ShootPhotoMode> callback) {
        callback.onSuccess(shootPhotoMode);
    }

    /**
     * The AEB count, like the burst count and interval settings below, is only stored: it changes
     * neither how many photos a shot takes nor any key value.
     */
    public synchronized void setPhotoAEBCount(SettingsDefinitions.PhotoAEBCount count, CommonCallbacks.CompletionCallback callback) {
        this.photoAEBCount = count;
        callback.onResult(null);
    }

    public synchronized void getPhotoAEBCount(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.PhotoAEBCount> callback) {
        callback.onSuccess(photoAEBCount);
    }

    public synchronized void setPhotoBurstCount(SettingsDefinitions.PhotoBurstCount count, CommonCallbacks.CompletionCallback callback) {
        this.photoBurstCount = count;
        callback.onResult(null);
    }

    public synchronized void getPhotoBurstCount(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.PhotoBurstCount> callback) {
        callback.onSuccess(photoBurstCount);
    }

    public synchronized void setPhotoTimeIntervalSettings(SettingsDefinitions.PhotoTimeIntervalSettings settings, CommonCallbacks.CompletionCallback callback) {
        this.photoTimeIntervalSettings = settings;
        callback.onResult(null);
    }

    public synchronized void getPhotoTimeIntervalSettings(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.PhotoTimeIntervalSettings> callback) {
        callback.onSuccess(photoTimeIntervalSettings);
    }

    public synchronized void setCameraVideoStreamSource(CameraVideoStreamSource source, CommonCallbacks.CompletionCallback callback) {
        this.videoStreamSource = source;
        callback.onResult(null);
    }

    public synchronized void getCameraVideoStreamSource(CommonCallbacks.CompletionCallbackWith<CameraVideoStreamSource> callback) {
        callback.onSuccess(videoStreamSource);
    }

    /**
     * The text is only kept for standInMediaFileCustomInformation; no file carries it.
     */
    public synchronized void setMediaFileCustomInformation(String information, CommonCallbacks.CompletionCallback callback) {
        this.mediaFileCustomInformation = information;
        callback.onResult(null);
    }

    /** The stand-in camera has a fixed focus: no focus target can be set on it. */
    public boolean isAdjustableFocalPointSupported() {
        return false;
    }

    /** The stand-in camera is a visual camera: display and picture-in-picture settings are refused. */
    public boolean isThermalCamera() {
        return false;
    }

    public void setDisplayMode(SettingsDefinitions.DisplayMode displayMode, CommonCallbacks.CompletionCallback callback) {
        callback.onResult(DJIError.COMMON_UNSUPPORTED);
    }

    public void setPIPPosition(SettingsDefinitions.PIPPosition position, CommonCallbacks.CompletionCallback callback) {
        callback.onResult(DJIError.COMMON_UNSUPPORTED);
    }

    /** Shoots one photo in SHOOT_PHOTO mode; any other mode is refused. */
    public void startShootPhoto(CommonCallbacks.CompletionCallback callback) {
        final MediaFile.Callback fileCallback;
        final MediaFile file;
        synchronized (this) {
            // Only the camera mode is checked; in BURST, AEB or INTERVAL shoot-photo mode this
            // still takes exactly one photo.
            if (mode != SettingsDefinitions.CameraMode.SHOOT_PHOTO) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            if (sdCardRemainingMB() < PHOTO_SIZE_MB) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            // Shooting and storing are reported true and then false within this one call, so a
            // state callback sees the whole shot at once.
            reportSystemState(true, true);
            photoCount++;
            storedPhotos++;
            pushSdCardState();
            file = new MediaFile(String.format(Locale.ROOT, "DJI_%04d.JPG", photoCount), MediaFile.MediaType.JPEG,
                    System.currentTimeMillis());
            reportSystemState(false, false);
            fileCallback = mediaFileCallback;
        }
        callback.onResult(null);
        if (fileCallback != null) {
            fileCallback.onNewFile(file);
        }
    }

    /**
     * Does nothing and always succeeds, as no interval or burst shooting ever runs here.
     */
    public synchronized void stopShootPhoto(CommonCallbacks.CompletionCallback callback) {
        callback.onResult(null);
    }

    public synchronized void startRecordVideo(CommonCallbacks.CompletionCallback callback) {
        if (mode != SettingsDefinitions.CameraMode.RECORD_VIDEO || recording) {
            callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        // Recording writes nothing to the SD card, so the remaining space and capture count stay
        // as they were.
        recording = true;
        reportSystemState(false, false);
        callback.onResult(null);
    }

    public synchronized void stopRecordVideo(CommonCallbacks.CompletionCallback callback) {
        if (!recording) {
            callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        recording = false;
        reportSystemState(false, false);
        callback.onResult(null);
    }

    /** Deletes every file on the SD card; refused while recording. */
    public void formatSDCard(CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            if (recording) {
                callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            // Only the stored-photo count is cleared, which frees the whole card again.
            storedPhotos = 0;
            pushSdCardState();
        }
        callback.onResult(null);
    }

    // ---- stand-in hooks (not SDK members) ----

    public synchronized int standInPhotoCount() {
        return photoCount;
    }

    public synchronized String standInMediaFileCustomInformation() {
        return mediaFileCustomInformation;
    }

    /** Pushes the camera's key values as the SDK does once the camera connects. */
    public synchronized void standInPushState() {
        final KeyManager keyManager = KeyManager.getInstance();
        keyManager.standInPush(CameraKey.create(CameraKey.MODE, getIndex()), mode);
        keyManager.standInPush(CameraKey.create(CameraKey.SHOOT_PHOTO_MODE, getIndex()), shootPhotoMode);
        keyManager.standInPush(CameraKey.create(CameraKey.SHOOT_PHOTO_MODE_RANGE, getIndex()), SHOOT_PHOTO_MODES.clone());
        keyManager.standInPush(CameraKey.create(CameraKey.FLAT_CAMERA_MODE, getIndex()), flatMode);
        pushSdCardState();
        lensSettings.serve();
    }

    private int sdCardRemainingMB() {
        return SD_CARD_TOTAL_MB - storedPhotos * PHOTO_SIZE_MB;
    }

    private void pushSdCardState() {
        final KeyManager keyManager = KeyManager.getInstance();
        keyManager.standInPush(CameraKey.create(CameraKey.SDCARD_IS_INSERTED, getIndex()), true);
        keyManager.standInPush(CameraKey.create(CameraKey.SDCARD_TOTAL_SPACE_IN_MB, getIndex()), SD_CARD_TOTAL_MB);
        keyManager.standInPush(CameraKey.create(CameraKey.SDCARD_REMAINING_SPACE_IN_MB, getIndex()), sdCardRemainingMB());
        keyManager.standInPush(CameraKey.create(CameraKey.SDCARD_AVAILABLE_CAPTURE_COUNT, getIndex()), (long) (sdCardRemainingMB() / PHOTO_SIZE_MB));
    }

    private void reportSystemState(boolean shooting, boolean storing) {
        final SystemState.Callback callback = systemStateCallback;
        if (callback != null) {
            callback.onUpdate(new SystemState(mode, shooting, storing, recording, 0));
        }
    }
}
