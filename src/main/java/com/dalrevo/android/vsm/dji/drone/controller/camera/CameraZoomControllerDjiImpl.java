/*
 * Tracks the main camera's active lens to decide whether it offers optical zoom, hybrid zoom or
 * none, and turns caller requests into focal-length commands on that lens. The constructor
 * subscribes to main-camera changes. Each camera change re-subscribes to that camera's active-lens
 * changes, and each lens change re-subscribes to that lens's focal-length event. Focal-length
 * reports go through setFocalLength, which clamps them to the spec range, stores them and passes
 * them to the value listener, vehicle telemetry and the media streamer. Support listeners are told
 * the support state each time the zoom type is set.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import android.graphics.PointF;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.lens.HybridZoomSpec;
import com.dalrevo.android.domain.camera.settings.lens.OpticalZoomSpec;
import com.dalrevo.android.domain.camera.settings.lens.ZoomDirection;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.vsm.drone.CameraZoomController;
import com.dalrevo.common.Preconditions;
import com.dalrevo.common.events.EventSubscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.Unit;

import timber.log.Timber;

public class CameraZoomControllerDjiImpl implements CameraZoomController {

    private final MediaStreamerContainer mediaStreamerContainer;

    private final VehicleModelContainer vehicleModelContainer;

    /**
     * Single value listener; it is replaced by setValueChangeListener and receives focal lengths
     * scaled down by 10.
     */
    private ListenerValuesChange listenerValuesChange = null;

    /**
     * Each support listener is told isSupported() when added and again on every updateZoomType
     * call. Removal uses List.remove, so only the first equal entry is removed.
     */
    private List<ListenerSupportChange> listenerSupportChangesList = new ArrayList<>();

    /**
     * Starts as NONE, so isSupported() stays false until a lens with a usable zoom spec is found.
     */
    private ZoomType zoomType = ZoomType.NONE;

    /**
     * The getters read only the spec that matches zoomType.
     */
    private OpticalZoomSpec opticalZoomSpec;
    private HybridZoomSpec hybridZoomSpec;

    /**
     * Keeps updated version of focal length value of main camera
     */
    private int zoomFocalLength;

    /**
     * Floor for the hybrid step in setZoom, so a zero or negative step is never used as the
     * divisor.
     */
    private static final double MINIMUM_FOCAL_LENGTH_STEP = 0.1;

    private static final ScheduledExecutorService WORKER =
            Executors.newSingleThreadScheduledExecutor();

    private CameraService cameraService;

    /**
     * The main camera's active-lens subscription and the zoom lens's focal-length subscription;
     * each is dropped before another camera or lens is taken.
     */
    private EventSubscription activeLensSubscription = EventSubscription.getEMPTY();
    private EventSubscription focalLengthSubscription = EventSubscription.getEMPTY();

    public CameraZoomControllerDjiImpl(
            MediaStreamerContainer mediaStreamerContainer,
            CameraService cameraService,
            VehicleModelContainer vehicleModelContainer
    ) {
        this.mediaStreamerContainer = mediaStreamerContainer;
        this.vehicleModelContainer = vehicleModelContainer;
        this.cameraService = cameraService;

        // Registers before the first init so that later main-camera swaps re-run init. The direct
        // call then picks up the camera already present, which may be null.
        cameraService.getMainCameraChangedEvent().plusAssign(this::init);
        init(cameraService.getMainCamera());
    }

    @Override
    public void setValueChangeListener(ListenerValuesChange listenerValuesChange) {
        this.listenerValuesChange = listenerValuesChange;

        // The new listener gets the current value at once, scaled down by 10 (e.g. 240 is reported
        // as 24.0); null clears the listener.
        if (listenerValuesChange != null) {
            listenerValuesChange.onFocalLengthChange(getRoundedFocalLength() / 10F);
        }
    }

    @Override
    public void subscribeForSupportChange(ListenerSupportChange listenerSupportChange) {
        listenerSupportChangesList.add(listenerSupportChange);

        // The new subscriber gets the current support state at once instead of waiting for the
        // next zoom-type change.
        listenerSupportChange.onSupportedChange(isSupported());
    }

    @Override
    public void unsubscribeForSupportChange(ListenerSupportChange listenerSupportChange) {
        listenerSupportChangesList.remove(listenerSupportChange);
    }

    /**
     * Notifies the value change listener about the current focal length
     */
    @Override
    public void updateFocalLength() {
        // Re-sends the rounded, scaled stored value without reading the lens again.
        if (listenerValuesChange != null) {
            listenerValuesChange.onFocalLengthChange(getRoundedFocalLength() / 10F);
        }
    }

    @Override
    public ListenerValuesChange getListener() {
        return listenerValuesChange;
    }

    /**
     * Snaps zoomFocalLength to the nearest step above the current spec's minimum. With min 240,
     * step 10 and 287 stored, (287-240)/10 = 4.7 rounds to 5, giving 290. When the type is NONE,
     * or any spec value is 0, the stored value is returned unchanged.
     */
    private Integer getRoundedFocalLength() {
        int fs = 0;
        int minFl = 0;
        int maxFl = 0;
        if (zoomType.equals(ZoomType.OPTICAL)) {
            fs = opticalZoomSpec.getFocalLengthStep();
            minFl = opticalZoomSpec.getMinFocalLength();
            maxFl = opticalZoomSpec.getMaxFocalLength();
        } else if (zoomType.equals(ZoomType.HYBRID)) {
            fs = hybridZoomSpec.getFocalLengthStep();
            minFl = hybridZoomSpec.getMinHybridFocalLength();
            maxFl = hybridZoomSpec.getMaxHybridFocalLength();
        }

        if (0 == fs || 0 == minFl || 0 == maxFl) {
            return zoomFocalLength;
        }

        return minFl + fs * (int) Math.round((zoomFocalLength - minFl) / (double) fs);
    }

    /**
     * Handles focal-length reports. It clamps the value to the spec's range, checking the optical
     * spec first when both are set, publishes the zoom ratio, stores the value, then publishes the
     * rounded value. With no spec set, the value is stored and published unclamped.
     */
    private void setFocalLength(int newFocalLength) {
        if (opticalZoomSpec != null) {
            if (newFocalLength > opticalZoomSpec.getMaxFocalLength()) {
                newFocalLength = opticalZoomSpec.getMaxFocalLength();
            }
            if (newFocalLength < opticalZoomSpec.getMinFocalLength()) {
                newFocalLength = opticalZoomSpec.getMinFocalLength();
            }

            // The ratio is the clamped focal length over the minimum; for example, 480 with a 240
            // minimum gives 2.0.
            vehicleModelContainer.TelemetryUpdated(
                    "camera_zoom",
                    (float) newFocalLength / opticalZoomSpec.getMinFocalLength()
            );
        } else if (hybridZoomSpec != null) {
            if (newFocalLength > hybridZoomSpec.getMaxHybridFocalLength()) {
                newFocalLength = hybridZoomSpec.getMaxHybridFocalLength();
            }
            if (newFocalLength < hybridZoomSpec.getMinHybridFocalLength()) {
                newFocalLength = hybridZoomSpec.getMinHybridFocalLength();
            }

            vehicleModelContainer.TelemetryUpdated(
                    "camera_zoom",
                    (float) newFocalLength / hybridZoomSpec.getMinHybridFocalLength()
            );
        }

        // Stored before rounding, so getZoomCurrentFocalLength returns this unrounded but clamped
        // number.
        zoomFocalLength = newFocalLength;

        // The same scaled value goes to the listener, vehicle telemetry and the media streamer, so
        // all three agree.
        float focalLength = getRoundedFocalLength() / 10F;
        if (listenerValuesChange != null) {
            listenerValuesChange.onFocalLengthChange(focalLength);
        }

        vehicleModelContainer.TelemetryUpdated(
                "camera_focal_length",
                focalLength
        );

        mediaStreamerContainer.FeedTelemetry(
                MediaStreamer.TelemetryType.FOCAL_LENGTH,
                (double) focalLength,
                true
        );
    }

    /**
     * Returns Unit because it also serves as the handler for main-camera changes. It drops the
     * previous camera's lens subscription before taking the new camera; a null camera resets the
     * zoom state.
     */
    private Unit init(Camera camera) {
        activeLensSubscription.unsubscribe();
        if (camera != null) {
            Lens lens = camera.getActiveLens();

            initLens(camera, lens);

            // The lambda captures this camera, so each lens change is checked against the camera
            // it came from.
            activeLensSubscription = camera.getActiveLensChangedEvent().subscribe2(newActiveLens -> {
                initLens(camera, newActiveLens);
            });
        } else {
            initLens(null, null);
        }

        return Unit.INSTANCE;
    }

    /**
     * A null lens clears both specs and the focal-length subscription. A non-null lens is used
     * only if it is still the camera's active lens, so an outdated change event is ignored.
     */
    private void initLens(Camera camera, Lens lens) {
        if (lens == null) {
            focalLengthSubscription.unsubscribe();
            updateZoomType(ZoomType.NONE);

            hybridZoomSpec = null;
            opticalZoomSpec = null;
        } else if (camera != null && lens == camera.getActiveLens()) {
            initZoom(lens);
        }
    }

    /**
     * Drops the old lens's focal-length subscription first, so that lens can no longer call
     * setFocalLength. Optical zoom is preferred; hybrid is tried only if optical is unsupported or
     * has no spec.
     */
    private void initZoom(Lens lens) {
        focalLengthSubscription.unsubscribe();
        if (!tryInitOptical(lens)) {
            if (!tryInitHybrid(lens)) {
                updateZoomType(ZoomType.NONE);
            }
        }
    }

    /**
     * Returns true only when optical zoom is supported and its spec is non-null. On success it
     * publishes the current focal length, if known, and subscribes to later changes.
     */
    private boolean tryInitOptical(Lens lens) {
        boolean opticalZoomSupported = lens.isOpticalZoomSupported();
        if (opticalZoomSupported) {
            Timber.i("IS_OPTICAL_ZOOM_SUPPORTED = true");

            opticalZoomSpec = lens.getOpticalZoomSpec();

            // The field already holds the null spec here, so a failed optical attempt leaves no
            // earlier optical spec behind for the hybrid path.
            if (opticalZoomSpec == null) {
                Timber.e("Optical zoom is supported, but spec is null");

                return false;
            }

            // Set once the spec is there: the support listeners read it at once, on another thread.
            updateZoomType(ZoomType.OPTICAL);

            Timber.i(
                    "OpticalZoomSpec minFL = %d maxFL = %d step = %d",
                    opticalZoomSpec.getMinFocalLength(),
                    opticalZoomSpec.getMaxFocalLength(),
                    opticalZoomSpec.getFocalLengthStep()
            );

            // The focal length may be unknown (null); listeners then wait for the first change
            // event.
            Integer focalLength = lens.getOpticalZoomFocalLength();
            if (focalLength != null) {
                setFocalLength(focalLength);
            }

            focalLengthSubscription = lens.getOpticalFocalLengthChangedEvent().subscribe2(this::setFocalLength);

            return true;
        } else {
            Timber.i("IS_OPTICAL_ZOOM_SUPPORTED = false");

            return false;
        }
    }

    /**
     * Mirrors tryInitOptical for hybrid zoom, using the hybrid focal-length getters and event.
     */
    private boolean tryInitHybrid(Lens lens) {
        boolean hybridZoomSupported = lens.isHybridZoomSupported();
        if (hybridZoomSupported) {
            Timber.i("IS_HYBRID_ZOOM_SUPPORTED = true");

            hybridZoomSpec = lens.getHybridZoomSpec();

            if (hybridZoomSpec == null) {
                Timber.e("Hybryd zoom is supported, but spec is null");

                return false;
            }

            updateZoomType(ZoomType.HYBRID);
            // Cleared because setFocalLength checks the optical spec first; with it null, clamping
            // uses the hybrid range.
            opticalZoomSpec = null;

            Timber.i(
                    "HybridZoomSpec minFL = %d maxFL = %d step = %d",
                    hybridZoomSpec.getMinHybridFocalLength(),
                    hybridZoomSpec.getMaxHybridFocalLength(),
                    hybridZoomSpec.getFocalLengthStep()
            );

            Integer focalLength = lens.getHybridZoomFocalLength();
            if (focalLength != null) {
                setFocalLength(focalLength);
            }

            focalLengthSubscription = lens.getHybridFocalLengthChangedEvent().subscribe2(this::setFocalLength);

            return true;
        } else {
            Timber.i("IS_HYBRID_ZOOM_SUPPORTED = false");

            return false;
        }
    }

    @Override
    public boolean isSupported() {
        return !zoomType.equals(ZoomType.NONE);
    }

    @Override
    public void startContinuousZoom(double absoluteSpeed, ZoomDirection direction) {
        // Throws on zero or negative speed even when zoom is unsupported, because this check runs
        // first.
        Preconditions.checkArgument(absoluteSpeed > 0, "The argument must be greater than 0: 'absoluteSpeed'.");

        if (!isSupported()) {
            return;
        }

        Camera camera = cameraService.getMainCamera();
        if (camera == null) {
            Timber.w("Camera is not connected");

            return;
        }

        // The sign carries the direction: ZOOM_IN keeps the speed positive, and any other
        // direction negates it, so 0.5 becomes -0.5.
        double speed = !direction.equals(ZoomDirection.ZOOM_IN)
                ? -absoluteSpeed
                : absoluteSpeed;

        // Errors are only logged; the resulting focal-length changes arrive through the lens
        // subscription.
        camera.getActiveLens().startContinuousOpticalZoom(direction, speed, djiError -> {
            if (djiError != null) {
                Timber.e(djiError, "startContinuousOpticalZoom ERROR");
            }
        });
    }

    @Override
    public void stopContinuousZoom() {
        if (!isSupported()) {
            return;
        }

        Camera camera = cameraService.getMainCamera();
        if (camera == null) {
            Timber.w("Camera is not connected");

            return;
        }

        camera.getActiveLens().stopContinuousOpticalZoom(djiError -> {
            if (djiError != null) {
                Timber.e(djiError, "stopContinuousOpticalZoom ERROR");
            }
        });
    }

    /**
     * Nothing happens when zoom is unsupported or there is no main camera. Otherwise the requested
     * focal length is fitted to the current spec and sent to the active lens, and failures are
     * only logged.
     */
    @Override
    public void setZoom(int focalLength) {
        if (!isSupported()) {
            return;
        }

        Timber.i("setZoomOpticalZoom to (%d)", focalLength);

        Camera camera = cameraService.getMainCamera();
        if (camera == null) {
            Timber.w("Camera is not connected");

            return;
        }

        if (zoomType.equals(ZoomType.OPTICAL)) {
            // Integer division floors the value to a multiple of the step, then the loops move it
            // into range. With step 10, min 240 and max 1200, 287 becomes 280, and 100 stays 100
            // and then climbs to 240.
            int adaptedZoom = focalLength
                    / opticalZoomSpec.getFocalLengthStep()
                    * opticalZoomSpec.getFocalLengthStep();
            while (adaptedZoom < opticalZoomSpec.getMinFocalLength()) {
                adaptedZoom += opticalZoomSpec.getFocalLengthStep();
            }
            while (adaptedZoom > opticalZoomSpec.getMaxFocalLength()) {
                adaptedZoom -= opticalZoomSpec.getFocalLengthStep();
            }
            if (focalLength != adaptedZoom) {
                Timber.i("setZoomOpticalZoom to adopted value %d", adaptedZoom);
            }

            // On the optical path, the new value is published only when the lens's focal-length
            // event reports it.
            camera.getActiveLens().setOpticalZoomFocalLength(
                    adaptedZoom,
                    djiError -> {
                        if (djiError != null) {
                            Timber.e(djiError, "Fail to set a optical zoom focal length");
                        }
                    }
            );
        } else if (zoomType.equals(ZoomType.HYBRID)) {
            double focalLengthStep = hybridZoomSpec.getFocalLengthStep();

            if (focalLengthStep <= MINIMUM_FOCAL_LENGTH_STEP) {
                focalLengthStep = MINIMUM_FOCAL_LENGTH_STEP;
            }

            // Offset from the hybrid minimum, truncated to an int.
            int initialZoom = (int) ((focalLength - hybridZoomSpec.getMinHybridFocalLength())
                    / focalLengthStep
                    * focalLengthStep);

            if (initialZoom < 0) {
                initialZoom = 0;
            }

            // Clamps the offset to 0..(max-min). With min 240 and max 1120, a request of 2000
            // gives offset 880 and adaptedZoom 1120, and a request of 100 gives offset 0 and
            // adaptedZoom 240.
            if (initialZoom > hybridZoomSpec.getMaxHybridFocalLength()
                    - hybridZoomSpec.getMinHybridFocalLength()) {
                initialZoom = hybridZoomSpec.getMaxHybridFocalLength()
                        - hybridZoomSpec.getMinHybridFocalLength();
            }

            int adaptedZoom = initialZoom + hybridZoomSpec.getMinHybridFocalLength();

            if (focalLength != adaptedZoom) {
                Timber.i("setZoomHybridZoom to adopted value %d", adaptedZoom);
            }

            camera.getActiveLens().setHybridZoomFocalLength(
                    adaptedZoom,
                    djiError -> {
                        if (djiError == null) {
                            // On success the value is published at once through setFocalLength
                            // rather than waiting for a change event.
                            setFocalLength(adaptedZoom);
                        } else {
                            Timber.e(djiError, "Fail to set a hybrid zoom focal length");
                        }
                    }
            );
        }
    }

    @Override
    public void resetOpticalZoom() {
        if (!isSupported()) {
            return;
        }

        Timber.i("resetOpticalZoom... ");

        int targetFocalLength = 0;
        if (zoomType.equals(ZoomType.OPTICAL)) {
            targetFocalLength = opticalZoomSpec.getMinFocalLength();
        } else if (zoomType.equals(ZoomType.HYBRID)) {
            targetFocalLength = hybridZoomSpec.getMinHybridFocalLength();
        }

        setZoom(targetFocalLength);
    }

    @Override
    public void tapZoomAtTarget(float x, float y) {
        if (!isSupported()) {
            return;
        }

        Camera camera = cameraService.getMainCamera();
        if (camera == null) {
            Timber.w("Camera is not connected");

            return;
        }

        // The coordinates are passed through unchanged as a PointF, and errors go to Timber.e.
        // isTapZoomSupported still reports false.
        camera.getActiveLens().zoomAtTarget(new PointF(x, y), Timber::e);
    }

    @Override
    public int getZoomMaxFocalLength() {
        // Returns 0 when no zoom is available, as getZoomMinFocalLength does.
        switch (zoomType) {
            case OPTICAL:
                return opticalZoomSpec.getMaxFocalLength();
            case HYBRID:
                return hybridZoomSpec.getMaxHybridFocalLength();

            case NONE:
            default:
                return 0;
        }
    }

    @Override
    public int getZoomMinFocalLength() {
        switch (zoomType) {
            case OPTICAL:
                return opticalZoomSpec.getMinFocalLength();
            case HYBRID:
                return hybridZoomSpec.getMinHybridFocalLength();

            case NONE:
            default:
                return 0;
        }
    }

    @Override
    public int getZoomCurrentFocalLength() {
        return zoomFocalLength;
    }

    /**
     * Notifies every support listener each time, even when the type did not change.
     */
    private void updateZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;

        for (ListenerSupportChange listener : listenerSupportChangesList) {
            listener.onSupportedChange(isSupported());
        }
    }

    @Override
    public boolean isTapZoomSupported() {
        return false;
    }

    @Override
    public boolean isTapZoomEnabled() {
        return false;
    }

    /**
     * Selects which spec drives the getters and setZoom; NONE means neither spec is usable.
     */
    private enum ZoomType {
        OPTICAL,
        HYBRID,
        NONE
    }
}
