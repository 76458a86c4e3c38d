/*
 * Lists the vehicle kinds the model tells apart and gives each one a Capabilities object that is
 * built lazily. Companion predicates classify a kind by querying hand-written sets. A constant
 * keeps the default limits unless its own body overrides buildCapabilities, as DJI_MATRICE_300_RTK
 * does. Classification depends only on explicit membership. A new constant must therefore also be
 * added to the matching set, and to oneOfDji where that applies, or every predicate returns false
 * for it.
 */
package com.dalrevo.android.model.vehicle.type

import com.dalrevo.android.model.vehicle.variables.Capabilities
import java.util.EnumSet

enum class VehicleType {

    UNKNOWN,

    DISCONNECT,
    GENERIC_COPTER,

    EMU_COPTER,

    // DJI:
    DJI_PHANTOM2_VISION_PLUS,
    DJI_PHANTOM3_PRO,
    DJI_PHANTOM3_ADV,
    DJI_PHANTOM3_STA,
    DJI_PHANTOM3_4K,
    DJI_PHANTOM_4,
    DJI_PHANTOM_4_PRO,
    DJI_PHANTOM_4_ADV,
    DJI_PHANTOM_4_PRO_V2,
    DJI_PHANTOM_4_RTK,
    DJI_P_4_MULTISPECTRAL,
    DJI_INSPIRE_1,
    DJI_INSPIRE_1_PRO,
    DJI_INSPIRE_1_RAW,
    DJI_INSPIRE_2,
    DJI_M100,
    DJI_M200,
    DJI_M200_V2,
    DJI_M210,
    DJI_M210_V2,
    DJI_M210_RTK,
    DJI_M210_V2_RTK,
    /**
     * This is the only constant with its own limits: the height range widens to 20..1500 m and
     * base station searching is on. Takeoff and landing stay allowed, as in the default.
     */
    DJI_MATRICE_300_RTK {
        override fun buildCapabilities(): Capabilities =
            Capabilities(
                true,
                true,
                20..1500,
                true)
    },
    DJI_M600,
    DJI_M600_PRO,
    DJI_A2,
    DJI_A3,
    DJI_MINI_2,
    DJI_MINI_SE,
    DJI_AIR_2S,
    DJI_N3,
    DJI_MAVIC_MINI,
    DJI_MAVIC_PRO,
    DJI_MAVIC_AIR,
    DJI_MAVIC_2,
    DJI_MAVIC_2_ZOOM,
    DJI_MAVIC_2_PRO,
    DJI_MAVIC_2_ENTERPRISE,
    DJI_MAVIC_2_ENTERPRISE_DUAL,
    DJI_MAVIC_2_ENTERPRISE_ADVANCED,
    DJI_MAVIC_2_AIR,
    DJI_SPARK,
    DJI_UNKNOWN_AIRCRAFT,

    // MavLink:
    ARDU_COPTER,
    PIXHAWK,

    MICRODRONES,
    MIKROKOPTER,
    INDAGO,

    EMU_PLANE,

    // Rovers:
    GENERIC_ROVER,

    // Boats:
    GENERIC_BOAT;

    /**
     * Default capabilities; vehicle types with other limits override this.
     */
    protected open fun buildCapabilities(): Capabilities =
        Capabilities(
            true,
            true,
            20..500,
            false)


    /**
     * Built once on first access.
     */
    val capabilities: Capabilities by lazy { buildCapabilities() }

