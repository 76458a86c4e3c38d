/*
 * Converts mission model enums to and from the integer codes used on the wire, in matching pairs
 * of to and from methods, plus a nested helper for recording state. Each pair uses the same code
 * table, so a value converted to its code and back comes out unchanged. Null input and any
 * unmatched value or code give null rather than an exception. The nested RecordingState class is
 * different: it maps plain ints, lists names in code order, and converts the client-server
 * protocol enum, throwing for anything but its two known values.
 */
package com.dalrevo.android.connector.proto;

import com.dalrevo.android.model.mission.attributes.EmergencyActionType;
import com.dalrevo.android.model.mission.items.command.CameraTrigger.CameraTriggerModeType;
import com.dalrevo.android.model.mission.items.command.Panorama.PanoramaModeType;
import com.dalrevo.ucs.client.proto.DomainProto;

import java.util.Arrays;
import java.util.List;

public final class Transformations {

    private Transformations(){
        // use static methods
    }

    /**
     * Codes are RTH 0, LAND 1, WAIT 2, CONTINUE 3, and fromProtoFailsafeAction uses the same
     * table, so changing one side alone breaks round-tripping. Any enum constant not listed falls
     * to default and gives null.
     */
    public static Integer toProtoFailsafeAction(EmergencyActionType source) {
        if (source == null) {
            return null;
        }
        switch (source) {
            case RTH:
                return 0;
            case LAND:
                return 1;
            case WAIT:
                return 2;
            case CONTINUE:
                return 3;
            default:
                return null;
        }
    }

    /**
     * Codes outside 0 to 3, such as 4 or -1, return null instead of failing, so callers must
     * handle a null action.
     */
    public static EmergencyActionType fromProtoFailsafeAction(Integer source) {
        if (source == null) {
            return null;
        }
        switch (source) {
            case 0:
                return EmergencyActionType.RTH;
            case 1:
                return EmergencyActionType.LAND;
            case 2:
                return EmergencyActionType.WAIT;
            case 3:
                return EmergencyActionType.CONTINUE;
            default:
                return null;
        }
    }

    /**
     * Codes are START_RECORDING 0, STOP_RECORDING 1, SINGLE_SHOT 2, and
     * fromProtoCameraTriggerState reads the same table.
     */
    public static Integer toProtoCameraTriggerState(CameraTriggerModeType source) {
        if (source == null) {
            return null;
        }
        switch (source) {
            case START_RECORDING:
                return 0;
            case STOP_RECORDING:
                return 1;
            case SINGLE_SHOT:
                return 2;
            default:
                return null;
        }
    }

    public static CameraTriggerModeType fromProtoCameraTriggerState(Integer source) {
        if (source == null) {
            return null;
        }
        switch (source) {
            case 0:
                return CameraTriggerModeType.START_RECORDING;
            case 1:
                return CameraTriggerModeType.STOP_RECORDING;
            case 2:
                return CameraTriggerModeType.SINGLE_SHOT;
            default:
                return null;
        }
    }

    /**
     * MODE_PHOTO maps to 0 and MODE_VIDEO to 1; fromProtoPanoramaModeType reverses this and gives
     * null for any other code.
     */
    public static Integer toProtoPanoramaModeType(PanoramaModeType source) {
        if (source == null) {
            return null;
        }
        switch (source) {
            case MODE_PHOTO:
                return 0;
            case  MODE_VIDEO:
                return 1;
            default:
                return null;
        }
    }

    public static PanoramaModeType fromProtoPanoramaModeType(Integer source) {
        if (source == null) {
            return null;
        }
        switch (source) {
            case 0:
                return PanoramaModeType.MODE_PHOTO;
            case 1:
                return PanoramaModeType.MODE_VIDEO;
            default:
                return null;
        }
    }

    /**
     * Shares its simple name with the model enum, so the model type is written fully qualified
     * inside it.
     */
    public static class RecordingState {

        /**
         * Takes a primitive int, so there is no null case; 0 gives OFF, 1 gives ON, and any other
         * value gives null.
         */
        public static com.dalrevo.android.model.mission.RecordingState fromInteger(int source) {
            switch (source) {
                case 0:
                    return com.dalrevo.android.model.mission.RecordingState.OFF;
                case 1:
                    return com.dalrevo.android.model.mission.RecordingState.ON;
                default:
                    return null;
            }
        }

        /**
         * A name's list index equals the code fromInteger accepts for it: index 0 is OFF and index
         * 1 is ON, so the two methods must change together.
         */
        public static List<String> getOrderedValues() {
            return Arrays.asList(
                    com.dalrevo.android.model.mission.RecordingState.OFF.name(),
                    com.dalrevo.android.model.mission.RecordingState.ON.name()
            );
        }

        /**
         * Unlike the other converters, this throws IllegalArgumentException for anything but RS_ON
         * or RS_OFF, null included, in which case the message reads Unexpected value 'null'.
         */
        public static com.dalrevo.android.model.mission.RecordingState fromClientServerProtocol(DomainProto.RecordingState source) {
            if (source == DomainProto.RecordingState.RS_ON) {
                return com.dalrevo.android.model.mission.RecordingState.ON;
            }
            if (source == DomainProto.RecordingState.RS_OFF) {
                return com.dalrevo.android.model.mission.RecordingState.OFF;
            }
            throw new IllegalArgumentException("Unexpected value '" + source + "'.");
        }
    }
}
