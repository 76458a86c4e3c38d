/*
 * Declares what the app can ask of one vehicle camera: its name and thermal flag, its lenses with
 * one active lens, the camera mode, photo settings, shooting commands and states, and its media
 * manager and rangefinder. Setters return nothing and report their outcome later through a
 * Callback. Values that change on the camera side are followed through add and remove listener
 * pairs or, for the active lens, an event. Per-lens settings live on Lens, so the active lens is
 * the way into exposure, focus and zoom.
 */
package com.dalrevo.android.domain.camera;

import com.dalrevo.android.domain.camera.settings.camera.CameraMode;
import com.dalrevo.android.domain.camera.settings.camera.PhotoAEBCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoBurstCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoTimeIntervalSettings;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.domain.media.MediaManager;
import com.dalrevo.android.domain.rangefinder.CameraRangefinder;
import com.dalrevo.common.events.EventWithArgs;

import java.util.List;
import java.util.Set;

/**
 * A camera of the vehicle: its lenses, its camera-wide settings and its shooting state.
 * Asynchronous operations report through a {@link Callback} (null on success).
 */
public interface Camera {

    /**
     * Result of an asynchronous camera operation: null on success, the cause otherwise.
     */
    interface Callback {
        void run(Exception error);
    }

    /**
     * Receives the new value of a watched camera setting or state.
     */
    interface ValueChangeListener<T> {
        void run(T newValue);
    }

    String getDisplayName();

    boolean isThermal();

    // region Lenses

    Set<Lens> getLenses();

    /**
     * One of getLenses. A lens switch is announced through getActiveLensChangedEvent, so a held
     * active lens is only current while that event is watched.
     */
    Lens getActiveLens();

    EventWithArgs<Lens> getActiveLensChangedEvent();

    Lens getThermalLens();

    // endregion

    // region Camera mode

    CameraMode getCameraMode();

    /**
     * Take the mode from getSupportedCameraModes; the shoot photo mode follows the same pairing of
     * current value, supported list and setter.
     */
    void setCameraMode(CameraMode cameraMode, Callback callback);

    List<CameraMode> getSupportedCameraModes();

    // endregion

    // region Photo settings

    ShootPhotoMode getShootPhotoMode();

    void setShootPhotoMode(ShootPhotoMode shootPhotoMode, Callback callback);

    List<ShootPhotoMode> getSupportedShootPhotoModes();

    PhotoAEBCount getPhotoAEBCount();

    void setPhotoAEBCount(PhotoAEBCount aebCount, Callback callback);

    /**
     * Each add has a matching remove for the same listener type; pass the same listener object to
     * remove it.
     */
    void addPhotoAEBCountChangeListener(ValueChangeListener<PhotoAEBCount> changeListener);

    void removePhotoAEBCountChangeListener(ValueChangeListener<PhotoAEBCount> changeListener);

    PhotoBurstCount getPhotoBurstCount();

    void setPhotoBurstCount(PhotoBurstCount photoBurstCount, Callback callback);

    void addPhotoBurstCountChangeListener(ValueChangeListener<PhotoBurstCount> changeListener);

    void removePhotoBurstCountChangeListener(ValueChangeListener<PhotoBurstCount> changeListener);

    PhotoTimeIntervalSettings getPhotoTimeIntervalSettings();

    void setPhotoTimeIntervalSettings(PhotoTimeIntervalSettings newSettings, Callback callback);

    void addPhotoTimeIntervalChangeListener(ValueChangeListener<PhotoTimeIntervalSettings> changeListener);

    void removePhotoTimeIntervalChangeListener(ValueChangeListener<PhotoTimeIntervalSettings> changeListener);

    /**
     * Takes free text, and the outcome arrives through the callback like the other setters.
     */
    void setXmpInformation(String customInformation, Callback callback);

    // endregion

    // region Shooting

    void startShootPhoto(Callback callback);

    void stopShootPhoto(Callback callback);

    void startRecordVideo(Callback callback);

    void stopRecordVideo(Callback callback);

    /**
     * Returns a boxed Boolean, so null is a possible value and unboxing it unchecked throws
     * NullPointerException; the same holds for the other shooting-state getters.
     */
    Boolean isShootingSinglePhoto();

    void addShootingSinglePhotoChangeListener(ValueChangeListener<Boolean> changeListener);

    void removeShootingSinglePhotoChangeListener(ValueChangeListener<Boolean> changeListener);

    Boolean isShootingBurstPhoto();

    void addShootingBurstPhotoChangeListener(ValueChangeListener<Boolean> changeListener);

    void removeShootingBurstPhotoChangeListener(ValueChangeListener<Boolean> changeListener);

    Boolean isShootingIntervalPhoto();

    void addShootingIntervalPhotoChangeListener(ValueChangeListener<Boolean> changeListener);

    void removeShootingIntervalPhotoChangeListener(ValueChangeListener<Boolean> changeListener);

    Boolean isStoringPhoto();

    void addStoringPhotoChangeListener(ValueChangeListener<Boolean> changeListener);

    void removeStoringPhotoChangeListener(ValueChangeListener<Boolean> changeListener);

    /**
     * Recording time has no getter; it is seen only through this listener, as a whole number of
     * seconds.
     */
    void addCurrentVideoRecordingTimeInSecondsChangeListener(ValueChangeListener<Integer> changeListener);

    void removeCurrentVideoRecordingTimeInSecondsChangeListener(ValueChangeListener<Integer> changeListener);

    // endregion

    MediaManager getMediaManager();

    CameraRangefinder getRangefinder();
}
