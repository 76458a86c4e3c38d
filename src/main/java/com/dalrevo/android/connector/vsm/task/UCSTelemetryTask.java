/*
 * Collects vehicle telemetry pushed in by a model container and turns it into a protobuf
 * device-status message whenever the task asks for a frame. Each incoming value is stored per key
 * in a concurrent map together with a changed flag. createMessage walks that map, picks entries by
 * the flag and the frame kind, converts each value to the protocol's units through a small typed
 * helper, and appends it to one Device_status builder. Delta frames clear the flag of what they
 * send, so the map is the only state shared between valueChanged and createMessage. When no
 * recognised field was added, no message is built.
 */
package com.dalrevo.android.connector.vsm.task;

import com.dalrevo.android.connector.proto.ProtoFieldConstants;
import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import dji.keysdk.BatteryKey;
import dji.keysdk.FlightControllerKey;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers itself as a telemetry listener at construction, so values can arrive before the first
 * frame is requested.
 */
public class UCSTelemetryTask extends AbstractTelemetryTask
        implements VehicleModelContainer.OnTelemetryUpdated {

    /**
     * One stored sample per key: the latest value and whether it is still waiting for a delta
     * frame.
     */
    private class TelemetryModification {
        /**
         * True from valueChanged until a delta frame sends the value; full frames never reset it.
         */
        boolean isChanged;
        /**
         * Raw value as handed over by the listener. createMessage casts it to the type it expects
         * for the key, so a value of another type throws ClassCastException and aborts the whole
         * frame.
         */
        Object telemetryValue;
    }

    /**
     * Converters applied to a value before it is packed; passing null instead means the value is
     * sent unchanged. FuncDouble maps doubles to doubles, for example degrees to radians.
     */
    private interface FuncDouble {
        Double func(Double val);
    }

    /**
     * Turns an Integer reading into a Double, so integer sources such as battery readings can be
     * sent as scaled doubles.
     */
    private interface FuncDoubleInt {
        Double func(Integer val);
    }

    /**
     * Float converter; here it is used to flip the sign of vertical speed.
     */
    private interface FuncFloat {
        Float func(Float val);
    }

    /**
     * Integer converter; every call site in this class passes null for it.
     */
    private interface FuncInt {
        Integer func(Integer val);
    }

    /**
     * Latest sample per key. It is a ConcurrentHashMap because valueChanged is not synchronized
     * and can write while createMessage iterates; the iteration tolerates concurrent puts without
     * throwing.
     */
    private ConcurrentHashMap<String, TelemetryModification> telemetry
            = new ConcurrentHashMap<>();

    public UCSTelemetryTask(VehicleModelContainer vehicleModelContainer) {
        // From here on the container can call valueChanged, which is the only way entries enter
        // the map.
        vehicleModelContainer.addListener(this);
    }

    /**
     * Records a new value for a key, replacing whatever was stored, and marks it as pending for
     * the next delta frame. Null values are stored too; createMessage turns them into NaN fields.
     */
    @Override
    public void valueChanged(String key, Object telemetryValue) {

        // A fresh object on every update, instead of mutating the stored one, keeps an update from
        // being lost. If createMessage has already fetched the old object and clears its flag, the
        // new object stays flagged and goes out in the next delta.
        final TelemetryModification modification = new TelemetryModification();
        modification.isChanged = true;
        modification.telemetryValue = telemetryValue;

        telemetry.put(key, modification);
    }

    /**
     * Builds one frame. With isFullByteFrame false it sends only keys changed since the last delta
     * and clears their flags. With true it sends the link-presence pair plus every key whose flag
     * is already clear, and leaves all flags as they are. Returns null when nothing recognised was
     * added. Being synchronized, two frame builds cannot clear flags at the same time.
     */
    @Override
    protected synchronized VsmMessagesProto.Vsm_message createMessage(MessageSessionWrapper sessionWrapper,
                                                                      VehicleModel model, boolean isFullByteFrame) {

        double protocolVersion = 1.0;
        if (sessionWrapper != null && sessionWrapper.peerInfo != null) {
            protocolVersion = sessionWrapper.peerInfo.correspondingProtocolVersion;
        }
        // This single timestamp stamps every field in the frame, so all values in one message
        // share the same time even if they arrived at different moments.
        final long timestamp = model.droneInfo.getSinceEpoch();

        // Counts the fields taken into this frame; at the end it decides whether a message is
        // built at all.
        int addedFields = 0;
        // Every field and command for this frame accumulates in this one builder, which is
        // attached to the message only at the end.
        VsmMessagesProto.Device_status.Builder status = VsmMessagesProto.Device_status.newBuilder();

        Set<String> keys = telemetry.keySet();

        // A full frame always reports both links as present. The pair counts as a single added
        // field, and that alone is enough for a full frame to produce a message.
        if (isFullByteFrame) {
            status.addTelemetryFields(
                    buildBoolean(ProtoFieldConstants.Telemetry.DOWNLINK_PRESENT.id, true, timestamp));
            status.addTelemetryFields(
                    buildBoolean(ProtoFieldConstants.Telemetry.UPLINK_PRESENT.id, true, timestamp));
            ++addedFields;
        }

        // Iterates the map's live key view. A key added during the loop may or may not be visited;
        // one that is missed keeps its flag and is picked up by a later frame.
        for (String key : keys) {

            final TelemetryModification modification = telemetry.get(key);

            // Skips a key whose entry is absent at lookup time.
            if (modification == null) {
                continue;
            }
            // Delta frames carry changed values, full frames carry the unchanged ones
            boolean needUpdate = (modification.isChanged && !isFullByteFrame) || (!modification.isChanged && isFullByteFrame);
            // Example: a key updated since the last delta is left out of a full frame, stays
            // flagged, and is sent by the next delta instead. A key already sent by a delta is
            // repeated in every later full frame until it changes again.
            if (!needUpdate) {
                continue;
            }
            // Only delta frames consume the flag. It is cleared before the type dispatch, so an
            // unrecognised key is marked as sent as well.
            if (!isFullByteFrame) {
                modification.isChanged = false;
            }
            // Counted up front and undone in the final else, so only recognised keys keep the
            // count. A command key with a null value still counts, even though it adds nothing to
            // the builder.
            ++addedFields;

            // Angles and coordinates arrive in degrees and leave in radians through
            // Math::toRadians; for example, a longitude of 30.0 becomes about 0.5236. Values given
            // a null converter pass through as they are.
            if (FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE.equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.LONGITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if (FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE.equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.LATITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if (FlightControllerKey.SATELLITE_COUNT.equals(key)) {
                // Integer values such as the satellite count go out as integer fields, not
                // doubles.
                buildTelemetryInt(status, ProtoFieldConstants.Telemetry.SATELLITE_COUNT.id,
                        (Integer) modification.telemetryValue, timestamp, null);
            } else if ("ucs_rc_lat".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.RC_LATITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if ("ucs_rc_lng".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.RC_LONGITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if ("ucs_rc_alt".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.RC_ALTITUDE_AGL.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if (FlightControllerKey.ATTITUDE_ROLL.equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.ROLL.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if (FlightControllerKey.ATTITUDE_PITCH.equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.PITCH.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if (FlightControllerKey.ATTITUDE_YAW.equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.HEADING.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if (FlightControllerKey.ALTITUDE.equals(key)) {
                // The raw altitude is sent as a float field, without conversion.
                buildTelemetryFloat(status, ProtoFieldConstants.Telemetry.ALTITUDE_RAW.id,
                        (Float) modification.telemetryValue, timestamp, null);
            } else if ("ucs_ground_speed".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.GROUND_SPEED.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("ucs_course".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.COURSE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if (FlightControllerKey.VELOCITY_Z.equals(key)) {
                // The sign is flipped, so a reading of 2.5 goes out as -2.5.
                buildTelemetryFloat(status, ProtoFieldConstants.Telemetry.VERTICAL_SPEED.id,
                        (Float) modification.telemetryValue, timestamp, val -> -val);
            } else if (FlightControllerKey.ARE_MOTOR_ON.equals(key)) {
                // A missing boolean is sent as a NaN field rather than false, so an unknown state
                // is not reported as false.
                Boolean val = (Boolean) modification.telemetryValue;
                if (val == null)
                    status.addTelemetryFields(buildNan(ProtoFieldConstants.Telemetry.IS_ARMED.id, timestamp));
                else
                    status.addTelemetryFields(buildBoolean(ProtoFieldConstants.Telemetry.IS_ARMED.id, val, timestamp));
            } else if (FlightControllerKey.TAKEOFF_LOCATION_ALTITUDE.equals(key)) {
                buildTelemetryFloat(status, ProtoFieldConstants.Telemetry.TAKEOFF_ALTITUDE.id,
                        (Float) modification.telemetryValue, timestamp, null);
            } else if ("gps_fix".equals(key)) {
                buildTelemetryInt(status, ProtoFieldConstants.Telemetry.GPS_FIX.id,
                        (Integer) modification.telemetryValue, timestamp, null);
            } else if ("ucs_gimbal_pitch".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.PAYLOAD_PITCH.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if ("ucs_gimbal_yaw".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.PAYLOAD_HEADING.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if ("ucs_gimbal_roll".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.PAYLOAD_ROLL.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if ("camera_focal_length".equals(key)) {
                // Camera focal length and zoom go out as floats without conversion.
                buildTelemetryFloat(status, ProtoFieldConstants.Telemetry.CAMERA_FOCAL_LENGTH.id,
                        (Float) modification.telemetryValue, timestamp, null);
            } else if ("camera_zoom".equals(key)) {
                buildTelemetryFloat(status, ProtoFieldConstants.Telemetry.CAMERA_ZOOM.id,
                        (Float) modification.telemetryValue, timestamp, null);
            } else if ("capabilities_shot_intervals".equals(key)) {
                // The string value goes out as a string field; null becomes a NaN field, as in the
                // numeric cases.
                buildTelemetryString(status, ProtoFieldConstants.Telemetry.CAMERA_SHOOT_INTERVALS.id,
                        (String) modification.telemetryValue, timestamp, null);
            } else if (FlightControllerKey.HOME_LOCATION_LATITUDE.equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.HOME_LATITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if (FlightControllerKey.HOME_LOCATION_LONGITUDE.equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.HOME_LONGITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if (FlightControllerKey.IS_SIMULATOR_ACTIVE.equals(key)) {
                Boolean val = (Boolean) modification.telemetryValue;
                if (val == null)
                    status.addTelemetryFields(buildNan(ProtoFieldConstants.Telemetry.IS_SIMULATOR.id, timestamp));
                else
                    status.addTelemetryFields(buildBoolean(ProtoFieldConstants.Telemetry.IS_SIMULATOR.id, val, timestamp));
            } else if (BatteryKey.VOLTAGE.equals(key)) {
                // The integer is scaled down by 1000, so 15400 becomes 15.4.
                buildTelemetryIntDouble(status, ProtoFieldConstants.Telemetry.MAIN_VOLTAGE.id,
                        (Integer) modification.telemetryValue, timestamp,
                        (Integer val) -> ((val) / 1000.));
            } else if (BatteryKey.CURRENT.equals(key)) {
                // The integer is scaled by 1000 and negated, so 2500 becomes -2.5. Dividing by the
                // double literal 1000. keeps the fraction instead of doing integer division.
                buildTelemetryIntDouble(status, ProtoFieldConstants.Telemetry.MAIN_CURRENT.id,
                        (Integer) modification.telemetryValue, timestamp,
                        (Integer val) -> (-(val) / 1000.));
            } else if (BatteryKey.CHARGE_REMAINING_IN_PERCENT.equals(key)) {
                // The percentage becomes a fraction, so 87 becomes 0.87.
                buildTelemetryIntDouble(status, ProtoFieldConstants.Telemetry.REMAINING_POWER_LEVEL.id,
                        (Integer) modification.telemetryValue, timestamp,
                        (Integer val) -> ((val) / 100.));
            } else if ("ucs_gsc_link".equals(key)) {
                // Link-quality values are forwarded exactly as stored.
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.GCS_LINK_QUALITY.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("ucs_rc_link".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.RC_LINK_QUALITY.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("ucs_guided_target_lat".equals(key)) {
                // For the guided target, latitude and longitude are converted to radians and the
                // AMSL altitude is sent unchanged.
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.TARGET_LATITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if ("ucs_guided_target_lng".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.TARGET_LONGITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if ("ucs_guided_target_altamsl".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.TARGET_ALTITUDE_AMSL.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("figure".equals(key)) {
                // The figure parameters, including the centre latitude and longitude, go out with
                // a null converter, so they are sent exactly as stored, with no radian conversion.
                buildTelemetryInt(status, ProtoFieldConstants.Telemetry.FIGURE.id,
                        (Integer) modification.telemetryValue, timestamp, null);
            } else if ("figure_center_lat".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.FIGURE_CENTER_LAT.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("figure_center_lon".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.FIGURE_CENTER_LON.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("figure_alt_amsl".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.FIGURE_ALT_AMSL.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("figure_width".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.FIGURE_WIDTH.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("figure_height".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.FIGURE_HEIGHT.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("figure_direction_angle".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.FIGURE_DIRECTION_ANGLE.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("figure_number_of_cycles".equals(key)) {
                buildTelemetryInt(status, ProtoFieldConstants.Telemetry.FIGURE_PASSES.id,
                        (Integer) modification.telemetryValue, timestamp, null);
            } else if ("rangefinder_lat".equals(key)) {
                // Rangefinder readings are likewise sent exactly as stored.
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.RANGEFINDER_LAT.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("rangefinder_lon".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.RANGEFINDER_LON.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("rangefinder_alt_raw".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.RANGEFINDER_ALT_RAW.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("rangefinder_dist".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.RANGEFINDER_DIST.id,
                        (Double) modification.telemetryValue, timestamp, null);
            } else if ("ucs_takeoff_lat".equals(key)) {
                // The takeoff position is converted from degrees to radians.
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.TAKEOFF_LATITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if ("ucs_takeoff_lng".equals(key)) {
                buildTelemetryDouble(status, ProtoFieldConstants.Telemetry.TAKEOFF_LONGITUDE.id,
                        (Double) modification.telemetryValue, timestamp, Math::toRadians);
            } else if ("ucs_control_mode".equals(key)) {
                // Mode and status integers are widened to doubles with no scaling, so 3 becomes
                // 3.0. The mission id and current command below stay integer fields.
                buildTelemetryIntDouble(status, ProtoFieldConstants.Telemetry.CONTROL_MODE.id,
                        (Integer) modification.telemetryValue, timestamp, null);
            } else if ("ucs_flight_mode".equals(key)) {
                buildTelemetryIntDouble(status, ProtoFieldConstants.Telemetry.FLIGHT_MODE.id,
                        (Integer) modification.telemetryValue, timestamp, null);
            } else if ("ucs_autopilot_status".equals(key)) {
                buildTelemetryIntDouble(status, ProtoFieldConstants.Telemetry.AUTOPILOT_STATUS.id,
                        (Integer) modification.telemetryValue, timestamp, null);
            } else if ("ucs_current_mission_id".equals(key)) {
                buildTelemetryInt(status, ProtoFieldConstants.Telemetry.CURRENT_MISSION_ID.id,
                        (Integer) modification.telemetryValue, timestamp, null);
            } else if ("ucs_current_command".equals(key)) {
                buildTelemetryInt(status, ProtoFieldConstants.Telemetry.CURRENT_COMMAND.id,
                        (Integer) modification.telemetryValue, timestamp, null);
            } else if (FlightControllerKey.IS_FLYING.equals(key)) {
                // Same null-to-NaN rule as the other boolean states.
                Boolean val = (Boolean) modification.telemetryValue;
                if (val == null)
                    status.addTelemetryFields(buildNan(ProtoFieldConstants.Telemetry.IS_FLYING.id, timestamp));
                else
                    status.addTelemetryFields(buildBoolean(ProtoFieldConstants.Telemetry.IS_FLYING.id, val, timestamp));
            } else if ("COMMAND_RETURN_HOME".equals(key)) {
                // Command keys feed the command-availability list, not telemetry. Each adds an
                // entry only when its stored flag is non-null.
                buildCommand(status, ProtoFieldConstants.Commands.RETURN_HOME.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_MANUAL".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.MANUAL.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_AUTO".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.AUTO.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_PAUSE".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.PAUSE.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_RESUME".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.RESUME.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_GUIDED".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.GUIDED.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_WAYPOINT".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.WAYPOINT.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("FIGURE".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.FIGURE.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_MISSION_UPLOAD".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.MISSION_UPLOAD.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_MISSION_SET_HOME".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.MISSION_SET_HOME.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_JOYSTICK".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.JOYSTICK.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_DIRECT_VEHICLE_CONTROL".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.DIRECT_VEHICLE_CONTROL.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_LAND".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.LAND.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_TAKEOFF".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.TAKEOFF.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else if ("COMMAND_CAMERA_TRIGGER".equals(key)) {
                buildCommand(status, ProtoFieldConstants.Commands.CAMERA_TRIGGER.id,
                        (Boolean) modification.telemetryValue, timestamp);
            } else {
                // Unknown keys contribute nothing, so the earlier increment is taken back.
                --addedFields;
            }
        }

        // The device id comes from the model's vehicle session, not from the peer session wrapper.
        return addedFields > 0 ? VsmMessagesProto.Vsm_message.newBuilder()
                .setDeviceId(model.droneInfo.vehicleSessionId)
                .setDeviceStatus(status).build() : null;
    }

    /**
     * Adds one availability entry for a command. A null value adds nothing; otherwise the first
     * flag passed is always true and the second is the stored value.
     */
    private void buildCommand(VsmMessagesProto.Device_status.Builder status,
                              int id, Boolean value, long timestamp) {
        if (value != null) {
            status.addCommandAvailability(
                    buildCommandAvailability(id, true, value));
        }
    }

    /**
     * Packs a Double: null or NaN becomes a NaN field. Otherwise the converter's result, or the
     * raw value when there is no converter, becomes a double field; for example, 45.0 with
     * Math::toRadians gives about 0.7854.
     */
    private void buildTelemetryDouble(VsmMessagesProto.Device_status.Builder status,
                                      int id, Double value, long timestamp, FuncDouble func) {
        if (value == null || Double.isNaN(value))
            status.addTelemetryFields(buildNan(id, timestamp));
        else {
            Double retVal = func != null ? func.func(value) : value;
            status.addTelemetryFields(buildDouble(id, retVal, timestamp));
        }
    }

    /**
     * Packs an Integer as a double field, and null gives a NaN field. Without a converter the int
     * is widened, so 7 becomes 7.0. No NaN check is needed because an Integer cannot hold NaN.
     */
    private void buildTelemetryIntDouble(VsmMessagesProto.Device_status.Builder status,
                                         int id, Integer value, long timestamp, FuncDoubleInt func) {
        if (value == null)
            status.addTelemetryFields(buildNan(id, timestamp));
        else {
            Double retVal = func != null ? func.func(value) : (double) value;
            status.addTelemetryFields(buildDouble(id, retVal, timestamp));
        }
    }

    /**
     * Float variant of the same rule; Float.isNaN makes a NaN reading come out the same way as a
     * missing one.
     */
    private void buildTelemetryFloat(VsmMessagesProto.Device_status.Builder status,
                                     int id, Float value, long timestamp, FuncFloat func) {
        if (value == null || Float.isNaN(value))
            status.addTelemetryFields(buildNan(id, timestamp));
        else {
            Float retVal = func != null ? func.func(value) : value;
            status.addTelemetryFields(buildFloat(id, retVal, timestamp));
        }
    }

    /**
     * Integer variant: the converter is applied when one is given, and the result goes out as an
     * int field.
     */
    private void buildTelemetryInt(VsmMessagesProto.Device_status.Builder status,
                                   int id, Integer value, long timestamp, FuncInt func) {
        if (value == null)
            status.addTelemetryFields(buildNan(id, timestamp));
        else {
            Integer retVal = func != null ? func.func(value) : value;
            status.addTelemetryFields(buildInt(id, retVal, timestamp));
        }
    }

    /**
     * Strings pass through untouched; only null is turned into a NaN field.
     */
    private void buildTelemetryString(VsmMessagesProto.Device_status.Builder status,
                                      int id, String value, long timestamp, FuncInt func) {
        if (value == null)
            status.addTelemetryFields(buildNan(id, timestamp));
        else {
            status.addTelemetryFields(buildString(id, value, timestamp));
        }
    }

}
