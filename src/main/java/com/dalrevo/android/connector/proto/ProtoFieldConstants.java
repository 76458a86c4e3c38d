/*
 * Defines the fixed name-id table the vehicle side uses to describe itself to the ground station.
 * Telemetry fields, commands and command arguments are each a small holder of an int id and a
 * string key, grouped as static constants in nested classes. Only telemetry fields also carry
 * mutable state, the last value sent and its time. That state lives in the single shared static
 * instances, so it is common to every caller in the process. ALL_TELEMETRY_FIELDS gives the
 * telemetry set as one ordered list, and PAYLOAD tells whether a command id falls in the payload
 * range.
 */
package com.dalrevo.android.connector.proto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Names and ids of the telemetry fields, commands and command arguments the vehicle registers
 * with the ground station. The station learns each name-id pair from the register-device
 * message, so the ids only have to be unique: telemetry fields 1-72, commands 73-106, command
 * arguments from 121 on. Command ids 118-120 belong to the payload commands.
 */
public final class ProtoFieldConstants {

    /**
     * Every member is static, so the private constructor keeps this holder from being
     * instantiated.
     */
    private ProtoFieldConstants() {
    }

    /**
     * A telemetry field, with the last value sent for it and when.
     */
    public static class TelemetryField {
        /**
         * Registered together with the key; the key string, not the Java constant name, is the
         * name the station sees for this id.
         */
        public final int id;
        public final String key;
        /**
         * Null until something stores a sent value. Each constant is a single static instance, so
         * whatever is stored here is seen by every user of that field in the process.
         */
        public Object lastSentValue;
        /**
         * Stays 0 until the first stored send, so 0 means nothing has been recorded. Nothing in
         * this class fixes the unit; it is whatever the writer uses.
         */
        public long lastSentTimestamp;

