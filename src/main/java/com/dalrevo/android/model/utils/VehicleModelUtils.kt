/*
 * Turns a VehicleType into user-visible text by picking one string resource per enum constant and
 * resolving it through the supplied Context's resources. The object holds no state, and
 * getVehicleName is exposed to Java callers as a static method through JvmStatic. A null type
 * yields null rather than placeholder text, so callers must handle that case themselves. Every
 * non-null constant, including DISCONNECT and the unknown-type constants, maps to its own
 * resource.
 */
package com.dalrevo.android.model.utils

import android.content.Context
import com.dalrevo.android.model.R
import com.dalrevo.android.model.vehicle.type.VehicleType
import com.dalrevo.android.model.vehicle.type.VehicleType.*

object VehicleModelUtils {

    // The result is nullable only because the parameter is; a non-null type always gets a string
    // from the resource table.
    @JvmStatic
    fun getVehicleName(type: VehicleType?, ctx: Context): String? {
        // This early return smart-casts type to non-null, so the when below needs no null branch.
        type ?: return null
        // The when has no else branch, so adding a constant to VehicleType stops this from
        // compiling until a matching branch and resource are added here.
        return when (type) {
            GENERIC_COPTER -> ctx.getString(R.string.VehicleType_GENERIC_COPTER)
            DISCONNECT -> ctx.getString(R.string.VehicleType_DISCONNECT)
            EMU_COPTER -> ctx.getString(R.string.VehicleType_EMU_COPTER)
            ARDU_COPTER -> ctx.getString(R.string.VehicleType_ARDU_COPTER)
            PIXHAWK -> ctx.getString(R.string.VehicleType_PIXHAWK)
            EMU_PLANE -> ctx.getString(R.string.VehicleType_EMU_PLANE)
            MICRODRONES -> ctx.getString(R.string.VehicleType_MICRODRONES)
            MIKROKOPTER -> ctx.getString(R.string.VehicleType_MIKROKOPTER)
            INDAGO -> ctx.getString(R.string.VehicleType_INDAGO)
            GENERIC_ROVER -> ctx.getString(R.string.VehicleType_GENERIC_ROVER)
            GENERIC_BOAT -> ctx.getString(R.string.VehicleType_GENERIC_BOAT)
            DJI_PHANTOM2_VISION_PLUS -> ctx.getString(R.string.VehicleType_DJI_PHANTOM2_VISION_PLUS)
            DJI_INSPIRE_1 -> ctx.getString(R.string.VehicleType_DJI_INSPIRE_1)
            DJI_INSPIRE_1_PRO -> ctx.getString(R.string.VehicleType_DJI_INSPIRE_1_PRO)
            DJI_INSPIRE_1_RAW -> ctx.getString(R.string.VehicleType_DJI_INSPIRE_1_RAW)
            DJI_INSPIRE_2 -> ctx.getString(R.string.VehicleType_DJI_INSPIRE_2)
            DJI_PHANTOM3_PRO -> ctx.getString(R.string.VehicleType_DJI_PHANTOM3_PRO)
            DJI_PHANTOM3_ADV -> ctx.getString(R.string.VehicleType_DJI_PHANTOM3_ADV)
            DJI_PHANTOM3_STA -> ctx.getString(R.string.VehicleType_DJI_PHANTOM3_STA)
            DJI_PHANTOM3_4K -> ctx.getString(R.string.VehicleType_DJI_PHANTOM3_4K)
            // Resource names do not always copy the enum name. DJI_PHANTOM_4 resolves to
            // VehicleType_DJI_PHANTOM4, and the PRO and ADV variants drop the same underscore,
            // while DJI_PHANTOM_4_PRO_V2 keeps it. A rename must therefore be checked against the
            // resource file rather than derived from the constant.
            DJI_PHANTOM_4 -> ctx.getString(R.string.VehicleType_DJI_PHANTOM4)
            DJI_PHANTOM_4_PRO -> ctx.getString(R.string.VehicleType_DJI_PHANTOM4_PRO)
            DJI_PHANTOM_4_ADV -> ctx.getString(R.string.VehicleType_DJI_PHANTOM4_ADV)
            DJI_PHANTOM_4_PRO_V2 -> ctx.getString(R.string.VehicleType_DJI_PHANTOM_4_PRO_V2)
            DJI_PHANTOM_4_RTK -> ctx.getString(R.string.VehicleType_DJI_PHANTOM_4_RTK)
            DJI_P_4_MULTISPECTRAL -> ctx.getString(R.string.VehicleType_DJI_P_4_MULTISPECTRAL)
            DJI_M100 -> ctx.getString(R.string.VehicleType_DJI_M100)
            DJI_M200 -> ctx.getString(R.string.VehicleType_DJI_M200)
            DJI_M200_V2 -> ctx.getString(R.string.VehicleType_DJI_M200_V2)
            DJI_M210 -> ctx.getString(R.string.VehicleType_DJI_M210)
            // DJI_M210_V2 uses VehicleType_DJI_M210V2, and DJI_M210_V2_RTK uses
            // VehicleType_DJI_M210V2_RTK; both drop the underscore before V2.
            DJI_M210_V2 -> ctx.getString(R.string.VehicleType_DJI_M210V2)
            DJI_M210_RTK -> ctx.getString(R.string.VehicleType_DJI_M210_RTK)
            DJI_M210_V2_RTK -> ctx.getString(R.string.VehicleType_DJI_M210V2_RTK)
            DJI_MATRICE_300_RTK -> ctx.getString(R.string.VehicleType_DJI_MATRICE_300_RTK)
            DJI_M600 -> ctx.getString(R.string.VehicleType_DJI_M600)
            DJI_M600_PRO -> ctx.getString(R.string.VehicleType_DJI_M600_PRO)
            DJI_A2 -> ctx.getString(R.string.VehicleType_DJI_A2)
            DJI_A3 -> ctx.getString(R.string.VehicleType_DJI_A3)
            DJI_N3 -> ctx.getString(R.string.VehicleType_DJI_N3)
            DJI_MINI_2 -> ctx.getString(R.string.VehicleType_DJI_MINI_2)
            DJI_MINI_SE -> ctx.getString(R.string.VehicleType_DJI_MINI_SE)
            DJI_AIR_2S -> ctx.getString(R.string.VehicleType_DJI_AIR_2S)
            DJI_MAVIC_PRO -> ctx.getString(R.string.VehicleType_DJI_MAVIC_PRO)
            DJI_MAVIC_AIR -> ctx.getString(R.string.VehicleType_DJI_MAVIC_AIR)
            DJI_MAVIC_2 -> ctx.getString(R.string.VehicleType_DJI_MAVIC_2)
            DJI_MAVIC_2_PRO -> ctx.getString(R.string.VehicleType_DJI_MAVIC_2_PRO)
            DJI_MAVIC_2_ZOOM -> ctx.getString(R.string.VehicleType_DJI_MAVIC_2_ZOOM)
            DJI_MAVIC_2_ENTERPRISE -> ctx.getString(R.string.VehicleType_DJI_MAVIC_2_ENTERPRISE)
            DJI_MAVIC_2_ENTERPRISE_DUAL -> ctx.getString(R.string.VehicleType_DJI_MAVIC_2_ENTERPRISE_DUAL)
            DJI_MAVIC_2_ENTERPRISE_ADVANCED -> ctx.getString(R.string.VehicleType_DJI_MAVIC_2_ENTERPRISE_ADVANCED)
            DJI_MAVIC_MINI -> ctx.getString(R.string.VehicleType_DJI_MAVIC_MINI)
            DJI_MAVIC_2_AIR -> ctx.getString(R.string.VehicleType_DJI_MAVIC_2_AIR)
            DJI_SPARK -> ctx.getString(R.string.VehicleType_DJI_SPARK)
            // Unknown DJI aircraft and the generic UNKNOWN type resolve to separate resources, so
            // the two can show different text.
            DJI_UNKNOWN_AIRCRAFT -> ctx.getString(R.string.VehicleType_DJI_UNKNOWN_AIRCRAFT)
            UNKNOWN -> ctx.getString(R.string.VehicleType_UNKNOWN)
        }
    }

}
