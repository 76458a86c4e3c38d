/*
 * Turns each VehicleType into the lowercase autopilot identifier string used by the proto
 * connector, all through one `when`. Several related models share one string, so the string cannot
 * be mapped back to a single VehicleType. The placeholder, disconnected and emulated types all
 * become "emulator". Any constant without a branch is reported through AppUtils.unhandledSwitch
 * and yields null, so callers must handle a null result.
 */
package com.dalrevo.android.connector.proto

import com.dalrevo.android.model.utils.AppUtils
import com.dalrevo.android.model.vehicle.type.VehicleType

import kotlin.jvm.JvmStatic

object ToProtoUtils {
    @JvmStatic
    fun getAutoPilotType(type: VehicleType): String? {
        return when (type) {
            // UNKNOWN and DISCONNECT get the same "emulator" id as the emulated vehicles, so an
            // unidentified vehicle is sent as an emulator rather than as null.
            VehicleType.UNKNOWN -> "emulator"
            VehicleType.DISCONNECT -> "emulator"
            VehicleType.GENERIC_COPTER -> "emulator"
            VehicleType.EMU_COPTER -> "emulator"
            VehicleType.EMU_PLANE -> "emulator"
            VehicleType.DJI_PHANTOM2_VISION_PLUS -> "dji_phantom2_vp"
            // Comma-separated constants share one branch, so all four Phantom 3 editions send the
            // identical "dji_phantom3" string.
            VehicleType.DJI_PHANTOM3_PRO,
            VehicleType.DJI_PHANTOM3_ADV,
            VehicleType.DJI_PHANTOM3_STA,
            VehicleType.DJI_PHANTOM3_4K -> "dji_phantom3"
            VehicleType.DJI_PHANTOM_4 -> "dji_phantom4"
            VehicleType.DJI_PHANTOM_4_ADV,
            VehicleType.DJI_PHANTOM_4_PRO -> "dji_phantom4_pro"
            VehicleType.DJI_PHANTOM_4_RTK -> "dji_phantom4_rtk"
            VehicleType.DJI_P_4_MULTISPECTRAL -> "dji_p4_multispectral"
            VehicleType.DJI_PHANTOM_4_PRO_V2 -> "dji_phantom4_pro_v2"
            VehicleType.DJI_INSPIRE_1,
            VehicleType.DJI_INSPIRE_1_PRO,
            VehicleType.DJI_INSPIRE_1_RAW -> "dji_inspire1"
            VehicleType.DJI_INSPIRE_2 -> "dji_inspire2"
            VehicleType.DJI_M100 -> "dji_matrice100"
            VehicleType.DJI_M200 -> "dji_matrice200"
            VehicleType.DJI_M200_V2 -> "dji_matrice200_v2"
            VehicleType.DJI_M210 -> "dji_matrice210"
            VehicleType.DJI_M210_V2 -> "dji_matrice210_v2"
            VehicleType.DJI_M210_RTK -> "dji_matrice210_rtk"
            VehicleType.DJI_M210_V2_RTK -> "dji_matrice210_rtk_v2"
            VehicleType.DJI_MATRICE_300_RTK -> "dji_matrice300_rtk"
            VehicleType.DJI_M600,
            VehicleType.DJI_M600_PRO -> "dji_matrice600"
            VehicleType.DJI_N3 -> "dji_n3"
            VehicleType.DJI_MINI_2 -> "dji_mini_2"
            VehicleType.DJI_AIR_2S -> "dji_air_2s"
            VehicleType.DJI_MINI_SE -> "dji_mini_se"
            VehicleType.DJI_MAVIC_MINI,
            VehicleType.DJI_MAVIC_PRO,
            VehicleType.DJI_MAVIC_AIR -> "dji_mavic"
            VehicleType.DJI_MAVIC_2,
            VehicleType.DJI_MAVIC_2_PRO -> "dji_mavic_2_pro"
            VehicleType.DJI_MAVIC_2_ZOOM -> "dji_mavic_2_zoom"
            VehicleType.DJI_MAVIC_2_ENTERPRISE -> "dji_mavic_2_enterprise"
            VehicleType.DJI_MAVIC_2_ENTERPRISE_DUAL -> "dji_mavic_2_enterprise_dual"
            VehicleType.DJI_MAVIC_2_ENTERPRISE_ADVANCED -> "dji_mavic_2_enterprise_advanced"
            VehicleType.DJI_MAVIC_2_AIR -> "dji_mavic_2_air"
            VehicleType.DJI_SPARK -> "dji_spark"
            VehicleType.DJI_A2 -> "dji_a2"
            VehicleType.ARDU_COPTER -> "ardupilot"
            VehicleType.PIXHAWK -> "px4"
            VehicleType.MICRODRONES -> "microdrones"
            VehicleType.MIKROKOPTER -> "mikrokopter"
            VehicleType.INDAGO -> "kestrel"
            VehicleType.GENERIC_ROVER -> "rover"
            VehicleType.GENERIC_BOAT -> "boat"
            // DJI_UNKNOWN_AIRCRAFT is grouped with DJI_A3, so an unrecognised DJI aircraft is
            // reported as "dji_a3".
            VehicleType.DJI_A3,
            VehicleType.DJI_UNKNOWN_AIRCRAFT -> "dji_a3"
            else -> {
                // Any VehicleType constant not named above lands here; its enum name is handed to
                // AppUtils.unhandledSwitch, and the function then returns null instead of a
                // default id.
                AppUtils.unhandledSwitch(type.name)
                null
            }
        }
    }
}