        /**
         * Sets only the id and key; the two send-tracking fields start as null and 0.
         */
        public TelemetryField(int id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    /**
     * A command the station can send: the id it uses and the name registered for it. Unlike
     * TelemetryField it holds no mutable state.
     */
    public static class CommandKey {
        public final int id;
        public final String key;

        /**
         * No checks are made here: a duplicate id or key is accepted. Uniqueness rests on the
         * values chosen in this class and in Subsystem.
         */
        public CommandKey(int id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    /**
     * An argument of a command; its key is unique within the command.
     */
    public static class CommandArgKey {
        /**
         * Argument ids are unique across all commands even where keys repeat, so only the id tells
         * one argument from another. For example, the key latitude belongs to seven different
         * arguments.
         */
        public final int id;
        public final String key;

        public CommandArgKey(int id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    /**
     * Holds the telemetry fields as single shared instances; the private constructor at its end
     * keeps it uninstantiable.
     */
    public static final class Telemetry {
        /**
         * Each id is one more than the line before, from MAIN_VOLTAGE at 1 to
         * GPR_GC_MAGNETOMETER_VALUE at 72. The next number, 73, is already PAUSE, so a new field
         * needs an id that no command or argument uses. It also needs an entry in
         * ALL_TELEMETRY_FIELDS.
         */
        public static final TelemetryField MAIN_VOLTAGE = new TelemetryField(1, "main_voltage");
        public static final TelemetryField MAIN_CURRENT = new TelemetryField(2, "main_current");
        public static final TelemetryField REMAINING_POWER_LEVEL = new TelemetryField(3, "remaining_power_level");
        public static final TelemetryField IS_ARMED = new TelemetryField(4, "is_armed");
        public static final TelemetryField CONTROL_MODE = new TelemetryField(5, "control_mode");
        public static final TelemetryField RC_LINK_QUALITY = new TelemetryField(6, "rc_link_quality");
        public static final TelemetryField GCS_LINK_QUALITY = new TelemetryField(7, "gcs_link_quality");
        public static final TelemetryField IS_SIMULATOR = new TelemetryField(8, "is_simulator");
        public static final TelemetryField LATITUDE = new TelemetryField(9, "latitude");
        public static final TelemetryField LONGITUDE = new TelemetryField(10, "longitude");
        public static final TelemetryField ALTITUDE_RAW = new TelemetryField(11, "altitude_raw");
        public static final TelemetryField RC_LATITUDE = new TelemetryField(12, "rc_latitude");
        public static final TelemetryField RC_LONGITUDE = new TelemetryField(13, "rc_longitude");
        public static final TelemetryField RC_ALTITUDE_AGL = new TelemetryField(14, "rc_altitude_agl");
        public static final TelemetryField SATELLITE_COUNT = new TelemetryField(15, "satellite_count");
        public static final TelemetryField GPS_FIX = new TelemetryField(16, "gps_fix");
        public static final TelemetryField TARGET_LATITUDE = new TelemetryField(17, "target_latitude");
        public static final TelemetryField TARGET_LONGITUDE = new TelemetryField(18, "target_longitude");
        public static final TelemetryField TARGET_ALTITUDE_AMSL = new TelemetryField(19, "target_altitude_amsl");
        public static final TelemetryField IS_FLYING = new TelemetryField(20, "is_flying");
        public static final TelemetryField FIGURE = new TelemetryField(21, "figure");
        public static final TelemetryField FIGURE_CENTER_LAT = new TelemetryField(22, "figure_center_lat");
        public static final TelemetryField FIGURE_CENTER_LON = new TelemetryField(23, "figure_center_lon");
        public static final TelemetryField FIGURE_ALT_AMSL = new TelemetryField(24, "figure_alt_amsl");
        public static final TelemetryField FIGURE_WIDTH = new TelemetryField(25, "figure_width");
        public static final TelemetryField FIGURE_HEIGHT = new TelemetryField(26, "figure_height");
        public static final TelemetryField FIGURE_DIRECTION_ANGLE = new TelemetryField(27, "figure_direction_angle");
        public static final TelemetryField FIGURE_PASSES = new TelemetryField(28, "figure_passes");
        public static final TelemetryField ROLL = new TelemetryField(29, "roll");
        public static final TelemetryField PITCH = new TelemetryField(30, "pitch");
        public static final TelemetryField HEADING = new TelemetryField(31, "heading");
        public static final TelemetryField RANGEFINDER_LAT = new TelemetryField(32, "rangefinder_lat");
        public static final TelemetryField RANGEFINDER_LON = new TelemetryField(33, "rangefinder_lon");
        public static final TelemetryField RANGEFINDER_ALT_RAW = new TelemetryField(34, "rangefinder_alt_raw");
        public static final TelemetryField RANGEFINDER_DIST = new TelemetryField(35, "rangefinder_dist");
        public static final TelemetryField GROUND_SPEED = new TelemetryField(36, "ground_speed");
        public static final TelemetryField VERTICAL_SPEED = new TelemetryField(37, "vertical_speed");
        public static final TelemetryField COURSE = new TelemetryField(38, "course");
        public static final TelemetryField DOWNLINK_PRESENT = new TelemetryField(39, "downlink_present");
        public static final TelemetryField UPLINK_PRESENT = new TelemetryField(40, "uplink_present");
        public static final TelemetryField TAKEOFF_LATITUDE = new TelemetryField(41, "takeoff_latitude");
        public static final TelemetryField TAKEOFF_LONGITUDE = new TelemetryField(42, "takeoff_longitude");
        public static final TelemetryField TAKEOFF_ALTITUDE = new TelemetryField(43, "takeoff_altitude");
        public static final TelemetryField HOME_LATITUDE = new TelemetryField(44, "home_latitude");
        public static final TelemetryField HOME_LONGITUDE = new TelemetryField(45, "home_longitude");
        public static final TelemetryField CURRENT_COMMAND = new TelemetryField(46, "current_command");
        public static final TelemetryField CURRENT_MISSION_ID = new TelemetryField(47, "current_mission_id");
        public static final TelemetryField FLIGHT_MODE = new TelemetryField(48, "flight_mode");
        public static final TelemetryField AUTOPILOT_STATUS = new TelemetryField(49, "autopilot_status");
        public static final TelemetryField CAMERA_FOCAL_LENGTH = new TelemetryField(50, "camera_focal_length");
        public static final TelemetryField CAMERA_ZOOM = new TelemetryField(51, "camera_zoom");
        public static final TelemetryField CAMERA_SHOOT_INTERVALS = new TelemetryField(52, "camera_shoot_intervals");
        public static final TelemetryField PAYLOAD_HEADING = new TelemetryField(53, "payload_heading");
        public static final TelemetryField PAYLOAD_PITCH = new TelemetryField(54, "payload_pitch");
        public static final TelemetryField PAYLOAD_ROLL = new TelemetryField(55, "payload_roll");
        public static final TelemetryField GPR_TEXT = new TelemetryField(56, "gpr_text");
        public static final TelemetryField GPR_TRACE = new TelemetryField(57, "gpr_trace");
        public static final TelemetryField GPR_VS_FLIGHT_MODE = new TelemetryField(58, "gpr_vs_flight_mode");
        public static final TelemetryField GPR_VS_DISPLAY_MODE = new TelemetryField(59, "gpr_vs_display_mode");
        public static final TelemetryField GPR_VS_ERROR_CODE = new TelemetryField(60, "gpr_vs_error_code");
        public static final TelemetryField GPR_VS_GNSS_HEALTH = new TelemetryField(61, "gpr_vs_gnss_health");
        public static final TelemetryField GPR_VS_LATITUDE = new TelemetryField(62, "gpr_vs_latitude");
        public static final TelemetryField GPR_VS_LONGITUDE = new TelemetryField(63, "gpr_vs_longitude");
        public static final TelemetryField GPR_VS_ALTITUDE = new TelemetryField(64, "gpr_vs_altitude");
        public static final TelemetryField GPR_VS_HEIGHT = new TelemetryField(65, "gpr_vs_height");
        public static final TelemetryField GPR_VS_ROLL = new TelemetryField(66, "gpr_vs_roll");
        /**
         * Both the constant name and its key read pithc. The key string is what gets registered,
         * so changing its spelling changes the name the station learns for id 67.
         */
        public static final TelemetryField GPR_VS_PITHC = new TelemetryField(67, "gpr_vs_pithc");
        public static final TelemetryField GPR_VS_YAW = new TelemetryField(68, "gpr_vs_yaw");
        public static final TelemetryField GPR_GC_CONNECTED = new TelemetryField(69, "gpr_gc_connected");
        public static final TelemetryField GPR_GC_ENABLED = new TelemetryField(70, "gpr_gc_enabled");
        public static final TelemetryField GPR_GC_FREE_SPACE = new TelemetryField(71, "gpr_gc_free_space");
        public static final TelemetryField GPR_GC_MAGNETOMETER_VALUE = new TelemetryField(72, "gpr_gc_magnetometer_value");

        /**
         * Must stay after all the constants above, because static fields initialize in textual
         * order; placed above them, the list would hold nulls. It has all 72 fields in id order.
         * The wrapper rejects add and remove with UnsupportedOperationException, but the
         * TelemetryField objects in it stay mutable, so their last-sent values still change. A
         * field declared above but left out of this list is absent from anything that iterates the
         * list.
         */
        public static final List<TelemetryField> ALL_TELEMETRY_FIELDS = Collections.unmodifiableList(Arrays.asList(
                MAIN_VOLTAGE,
                MAIN_CURRENT,
                REMAINING_POWER_LEVEL,
                IS_ARMED,
                CONTROL_MODE,
                RC_LINK_QUALITY,
                GCS_LINK_QUALITY,
                IS_SIMULATOR,
                LATITUDE,
                LONGITUDE,
                ALTITUDE_RAW,
                RC_LATITUDE,
                RC_LONGITUDE,
                RC_ALTITUDE_AGL,
                SATELLITE_COUNT,
                GPS_FIX,
                TARGET_LATITUDE,
                TARGET_LONGITUDE,
                TARGET_ALTITUDE_AMSL,
                IS_FLYING,
                FIGURE,
                FIGURE_CENTER_LAT,
                FIGURE_CENTER_LON,
                FIGURE_ALT_AMSL,
                FIGURE_WIDTH,
                FIGURE_HEIGHT,
                FIGURE_DIRECTION_ANGLE,
                FIGURE_PASSES,
                ROLL,
                PITCH,
                HEADING,
                RANGEFINDER_LAT,
                RANGEFINDER_LON,
                RANGEFINDER_ALT_RAW,
                RANGEFINDER_DIST,
                GROUND_SPEED,
                VERTICAL_SPEED,
                COURSE,
                DOWNLINK_PRESENT,
                UPLINK_PRESENT,
                TAKEOFF_LATITUDE,
                TAKEOFF_LONGITUDE,
                TAKEOFF_ALTITUDE,
                HOME_LATITUDE,
                HOME_LONGITUDE,
                CURRENT_COMMAND,
                CURRENT_MISSION_ID,
                FLIGHT_MODE,
                AUTOPILOT_STATUS,
                CAMERA_FOCAL_LENGTH,
                CAMERA_ZOOM,
                CAMERA_SHOOT_INTERVALS,
                PAYLOAD_HEADING,
                PAYLOAD_PITCH,
                PAYLOAD_ROLL,
                GPR_TEXT,
                GPR_TRACE,
                GPR_VS_FLIGHT_MODE,
                GPR_VS_DISPLAY_MODE,
                GPR_VS_ERROR_CODE,
                GPR_VS_GNSS_HEALTH,
                GPR_VS_LATITUDE,
                GPR_VS_LONGITUDE,
                GPR_VS_ALTITUDE,
                GPR_VS_HEIGHT,
                GPR_VS_ROLL,
                GPR_VS_PITHC,
                GPR_VS_YAW,
                GPR_GC_CONNECTED,
                GPR_GC_ENABLED,
                GPR_GC_FREE_SPACE,
                GPR_GC_MAGNETOMETER_VALUE));

        private Telemetry() {
        }
    }

    /**
     * Command ids run 73 to 106 without gaps. The argument keys follow in this same class, ids 121
     * to 205, grouped by the name prefix of their command. Nothing in this class links an argument
     * to its command beyond that naming.
     */
    public static final class Commands {
        public static final CommandKey PAUSE = new CommandKey(73, "pause");
        public static final CommandKey RESUME = new CommandKey(74, "resume");
        public static final CommandKey MANUAL = new CommandKey(75, "manual");
        public static final CommandKey RETURN_HOME = new CommandKey(76, "return_home");
        public static final CommandKey JOYSTICK = new CommandKey(77, "joystick");
        public static final CommandKey ACTIVE_TRACK = new CommandKey(78, "active_track");
        public static final CommandKey LAND = new CommandKey(79, "land");
        public static final CommandKey TAKEOFF = new CommandKey(80, "takeoff");
        public static final CommandKey GUIDED = new CommandKey(81, "guided");
        public static final CommandKey AUTO = new CommandKey(82, "auto");
        public static final CommandKey WAYPOINT = new CommandKey(83, "waypoint");
        public static final CommandKey FIGURE = new CommandKey(84, "figure");
        public static final CommandKey MISSION_UPLOAD = new CommandKey(85, "mission_upload");
        public static final CommandKey MISSION_SET_HOME = new CommandKey(86, "mission_set_home");
        public static final CommandKey MISSION_TAKEOFF = new CommandKey(87, "mission_takeoff");
        public static final CommandKey MISSION_SET_SPEED = new CommandKey(88, "mission_set_speed");
        public static final CommandKey MISSION_MOVE = new CommandKey(89, "mission_move");
        public static final CommandKey MISSION_LAND = new CommandKey(90, "mission_land");
        public static final CommandKey MISSION_WAIT = new CommandKey(91, "mission_wait");
        public static final CommandKey MISSION_SET_HEADING = new CommandKey(92, "mission_set_heading");
        public static final CommandKey RECORDING_CONTROL = new CommandKey(93, "recording_control");
        public static final CommandKey MISSION_PANORAMA = new CommandKey(94, "mission_panorama");
        public static final CommandKey MISSION_SET_POI = new CommandKey(95, "mission_set_poi");
        public static final CommandKey MISSION_CAMERA_TRIGGER = new CommandKey(96, "mission_camera_trigger");
        public static final CommandKey CAMERA_TRIGGER = new CommandKey(97, "camera_trigger");
        public static final CommandKey MISSION_CAMERA_SERIES_BY_TIME = new CommandKey(98, "mission_camera_series_by_time");
        public static final CommandKey MISSION_CAMERA_SERIES_BY_DISTANCE = new CommandKey(99, "mission_camera_series_by_distance");
        public static final CommandKey MISSION_PAYLOAD_CONTROL = new CommandKey(100, "mission_payload_control");
        public static final CommandKey DIRECT_PAYLOAD_CONTROL = new CommandKey(101, "direct_payload_control");
        public static final CommandKey DIRECT_VEHICLE_CONTROL = new CommandKey(102, "direct_vehicle_control");
        public static final CommandKey GPR_DAQ_ENABLE = new CommandKey(103, "gpr_daq_enable");
        public static final CommandKey GPR_DAQ_DISABLE = new CommandKey(104, "gpr_daq_disable");
        public static final CommandKey GPR_RESTART = new CommandKey(105, "gpr_restart");
        public static final CommandKey GPR_MAGNETOMETER_PERIOD = new CommandKey(106, "gpr_magnetometer_period");

        /**
         * Waypoint arguments take 121 to 128. Keys such as latitude, longitude and heading repeat
         * in later groups; latitude alone is also 129, 146, 148, 157, 168 and 183. A lookup by key
         * without the command would therefore be ambiguous.
         */
        public static final CommandArgKey WAYPOINT_LATITUDE = new CommandArgKey(121, "latitude");
        public static final CommandArgKey WAYPOINT_LONGITUDE = new CommandArgKey(122, "longitude");
        public static final CommandArgKey WAYPOINT_ALTITUDE_ORIGIN = new CommandArgKey(123, "altitude_origin");
        public static final CommandArgKey WAYPOINT_ALTITUDE_AMSL = new CommandArgKey(124, "altitude_amsl");
        public static final CommandArgKey WAYPOINT_GROUND_SPEED = new CommandArgKey(125, "ground_speed");
        public static final CommandArgKey WAYPOINT_VERTICAL_SPEED = new CommandArgKey(126, "vertical_speed");
        public static final CommandArgKey WAYPOINT_ACCEPTANCE_RADIUS = new CommandArgKey(127, "acceptance_radius");
        public static final CommandArgKey WAYPOINT_HEADING = new CommandArgKey(128, "heading");
        /**
         * Figure arguments take 129 to 139. Their first six keys, latitude through vertical_speed,
         * are the same strings as the waypoint group's first six, with ids 8 higher: 121 becomes
         * 129, 126 becomes 134.
         */
        public static final CommandArgKey FIGURE_LATITUDE = new CommandArgKey(129, "latitude");
        public static final CommandArgKey FIGURE_LONGITUDE = new CommandArgKey(130, "longitude");
        public static final CommandArgKey FIGURE_ALTITUDE_ORIGIN = new CommandArgKey(131, "altitude_origin");
        public static final CommandArgKey FIGURE_ALTITUDE_AMSL = new CommandArgKey(132, "altitude_amsl");
        public static final CommandArgKey FIGURE_GROUND_SPEED = new CommandArgKey(133, "ground_speed");
        public static final CommandArgKey FIGURE_VERTICAL_SPEED = new CommandArgKey(134, "vertical_speed");
        public static final CommandArgKey FIGURE_DIRECTION_ANGLE = new CommandArgKey(135, "direction_angle");
        public static final CommandArgKey FIGURE_WIDTH = new CommandArgKey(136, "width");
        public static final CommandArgKey FIGURE_HEIGHT = new CommandArgKey(137, "height");
        public static final CommandArgKey FIGURE_PASSES = new CommandArgKey(138, "passes");
        public static final CommandArgKey FIGURE_TYPE = new CommandArgKey(139, "type");
        /**
         * Mission upload takes 140 to 145 and has no position arguments: altitude origin, safe
         * altitude, three loss actions and the name.
         */
        public static final CommandArgKey MISSION_UPLOAD_ALTITUDE_ORIGIN = new CommandArgKey(140, "altitude_origin");
        public static final CommandArgKey MISSION_UPLOAD_SAFE_ALTITUDE = new CommandArgKey(141, "safe_altitude");
        public static final CommandArgKey MISSION_UPLOAD_RC_LOSS_ACTION = new CommandArgKey(142, "rc_loss_action");
        public static final CommandArgKey MISSION_UPLOAD_GPS_LOSS_ACTION = new CommandArgKey(143, "gps_loss_action");
        public static final CommandArgKey MISSION_UPLOAD_LOW_BATTERY_ACTION = new CommandArgKey(144, "low_battery_action");
        public static final CommandArgKey MISSION_UPLOAD_NAME = new CommandArgKey(145, "name");
        /**
         * Set-home takes only 146 and 147, latitude and longitude, with no altitude argument.
         */
        public static final CommandArgKey MISSION_SET_HOME_LATITUDE = new CommandArgKey(146, "latitude");
        public static final CommandArgKey MISSION_SET_HOME_LONGITUDE = new CommandArgKey(147, "longitude");
        /**
         * Takeoff takes 148 to 154. Like move (159, 160) and land (170, 171), it registers both
         * altitude_amsl and ground_elevation, here at 150 and 151.
         */
        public static final CommandArgKey MISSION_TAKEOFF_LATITUDE = new CommandArgKey(148, "latitude");
        public static final CommandArgKey MISSION_TAKEOFF_LONGITUDE = new CommandArgKey(149, "longitude");
        public static final CommandArgKey MISSION_TAKEOFF_ALTITUDE_AMSL = new CommandArgKey(150, "altitude_amsl");
        public static final CommandArgKey MISSION_TAKEOFF_GROUND_ELEVATION = new CommandArgKey(151, "ground_elevation");
        public static final CommandArgKey MISSION_TAKEOFF_CLIMB_RATE = new CommandArgKey(152, "climb_rate");
        public static final CommandArgKey MISSION_TAKEOFF_ACCEPTANCE_RADIUS = new CommandArgKey(153, "acceptance_radius");
        public static final CommandArgKey MISSION_TAKEOFF_HEADING = new CommandArgKey(154, "heading");
        public static final CommandArgKey MISSION_SET_SPEED_GROUND_SPEED = new CommandArgKey(155, "ground_speed");
        public static final CommandArgKey MISSION_SET_SPEED_VERTICAL_SPEED = new CommandArgKey(156, "vertical_speed");
        /**
         * Move takes eleven arguments, 157 to 167, tying with figure for the largest group.
         */
        public static final CommandArgKey MISSION_MOVE_LATITUDE = new CommandArgKey(157, "latitude");
        public static final CommandArgKey MISSION_MOVE_LONGITUDE = new CommandArgKey(158, "longitude");
        public static final CommandArgKey MISSION_MOVE_ALTITUDE_AMSL = new CommandArgKey(159, "altitude_amsl");
        public static final CommandArgKey MISSION_MOVE_GROUND_ELEVATION = new CommandArgKey(160, "ground_elevation");
        public static final CommandArgKey MISSION_MOVE_TURN_TYPE = new CommandArgKey(161, "turn_type");
        public static final CommandArgKey MISSION_MOVE_ACCEPTANCE_RADIUS = new CommandArgKey(162, "acceptance_radius");
        public static final CommandArgKey MISSION_MOVE_LOITER_RADIUS = new CommandArgKey(163, "loiter_radius");
        public static final CommandArgKey MISSION_MOVE_WAIT_TIME = new CommandArgKey(164, "wait_time");
        public static final CommandArgKey MISSION_MOVE_HEADING = new CommandArgKey(165, "heading");
        public static final CommandArgKey MISSION_MOVE_FOLLOW_TERRAIN = new CommandArgKey(166, "follow_terrain");
        public static final CommandArgKey MISSION_MOVE_CORNER_RADIUS = new CommandArgKey(167, "corner_radius");
        public static final CommandArgKey MISSION_LAND_LATITUDE = new CommandArgKey(168, "latitude");
        public static final CommandArgKey MISSION_LAND_LONGITUDE = new CommandArgKey(169, "longitude");
        public static final CommandArgKey MISSION_LAND_ALTITUDE_AMSL = new CommandArgKey(170, "altitude_amsl");
        public static final CommandArgKey MISSION_LAND_GROUND_ELEVATION = new CommandArgKey(171, "ground_elevation");
        public static final CommandArgKey MISSION_LAND_DESCENT_RATE = new CommandArgKey(172, "descent_rate");
        public static final CommandArgKey MISSION_LAND_ACCEPTANCE_RADIUS = new CommandArgKey(173, "acceptance_radius");
        public static final CommandArgKey MISSION_LAND_HEADING = new CommandArgKey(174, "heading");
        /**
         * Wait, set-heading and recording control each take one argument: 175, 176 and 177.
         */
        public static final CommandArgKey MISSION_WAIT_TIME = new CommandArgKey(175, "time");
        public static final CommandArgKey MISSION_SET_HEADING_HEADING = new CommandArgKey(176, "heading");
        public static final CommandArgKey RECORDING_CONTROL_ACTION = new CommandArgKey(177, "action");
        /**
         * Panorama takes five arguments, 178 to 182. Its delay key repeats in both camera series
         * groups, at 189 and 192.
         */
        public static final CommandArgKey MISSION_PANORAMA_MODE = new CommandArgKey(178, "mode");
        public static final CommandArgKey MISSION_PANORAMA_ANGLE = new CommandArgKey(179, "angle");
        public static final CommandArgKey MISSION_PANORAMA_STEP = new CommandArgKey(180, "step");
        public static final CommandArgKey MISSION_PANORAMA_DELAY = new CommandArgKey(181, "delay");
        public static final CommandArgKey MISSION_PANORAMA_SPEED = new CommandArgKey(182, "speed");
        public static final CommandArgKey MISSION_SET_POI_LATITUDE = new CommandArgKey(183, "latitude");
        public static final CommandArgKey MISSION_SET_POI_LONGITUDE = new CommandArgKey(184, "longitude");
        public static final CommandArgKey MISSION_SET_POI_ALTITUDE_AMSL = new CommandArgKey(185, "altitude_amsl");
        public static final CommandArgKey MISSION_SET_POI_ACTIVE = new CommandArgKey(186, "active");
        public static final CommandArgKey MISSION_CAMERA_TRIGGER_TRIGGER_STATE = new CommandArgKey(187, "trigger_state");
        /**
         * The two camera series groups share one shape: a spacing argument, then delay, then
         * count. By time uses 188 to 190 with period; by distance uses 191 to 193 with distance.
         */
        public static final CommandArgKey MISSION_CAMERA_SERIES_BY_TIME_PERIOD = new CommandArgKey(188, "period");
        public static final CommandArgKey MISSION_CAMERA_SERIES_BY_TIME_DELAY = new CommandArgKey(189, "delay");
        public static final CommandArgKey MISSION_CAMERA_SERIES_BY_TIME_COUNT = new CommandArgKey(190, "count");
        public static final CommandArgKey MISSION_CAMERA_SERIES_BY_DISTANCE_DISTANCE = new CommandArgKey(191, "distance");
        public static final CommandArgKey MISSION_CAMERA_SERIES_BY_DISTANCE_DELAY = new CommandArgKey(192, "delay");
        public static final CommandArgKey MISSION_CAMERA_SERIES_BY_DISTANCE_COUNT = new CommandArgKey(193, "count");
        /**
         * The three control groups each take four arguments: mission payload 194 to 197, direct
         * payload 198 to 201 and direct vehicle 202 to 205. The two payload groups use pitch,
         * roll, yaw and zoom; the vehicle group has throttle in place of zoom. 205 is the highest
         * id here, and Subsystem starts its own ids at 1001.
         */
        public static final CommandArgKey MISSION_PAYLOAD_CONTROL_PITCH = new CommandArgKey(194, "pitch");
        public static final CommandArgKey MISSION_PAYLOAD_CONTROL_ROLL = new CommandArgKey(195, "roll");
        public static final CommandArgKey MISSION_PAYLOAD_CONTROL_YAW = new CommandArgKey(196, "yaw");
        public static final CommandArgKey MISSION_PAYLOAD_CONTROL_ZOOM = new CommandArgKey(197, "zoom");
        public static final CommandArgKey DIRECT_PAYLOAD_CONTROL_PITCH = new CommandArgKey(198, "pitch");
        public static final CommandArgKey DIRECT_PAYLOAD_CONTROL_ROLL = new CommandArgKey(199, "roll");
        public static final CommandArgKey DIRECT_PAYLOAD_CONTROL_YAW = new CommandArgKey(200, "yaw");
        public static final CommandArgKey DIRECT_PAYLOAD_CONTROL_ZOOM = new CommandArgKey(201, "zoom");
        public static final CommandArgKey DIRECT_VEHICLE_CONTROL_PITCH = new CommandArgKey(202, "pitch");
        public static final CommandArgKey DIRECT_VEHICLE_CONTROL_ROLL = new CommandArgKey(203, "roll");
        public static final CommandArgKey DIRECT_VEHICLE_CONTROL_YAW = new CommandArgKey(204, "yaw");
        public static final CommandArgKey DIRECT_VEHICLE_CONTROL_THROTTLE = new CommandArgKey(205, "throttle");

        private Commands() {
        }
    }

    /**
     * Commands of the payload subsystems: the station sends them for the payloads, the vehicle
     * itself does nothing with them.
     */
    public static final class PAYLOAD {
        /**
         * The range lies between the last id in Commands, 106, and the first argument id, 121, so
         * no constant in this class takes an id in it.
         */
        private static final int FIRST_PAYLOAD_COMMAND_ID = 118;
        private static final int LAST_PAYLOAD_COMMAND_ID = 120;

        private PAYLOAD() {
        }

        /**
         * Both ends count: 118 and 120 give true, 117 and 121 give false. Only the number is
         * tested, so any command id in 118 to 120 counts as a payload command, whatever its
         * source, including ids passed to Subsystem.addCommand.
         */
        public static boolean isPayloadCommand(int commandId) {
            return commandId >= FIRST_PAYLOAD_COMMAND_ID && commandId <= LAST_PAYLOAD_COMMAND_ID;
        }
    }
}
