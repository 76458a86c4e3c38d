// The stand-in aircraft's Zenmuse H20T camera (no SDK class): its lenses as the SDK lists them
// (zoom, wide, infrared thermal), what their lens keys answer by lens type (the zoom lens's
// optical zoom, the thermal lens's isotherm), and its laser rangefinder, which measures from the
// aircraft's position, heading and height above the take-off point and the gimbal's pitch each
// time one of them changes, and reports through the zoom and wide lenses.
package standin.dji;

import android.graphics.PointF;

import dji.common.camera.LaserError;
import dji.common.camera.LaserMeasureInformation;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.keysdk.CameraKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.sdk.camera.Lens;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;

import java.util.List;

public final class StandInH20T {
    /** The zoom lens: 31.7 to 556.2 mm (35 mm equivalent), in 0.1 mm. */
    private static final SettingsDefinitions.OpticalZoomSpec ZOOM_SPEC = new SettingsDefinitions.OpticalZoomSpec(5562, 317, 1);
    /** Time the zoom takes over its whole range at the fastest speed. */
    private static final double FULL_ZOOM_MILLIS_AT_FASTEST = 2000;
    /** The isotherm's limits in °C; its band starts as the high-gain measuring range, -40 to 150 °C. */
    private static final int ISOTHERM_MIN = -40;
    private static final int ISOTHERM_MAX = 550;
    /** The laser rangefinder's range in metres. */
    private static final double LASER_MIN = 3;
    private static final double LASER_MAX = 1200;
    private static final double EARTH_RADIUS = 6378137;
    /** The laser points at the picture's centre, in percent of its size. */
    private static final PointF LASER_SPOT = new PointF(50, 50);

    private final List<Lens> lenses = List.of(
            new Lens(0, SettingsDefinitions.LensType.ZOOM, "Zoom"),
            new Lens(1, SettingsDefinitions.LensType.WIDE, "Wide"),
            new Lens(2, SettingsDefinitions.LensType.INFRARED_THERMAL, "Thermal"));

    private int focalLength = ZOOM_SPEC.getMinFocalLength();
    /** Focal length change per millisecond of the continuous zoom under way; 0 while none. */
    private double zoomRate;
    private long zoomStartMillis;
    private boolean isothermEnabled;
    private int isothermLower = ISOTHERM_MIN;
    private int isothermUpper = 150;
    private FlightController flightController;
    private Gimbal gimbal;

    public List<Lens> lenses() {
        return lenses;
    }