    /**
     * EnumSet makes each contains call a bit test. A constant missing from every set, such as
     * UNKNOWN, DISCONNECT or GENERIC_COPTER, counts as neither rotary wing, fixed wing, rover nor
     * boat.
     */
    companion object {

        // Rotary wing vehicles
        val ROTARY_WINGS = EnumSet.of(
            EMU_COPTER,
            DJI_PHANTOM2_VISION_PLUS,
            DJI_INSPIRE_1, DJI_INSPIRE_1_PRO, DJI_INSPIRE_1_RAW, DJI_INSPIRE_2,
            DJI_M100, DJI_M200, DJI_M200_V2, DJI_M210, DJI_M210_RTK,
            DJI_M600, DJI_M600_PRO,
            DJI_PHANTOM3_PRO, DJI_PHANTOM3_ADV, DJI_PHANTOM3_STA, DJI_PHANTOM3_4K,
            DJI_PHANTOM_4, DJI_PHANTOM_4_PRO, DJI_PHANTOM_4_ADV, DJI_PHANTOM_4_PRO_V2, DJI_PHANTOM_4_RTK,
            DJI_A2, DJI_A3, DJI_N3,
            DJI_MINI_2, DJI_MINI_SE,
            DJI_AIR_2S,
            DJI_MAVIC_PRO, DJI_MAVIC_AIR,
            DJI_MAVIC_2, DJI_MAVIC_2_ZOOM, DJI_MAVIC_2_PRO, DJI_MAVIC_2_ENTERPRISE, DJI_MAVIC_2_ENTERPRISE_DUAL,
            DJI_SPARK,
            DJI_UNKNOWN_AIRCRAFT,
            ARDU_COPTER, PIXHAWK,
            MICRODRONES, MIKROKOPTER, INDAGO
        )

        // Fixed wing vehicles
        val FIXED_WINGS = EnumSet.of(EMU_PLANE)

        val ROVERS = EnumSet.of(GENERIC_ROVER)

        val BOATS = EnumSet.of(GENERIC_BOAT)

        /**
         * Uses an equality chain over exactly the DJI_ constants that ROTARY_WINGS contains. Any
         * other DJI_ constant, such as DJI_MATRICE_300_RTK or DJI_MAVIC_MINI, returns false here.
         */
        fun oneOfDji(dt: VehicleType): Boolean {
            return dt == DJI_PHANTOM2_VISION_PLUS || dt == DJI_PHANTOM3_PRO
                    || dt == DJI_PHANTOM3_ADV || dt == DJI_PHANTOM3_STA
                    || dt == DJI_PHANTOM3_4K || dt == DJI_PHANTOM_4
                    || dt == DJI_PHANTOM_4_PRO || dt == DJI_PHANTOM_4_ADV
                    || dt == DJI_PHANTOM_4_PRO_V2 || dt == DJI_PHANTOM_4_RTK
                    || dt == DJI_INSPIRE_1 || dt == DJI_INSPIRE_1_PRO
                    || dt == DJI_INSPIRE_1_RAW || dt == DJI_INSPIRE_2
                    || dt == DJI_M100 || dt == DJI_M200 || dt == DJI_M200_V2
                    || dt == DJI_M210 || dt == DJI_M210_RTK || dt == DJI_M600
                    || dt == DJI_M600_PRO || dt == DJI_A2 || dt == DJI_A3
                    || dt == DJI_N3 || dt == DJI_MINI_2 || dt == DJI_MINI_SE
                    || dt == DJI_AIR_2S || dt == DJI_MAVIC_PRO
                    || dt == DJI_MAVIC_AIR || dt == DJI_MAVIC_2
                    || dt == DJI_MAVIC_2_ZOOM || dt == DJI_MAVIC_2_PRO
                    || dt == DJI_MAVIC_2_ENTERPRISE || dt == DJI_MAVIC_2_ENTERPRISE_DUAL
                    || dt == DJI_SPARK || dt == DJI_UNKNOWN_AIRCRAFT
        }

        /**
         * EMU_COPTER is also in ROTARY_WINGS and EMU_PLANE is in FIXED_WINGS, so canFly treats
         * both emulators as flying.
         */
        fun isEmulator(dt: VehicleType): Boolean {
            return (dt == EMU_COPTER) || (dt == EMU_PLANE)
        }

        /**
         * The parameter is nullable. EnumSet.contains returns false for null, so a null vt gives
         * false and does not throw.
         */
        fun canFly(vt: VehicleType?): Boolean {
            return isRotaryWing(vt) || isFixedWing(vt)
        }

        /**
         * Membership is explicit. DJI_M210_V2, DJI_MAVIC_2_AIR and DJI_P_4_MULTISPECTRAL are not
         * in ROTARY_WINGS, so this returns false for them.
         */
        fun isRotaryWing(dt: VehicleType?): Boolean {
            return ROTARY_WINGS.contains(dt)
        }

        fun isFixedWing(dt: VehicleType?): Boolean {
            return FIXED_WINGS.contains(dt)
        }

        /**
         * Unlike the flying checks, this takes a non-null type, so Kotlin callers must resolve
         * null before calling.
         */
        fun isRover(dt: VehicleType): Boolean {
            return ROVERS.contains(dt)
        }

        fun isBoat(dt: VehicleType): Boolean {
            return BOATS.contains(dt)
        }
    }
}
