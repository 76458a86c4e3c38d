// Run-time stand-in for the DJI SDK's dji.keysdk.FlightControllerKey (keys of the FlightController component the program uses).
package dji.keysdk;

public class FlightControllerKey extends DJIKey {
    public static final String SERIAL_NUMBER = "SerialNumber";
    public static final String IS_FLYING = "IsFlying";
    public static final String ARE_MOTOR_ON = "AreMotorOn";
    public static final String ALTITUDE = "Altitude";
    public static final String ATTITUDE_PITCH = "AttitudePitch";
    public static final String ATTITUDE_ROLL = "AttitudeRoll";
    public static final String ATTITUDE_YAW = "AttitudeYaw";
    public static final String VELOCITY_X = "VelocityX";
    public static final String VELOCITY_Y = "VelocityY";
    public static final String VELOCITY_Z = "VelocityZ";
    public static final String AIRCRAFT_LOCATION = "AircraftLocation";
    public static final String AIRCRAFT_LOCATION_LATITUDE = "AircraftLocationLatitude";
    public static final String AIRCRAFT_LOCATION_LONGITUDE = "AircraftLocationLongitude";
    public static final String HOME_LOCATION = "HomeLocation";
    public static final String HOME_LOCATION_LATITUDE = "HomeLocationLatitude";
    public static final String HOME_LOCATION_LONGITUDE = "HomeLocationLongitude";
    public static final String TAKEOFF_LOCATION_ALTITUDE = "TakeoffLocationAltitude";
    public static final String SATELLITE_COUNT = "SatelliteCount";
    public static final String IS_GOING_HOME = "IsGoingHome";
    public static final String TAKE_OFF = "TakeOff";
    public static final String START_LANDING = "StartLanding";
    public static final String CONFIRM_LANDING = "ConfirmLanding";
    public static final String START_GO_HOME = "StartGoHome";
    public static final String CANCEL_GO_HOME = "CancelGoHome";
    public static final String GPS_SIGNAL_LEVEL = "GpsSignalLevel";
    public static final String FLIGHT_MODE = "FlightMode";
    public static final String REMAINING_FLIGHT_TIME = "RemainingFlightTime";
    public static final String LOW_BATTERY_WARNING_THRESHOLD = "LowBatteryWarningThreshold";
    public static final String SERIOUS_LOW_BATTERY_WARNING_THRESHOLD = "SeriousLowBatteryWarningThreshold";
    public static final String CURRENT_LAND_IMMEDIATELY_BATTERY = "CurrentLandImmediatelyBattery";
    public static final String BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME = "BatteryPercentageNeededToGoHome";
    public static final String IS_LANDING_CONFIRMATION_NEEDED = "IsLandingConfirmationNeeded";
    public static final String CONNECTION_FAIL_SAFE_BEHAVIOR = "ConnectionFailSafeBehavior";
    public static final String IS_SIMULATOR_ACTIVE = "IsSimulatorActive";
    public static final String START_SIMULATOR = "StartSimulator";
    public static final String STOP_SIMULATOR = "StopSimulator";
    public static final String COMPASS_CALIBRATION_STATUS = "CompassCalibrationStatus";
    public static final String COMPASS_START_CALIBRATION = "CompassStartCalibration";
    public static final String COMPASS_STOP_CALIBRATION = "CompassStopCalibration";
    public static final String VIRTUAL_STICK_CONTROL_MODE_ENABLED = "VirtualStickControlModeEnabled";
    public static final String IS_VIRTUAL_STICK_CONTROL_MODE_AVAILABLE = "IsVirtualStickControlModeAvailable";
    public static final String SEND_VIRTUAL_STICK_FLIGHT_CONTROL_DATA = "SendVirtualStickFlightControlData";
    public static final String RTK_STATE = "RtkState";
    public static final String VISION_DETECTION_STATE = "VisionDetectionState";
    public static final String RTK_ENABLED = "RtkEnabled";
    public static final String IS_RTK_CONNECTED = "IsRtkConnected";
    public static final String IS_RTK_FUSION_DATA_USABLE = "IsRtkFusionDataUsable";
    public static final String RTK_FUSION_MOBILE_LOCATION = "RtkFusionMobileLocation";
    public static final String RTK_FUSION_MOBILE_HEADING = "RtkFusionMobileHeading";
    public static final String SMART_RETURN_TO_HOME_ENABLED = "SmartReturnToHomeEnabled";
    public static final String IMU_STATE = "IMUState";
    public static final String IS_VISION_POSITIONING_SENSOR_BEING_USED = "IsVisionPositioningSensorBeingUsed";
    public static final String COMPASS_IS_CALIBRATING = "CompassIsCalibrating";
    public static final String COMPASS_HAS_ERROR = "CompassHasError";

    private FlightControllerKey(int index, String subComponent, int subIndex, String paramKey) {
        super("FlightController", index, subComponent, subIndex, paramKey);
    }

    public static FlightControllerKey create(String paramKey) {
        return new FlightControllerKey(0, null, 0, paramKey);
    }

    public static FlightControllerKey createFlightAssistantKey(String paramKey) {
        return new FlightControllerKey(0, "FlightAssistant", 0, paramKey);
    }

    public static FlightControllerKey createRTKKey(String paramKey) {
        return new FlightControllerKey(0, "RTK", 0, paramKey);
    }
}