    /** Serves the lens keys of the camera with this index and lets the rangefinder follow the aircraft. */
    void connect(int cameraIndex, FlightController flightController, Gimbal gimbal) {
        this.flightController = flightController;
        this.gimbal = gimbal;
        final KeyManager keyManager = KeyManager.getInstance();
        for (Lens lens : lenses) {
            final boolean zoom = lens.getType() == SettingsDefinitions.LensType.ZOOM;
            keyManager.standInPush(CameraKey.createLensKey(CameraKey.IS_OPTICAL_ZOOM_SUPPORTED, cameraIndex, lens.getIndex()), zoom);
            if (zoom) {
                keyManager.standInPush(CameraKey.createLensKey(CameraKey.OPTICAL_ZOOM_SPEC, cameraIndex, lens.getIndex()), ZOOM_SPEC);
                keyManager.standInPush(CameraKey.createLensKey(CameraKey.OPTICAL_ZOOM_FOCAL_LENGTH, cameraIndex, lens.getIndex()), focalLength);
                keyManager.standInOnSet(CameraKey.createLensKey(CameraKey.OPTICAL_ZOOM_FOCAL_LENGTH, cameraIndex, lens.getIndex()),
                        value -> setFocalLength(cameraIndex, lens, value));
                keyManager.standInOnAction(CameraKey.createLensKey(CameraKey.START_CONTINUOUS_OPTICAL_ZOOM, cameraIndex, lens.getIndex()),
                        arguments -> startZoom(cameraIndex, lens, arguments));
                keyManager.standInOnAction(CameraKey.createLensKey(CameraKey.STOP_CONTINUOUS_OPTICAL_ZOOM, cameraIndex, lens.getIndex()),
                        arguments -> stopZoom(cameraIndex, lens));
            } else if (lens.isThermalLens()) {
                keyManager.standInPush(CameraKey.createLensKey(CameraKey.THERMAL_ISOTHERM_ENABLED, cameraIndex, lens.getIndex()), isothermEnabled);
                keyManager.standInPush(CameraKey.createLensKey(CameraKey.THERMAL_ISOTHERM_LOWER_VALUE, cameraIndex, lens.getIndex()), isothermLower);
                keyManager.standInPush(CameraKey.createLensKey(CameraKey.THERMAL_ISOTHERM_UPPER_VALUE, cameraIndex, lens.getIndex()), isothermUpper);
                keyManager.standInOnSet(CameraKey.createLensKey(CameraKey.THERMAL_ISOTHERM_ENABLED, cameraIndex, lens.getIndex()),
                        value -> setIsotherm(cameraIndex, lens, value, isothermLower, isothermUpper));
                keyManager.standInOnSet(CameraKey.createLensKey(CameraKey.THERMAL_ISOTHERM_LOWER_VALUE, cameraIndex, lens.getIndex()),
                        value -> setIsotherm(cameraIndex, lens, isothermEnabled, value, isothermUpper));
                keyManager.standInOnSet(CameraKey.createLensKey(CameraKey.THERMAL_ISOTHERM_UPPER_VALUE, cameraIndex, lens.getIndex()),
                        value -> setIsotherm(cameraIndex, lens, isothermEnabled, isothermLower, value));
            }
        }
        final KeyListener measure = (oldValue, newValue) -> measureLaser();
        keyManager.addListener(FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION), measure);
        keyManager.addListener(FlightControllerKey.create(FlightControllerKey.ATTITUDE_YAW), measure);
        keyManager.addListener(GimbalKey.create(GimbalKey.ATTITUDE_IN_DEGREES, gimbal.getIndex()), measure);
    }

    /** A focal length within the zoom range, on a step from its shortest. */
    private synchronized DJIError setFocalLength(int cameraIndex, Lens lens, Object value) {
        if (!(value instanceof Integer) || (Integer) value < ZOOM_SPEC.getMinFocalLength() || (Integer) value > ZOOM_SPEC.getMaxFocalLength()
                || ((Integer) value - ZOOM_SPEC.getMinFocalLength()) % ZOOM_SPEC.getFocalLengthStep() != 0) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        focalLength = (Integer) value;
        KeyManager.getInstance().standInPush(CameraKey.createLensKey(CameraKey.OPTICAL_ZOOM_FOCAL_LENGTH, cameraIndex, lens.getIndex()), focalLength);
        return null;
    }

    /** A direction and a speed: the faster of the seven speeds, the more of the range per millisecond. */
    private synchronized DJIError startZoom(int cameraIndex, Lens lens, Object... arguments) {
        if (arguments.length != 2 || !(arguments[1] instanceof SettingsDefinitions.ZoomSpeed)
                || arguments[0] != SettingsDefinitions.ZoomDirection.ZOOM_IN && arguments[0] != SettingsDefinitions.ZoomDirection.ZOOM_OUT) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        stopZoom(cameraIndex, lens);
        final double speed = (((SettingsDefinitions.ZoomSpeed) arguments[1]).ordinal() + 1.0) / SettingsDefinitions.ZoomSpeed.values().length;
        final double fastest = (ZOOM_SPEC.getMaxFocalLength() - ZOOM_SPEC.getMinFocalLength()) / FULL_ZOOM_MILLIS_AT_FASTEST;
        zoomRate = (arguments[0] == SettingsDefinitions.ZoomDirection.ZOOM_IN ? 1 : -1) * speed * fastest;
        zoomStartMillis = System.currentTimeMillis();
        return null;
    }

    /** The zoom stops where it got to (at most the end of its range) and reports that focal length. */
    private synchronized DJIError stopZoom(int cameraIndex, Lens lens) {
        if (zoomRate != 0) {
            final long moved = Math.round(zoomRate * (System.currentTimeMillis() - zoomStartMillis));
            final long onStep = moved / ZOOM_SPEC.getFocalLengthStep() * ZOOM_SPEC.getFocalLengthStep();
            focalLength = (int) Math.max(ZOOM_SPEC.getMinFocalLength(), Math.min(ZOOM_SPEC.getMaxFocalLength(), focalLength + onStep));
            zoomRate = 0;
            KeyManager.getInstance().standInPush(CameraKey.createLensKey(CameraKey.OPTICAL_ZOOM_FOCAL_LENGTH, cameraIndex, lens.getIndex()), focalLength);
        }
        return null;
    }

    /** The isotherm band lies within the thermal lens's limits, its lower bound not above its upper one. */
    private synchronized DJIError setIsotherm(int cameraIndex, Lens lens, Object enabled, Object lower, Object upper) {
        if (!(enabled instanceof Boolean) || !(lower instanceof Integer) || !(upper instanceof Integer)
                || (Integer) lower < ISOTHERM_MIN || (Integer) upper > ISOTHERM_MAX || (Integer) lower > (Integer) upper) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        isothermEnabled = (Boolean) enabled;
        isothermLower = (Integer) lower;
        isothermUpper = (Integer) upper;
        final KeyManager keyManager = KeyManager.getInstance();
        keyManager.standInPush(CameraKey.createLensKey(CameraKey.THERMAL_ISOTHERM_ENABLED, cameraIndex, lens.getIndex()), isothermEnabled);
        keyManager.standInPush(CameraKey.createLensKey(CameraKey.THERMAL_ISOTHERM_LOWER_VALUE, cameraIndex, lens.getIndex()), isothermLower);
        keyManager.standInPush(CameraKey.createLensKey(CameraKey.THERMAL_ISOTHERM_UPPER_VALUE, cameraIndex, lens.getIndex()), isothermUpper);
        return null;
    }

    /**
     * The laser follows the gimbal's pitch down to the ground, flat at the take-off point's height,
     * in the aircraft's heading; looking level or up, nothing sends it back.
     */
    private void measureLaser() {
        final FlightControllerState state = flightController.getState();
        final LocationCoordinate3D aircraft = state.getAircraftLocation();
        final double depression = -Math.toRadians(gimbal.standInAttitude().getPitch());
        final LaserMeasureInformation information;
        if (depression <= 0) {
            information = new LaserMeasureInformation(null, 0f, LASER_SPOT, LaserError.NO_SIGNAL);
        } else {
            final double distance = aircraft.getAltitude() / Math.sin(depression);
            if (distance < LASER_MIN) {
                information = new LaserMeasureInformation(null, 0f, LASER_SPOT, LaserError.TOO_CLOSE);
            } else if (distance > LASER_MAX) {
                information = new LaserMeasureInformation(null, 0f, LASER_SPOT, LaserError.TOO_FAR);
            } else {
                final Object yaw = KeyManager.getInstance().getValue(FlightControllerKey.create(FlightControllerKey.ATTITUDE_YAW));
                final double heading = Math.toRadians(yaw instanceof Number ? ((Number) yaw).doubleValue() : 0);
                final double ahead = distance * Math.cos(depression);
                final double latitude = aircraft.getLatitude() + Math.toDegrees(ahead * Math.cos(heading) / EARTH_RADIUS);
                final double longitude = aircraft.getLongitude() + Math.toDegrees(ahead * Math.sin(heading)
                        / (EARTH_RADIUS * Math.cos(Math.toRadians(aircraft.getLatitude()))));
                information = new LaserMeasureInformation(new LocationCoordinate3D(latitude, longitude, state.getTakeoffLocationAltitude()),
                        (float) distance, LASER_SPOT, LaserError.NORMAL);
            }
        }
        for (Lens lens : lenses) {
            if (!lens.isThermalLens()) {
                lens.standInReportLaser(information);
            }
        }
    }
}
